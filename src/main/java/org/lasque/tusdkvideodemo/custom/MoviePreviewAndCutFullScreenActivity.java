/*
 * Full-screen version of the ratio cut screen: it hides the navigation bar on create and on
 * resume, and makes the title and time bars transparent. It also stretches the movie container to
 * fill the window. The video surface is fitted inside the whole physical display and centred, the
 * next step opens the full-screen editor, and back returns straight to recording.
 */
package org.lasque.tusdkvideodemo.custom;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.RectHelper;
import org.lasque.tusdkvideodemo.R;

public class MoviePreviewAndCutFullScreenActivity extends MoviePreviewAndCutRatioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        // Sets the full-screen editor as the screen opened after cutting; initView sets the same
        // target.
        setIntentClass(MovieEditorFullScreenActivity.class);
    }

    @Override
    protected void initView() {
        super.initView();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lsq_title_item);
        relativeLayout.setBackgroundColor(TuSdkContext.getColor(R.color.lsq_color_transparent));
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.movie_layout);
        // The container fills its parent so the centred surface can use the whole screen.
        frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.time_layout);
        linearLayout.setBackgroundColor(TuSdkContext.getColor(R.color.lsq_color_transparent));
        findViewById(R.id.rl_range_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击， 保证背景框点击的时候不会执行其他操作
            }
        });
        setIntentClass(MovieEditorFullScreenActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    @Override
    public void setVideoSize(SurfaceView surfaceView, int w, int h)
    {
        if (surfaceView == null)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, unlike the getMetrics call in the parent,
        // so the fit box is the full physical screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        Rect cutRect = new Rect();
        cutRect.left = 0;
        cutRect.right = screenWidth;
        cutRect.top = 0;
        cutRect.bottom = screenHeight;
        Rect rect = RectHelper.makeRectWithAspectRatioInsideRect(new TuSdkSize(w,h), cutRect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        // Only the fitted size is kept; the view is centred by a layout rule instead of the rect's
        // offsets used by the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // Skips any confirmation and returns directly to recording.
        backToRecord();
    }
}
