// Stand-in for TuSDK's audio mix entry (org.lasque.tusdk video SDK): a source with its range,
// volume and trunk flag. Nothing is decoded, so there is no decode cache.
package org.lasque.tusdk.api.audio.preproc.mixer;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKAudioEntry
{
    private final TuSDKMediaDataSource mDataSource;
    private TuSDKTimeRange mTimeRange;
    private boolean mTrunk;
    private float mVolume = 1;

    public TuSDKAudioEntry(TuSDKMediaDataSource dataSource)
    {
        mDataSource = dataSource;
    }

    public void setTimeRange(TuSDKTimeRange timeRange)
    {
        mTimeRange = timeRange;
    }

    /** Whether this entry is the main (trunk) track of the mix. */
    public void setTrunk(boolean trunk)
    {
        mTrunk = trunk;
    }

    public float getVolume()
    {
        return mVolume;
    }

    public void setVolume(float volume)
    {
        mVolume = Math.max(0, Math.min(volume, 1));
    }

    public void clearDecodeCahceInfo()
    {
        // no decode cache is kept
    }
}
