// Stand-in for TuSDK's video save delegate (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.delegate;

import org.lasque.tusdk.core.video.TuSDKVideoResult;

public interface TuSDKVideoSaveDelegate
{
    /** Save progress, 0 to 1. */
    void onProgressChaned(float progress);

    void onSaveResult(TuSDKVideoResult result);

    void onResultFail(Exception e);
}
