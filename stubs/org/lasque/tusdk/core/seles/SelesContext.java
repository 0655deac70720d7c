// Stand-in for TuSDK's GL context holder (org.lasque.tusdk video SDK): only the filter-input type.
package org.lasque.tusdk.core.seles;

public class SelesContext
{
    /** Anything a filter node can feed. */
    public interface SelesInput
    {
    }
}
