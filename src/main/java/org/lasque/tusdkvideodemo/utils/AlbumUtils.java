package org.lasque.tusdkvideodemo.utils;

import android.content.Intent;

import org.lasque.tusdkvideodemo.VideoSDK;
import org.lasque.tusdkvideodemo.album.MovieAlbumActivity;

/**
 * @ClassName AlbumUtils
 * @Description 相册工具类.
 */
public class AlbumUtils {

    /**
     * 打开视频相册. The chosen video's path goes to the screen named by intentClassName.
     * @param from
     *            打开相册的入口 (only MovieAlbumActivity.FROM_DEFAULT exists: the album opens the
     *            next screen with the choice)
     * @param intentClassName
     *            选中视频后打开的页面类名
     */
    public static void openVideoAlbum(int from, String intentClassName) {
        // Started from the application context, which has no task of its own.
        Intent intent = new Intent(VideoSDK.context, MovieAlbumActivity.class);
        intent.putExtra(MovieAlbumActivity.EXTRA_INTENT_CLASS_NAME, intentClassName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VideoSDK.context.startActivity(intent);
    }
}
