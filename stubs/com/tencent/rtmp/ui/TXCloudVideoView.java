// Stands in for Tencent LiteAV's TXCloudVideoView: a FrameLayout holding an empty video view, as
// nothing is decoded.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private final View videoView;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new View(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getVideoView() {
        return videoView;
    }

    /** Lets go of the video view. */
    public void onDestroy() {
        removeView(videoView);
    }
}
