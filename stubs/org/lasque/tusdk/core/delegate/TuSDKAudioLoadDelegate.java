// Stand-in for TuSDK's audio load delegate (org.lasque.tusdk video SDK).
package org.lasque.tusdk.core.delegate;

public interface TuSDKAudioLoadDelegate
{
    void onProgressChanged(float progress);

    void onLoadComplete();
}
