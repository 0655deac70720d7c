// Stand-in for TuSDK's local filter package (org.lasque.tusdk video SDK). It holds no filter
// resources: every code names a pass-through option, made once and kept.
package org.lasque.tusdk.core.seles.tusdk;

import java.util.HashMap;
import java.util.Map;

public class FilterLocalPackage
{
    private static final FilterLocalPackage sShared = new FilterLocalPackage();
    private final Map<String, FilterOption> mOptions = new HashMap<String, FilterOption>();

    public static FilterLocalPackage shared()
    {
        return sShared;
    }

    public synchronized FilterOption option(String code)
    {
        if (code == null) return null;
        FilterOption option = mOptions.get(code);
        if (option == null)
        {
            option = new FilterOption();
            option.code = code;
            mOptions.put(code, option);
        }
        return option;
    }
}
