// Stand-in for TuSDK's time range (org.lasque.tusdk video SDK): start and end in microseconds,
// also read and set in seconds.
package org.lasque.tusdk.video.editor;

public class TuSDKTimeRange
{
    private long mStartTimeUs;
    private long mEndTimeUs;

    public static TuSDKTimeRange makeTimeUsRange(long startTimeUs, long endTimeUs)
    {
        TuSDKTimeRange range = new TuSDKTimeRange();
        range.mStartTimeUs = startTimeUs;
        range.mEndTimeUs = endTimeUs;
        return range;
    }

    public long getStartTimeUS()
    {
        return mStartTimeUs;
    }

    public long getEndTimeUS()
    {
        return mEndTimeUs;
    }

    public void setEndTimeUs(long endTimeUs)
    {
        mEndTimeUs = endTimeUs;
    }

    /** Start in seconds. */
    public float getStartTime()
    {
        return mStartTimeUs / 1000000f;
    }

    /** End in seconds. */
    public float getEndTime()
    {
        return mEndTimeUs / 1000000f;
    }

    public void setEndTime(float endTime)
    {
        mEndTimeUs = (long) (endTime * 1000000);
    }

    /** Length in seconds. */
    public float duration()
    {
        return (mEndTimeUs - mStartTimeUs) / 1000000f;
    }

    public boolean isValid()
    {
        return mStartTimeUs >= 0 && mEndTimeUs > mStartTimeUs;
    }
}
