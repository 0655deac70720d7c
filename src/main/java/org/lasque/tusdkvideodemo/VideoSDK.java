package org.lasque.tusdkvideodemo;

import android.content.Context;

import com.cynefen.common.ui.news.base.AppContext;

/**
 * 视频组件的应用上下文: VideoUtils 与 AlbumUtils 用它读写偏好、发广播、打开相册.
 * It is the running application's context, taken when this class is first used (after the
 * application has been created).
 */
public class VideoSDK {
    public static Context context = AppContext.getContext();
}
