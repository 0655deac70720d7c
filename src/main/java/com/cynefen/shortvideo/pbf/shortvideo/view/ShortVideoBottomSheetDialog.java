/*
 * Bottom sheet dialog that, each time it starts, opens its sheet to two thirds of the screen
 * height and pins the sheet to the top center of its container. It records the view given to
 * setContentView so that onStart can reach the sheet container as that view's parent.
 */
package com.cynefen.shortvideo.pbf.shortvideo.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.utils.DisplayUtils;

import java.lang.ref.WeakReference;

/**
 * 说明：底部升起的对话框
 */

public class ShortVideoBottomSheetDialog extends BottomSheetDialog {
    private View contentView;
    /**
     * Held weakly, so this reference alone does not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    public ShortVideoBottomSheetDialog(@NonNull Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    public ShortVideoBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adjustPeekHeight();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.contentView = view;
    }

    /**
     * 调整高度
     */
    private void adjustPeekHeight() {
        // Only the two View overloads record the view. Content set any other way, or cleared on
        // detach, leaves this null and skips the adjustment.
        if (contentView == null) return;
        // This parent must carry a BottomSheetBehavior and CoordinatorLayout params; otherwise
        // from() or the cast below throws.
        View parent = (View) contentView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Multiplies before dividing: a 1920 px screen gives 3840 / 3 = 1280.
        behavior.setPeekHeight(DisplayUtils.getScreenHeight() * 2 / 3);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contentView != null)
            this.contentView = null;
    }
}
