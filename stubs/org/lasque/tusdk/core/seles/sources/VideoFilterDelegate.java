// Stand-in for TuSDK's video filter delegate (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.seles.sources;

import org.lasque.tusdk.core.seles.tusdk.FilterWrap;

public interface VideoFilterDelegate
{
    void onFilterChanged(FilterWrap filterWrap);
}
