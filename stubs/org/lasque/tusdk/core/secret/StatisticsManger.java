// Stand-in for TuSDK's usage statistics (org.lasque.tusdk video SDK): records nothing.
package org.lasque.tusdk.core.secret;

public class StatisticsManger
{
    public static void appendComponent(long component)
    {
    }
}
