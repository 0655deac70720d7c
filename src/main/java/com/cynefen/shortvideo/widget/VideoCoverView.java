package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynefen.utils.ViewUtils;

/**
 * One frame of the cover picker's strip: a 54 dp wide thumbnail as tall as the strip.
 */
public class VideoCoverView extends ImageView {

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 54),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
