// Stand-in for TuSDK's video encoder setting (org.lasque.tusdk video SDK). Nothing is encoded;
// the setting is only handed to the recorder.
package org.lasque.tusdk.core.encoder.video;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSDKVideoEncoderSetting
{
    public int mediacodecAVCIFrameInterval = 1;
    public VideoQuality videoQuality;
    public TuSdkSize videoSize;

    /** Bitrate (bits per second) and frame rate. The presets are shared, so setters return a copy. */
    public static class VideoQuality
    {
        public static final VideoQuality LIVE_HIGH1 = new VideoQuality(2000 * 1000, 30);
        public static final VideoQuality RECORD_MEDIUM1 = new VideoQuality(1000 * 1000, 30);

        private final int mBitrate;
        private final int mFps;

        private VideoQuality(int bitrate, int fps)
        {
            mBitrate = bitrate;
            mFps = fps;
        }

        public VideoQuality setBitrate(int bitrate)
        {
            return new VideoQuality(bitrate, mFps);
        }

        public VideoQuality setFps(int fps)
        {
            return new VideoQuality(mBitrate, fps);
        }

        public int getBitrate()
        {
            return mBitrate;
        }
    }
}
