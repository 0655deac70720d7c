/*
 * Cut and preview screen with RATIO_ADAPTION switched on. Whenever the player reports a video
 * size, it resizes the SurfaceView to fit a box as wide as the screen and 360 dp tall, placed at
 * the offsets computed by RectHelper.
 */
package org.lasque.tusdkvideodemo.custom;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.RectHelper;
import org.lasque.tusdkvideodemo.suite.MoviePreviewAndCutActivity;

/**
 * 自定义多比例视频编辑裁剪Activity
 *
 */
public class MoviePreviewAndCutRatioActivity extends MoviePreviewAndCutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after the parent's onCreate has run.
        RATIO_ADAPTION = true;
    }
    /**
     * 视频尺寸变化时调整surfaceview的大小
     *
     * @param mp
     * @param width
     * @param height
     */
    @Override
    public void onVideSizeChanged(MediaPlayer mp, int width, int height)
    {
        // Called with each size reported by the player, so the surface follows the actual video
        // dimensions.
        setVideoSize( mSurfaceView, width, height);
    }

    /**
     * 调整surfaceview的大小
     *
     * @param surfaceView  控制控件
     * @param w            视频宽
     * @param h            视频高
     */
    public void setVideoSize(SurfaceView   surfaceView, int w, int h) {
        if (surfaceView == null)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The box height is 360 dp in pixels; at density 3 that is 1080 px.
        int screenHeight = (int) (360 * metrics.density);

        Rect cutRect = new Rect();
        cutRect.left = 0;
        cutRect.right = screenWidth;
        cutRect.top = 0;
        cutRect.bottom = screenHeight;
        Rect rect = RectHelper.makeRectWithAspectRatioInsideRect(new TuSdkSize(w,h), cutRect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The rect's left and top become margins, placing the surface where the helper put it
        // inside the box.
        layoutParams.setMargins(rect.left, rect.top, 0, 0);
        surfaceView.setLayoutParams(layoutParams);
    }
}
