/*
 * Reads a video's frame size and its duration in seconds from file metadata using
 * MediaMetadataRetriever. Each method creates its own retriever and releases it before returning.
 * It falls back to a zero result when the path is rejected or the needed key is absent.
 */
package org.lasque.tusdkvideodemo.utils;

import android.media.MediaMetadataRetriever;

import org.lasque.tusdk.core.struct.TuSdkSize;

/** 
 * @ClassName VideoInfoUtils
 * @Description 视频信息获取工具类.
 */
public class VideoInfoUtils { 
 
    /** 
     * 根据视频路径获取该视频尺寸
     * @param videoPath
     * @return
     */ 
    public static TuSdkSize getVideoSize(String videoPath) {
        // Stays 0x0 when setDataSource rejects the path or either dimension is missing.
        TuSdkSize videoSize = new TuSdkSize(0, 0);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
        } catch (IllegalArgumentException e) {
            // The release call is wrapped because it can declare IOException; any failure there is
            // ignored.
            try { mmr.release(); } catch (java.io.IOException ignored) { }
            return videoSize;
        }

        String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        // Both strings must be present; they are then parsed as plain integers.
        if (videoWidth != null && videoHeight != null)
            videoSize = new TuSdkSize(Integer.parseInt(videoWidth), Integer.parseInt(videoHeight));
        try { mmr.release(); } catch (java.io.IOException ignored) { }

        return videoSize;
    }

    /**
     * 根据视频路径获取该视频时长 (秒)
     * @param videoPath
     * @return
     */
    public static float getVideoDuration(String videoPath) {
        float duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
        } catch (IllegalArgumentException e) {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
            return duration;
        }
        String videoDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Releasing before parsing works because only the extracted string is needed afterwards.
        try { mmr.release(); } catch (java.io.IOException ignored) { }
        if(videoDuration != null)
            duration = (float)Float.parseFloat(videoDuration) / 1000;
        return duration;
    }
}
