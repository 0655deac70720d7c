// Stand-in for TuSDK's filter option (org.lasque.tusdk video SDK): the code naming a filter.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterOption
{
    public String code;
}
