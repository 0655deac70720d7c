// Stand-in for TuSDK's video info (org.lasque.tusdk video SDK), read from the file's metadata
// through the platform's MediaMetadataRetriever.
package org.lasque.tusdk.core.decoder;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

public class TuSDKVideoInfo
{
    public int width;
    public int height;
    public int bitrate;
    public int fps = 30;
    public int iFrameInterval = 1;
    public int profile;
    public boolean existAudioTrack;
    public long durationTimeUs;

    /** Info of the file at path; zero sizes and duration when it cannot be read. */
    public static TuSDKVideoInfo createWithPath(String path)
    {
        TuSDKVideoInfo info = new TuSDKVideoInfo();
        if (path == null) return info;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(path);
            info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270)
            {
                int width = info.width;
                info.width = info.height;
                info.height = width;
            }
            info.bitrate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.durationTimeUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            info.existAudioTrack = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        }
        catch (RuntimeException e)
        {
            // unreadable source: keep the zero values
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (Exception e)
            {
                // nothing left to free
            }
        }
        return info;
    }

    private static int parse(String value)
    {
        try
        {
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** Media-store columns describing the video. */
    public ContentValues getVideoInfoValues()
    {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.Video.VideoColumns.DURATION, durationTimeUs / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, now);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        return values;
    }
}
