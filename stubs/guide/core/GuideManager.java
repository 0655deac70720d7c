// Stand-in for the guide library's guide.core.GuideManager: shows a guide's pages one after
// another as a full-screen overlay on the activity's decor view (dimmed, with a hole over the
// highlighted view, and the page's layout on top), and tells the listeners.
package guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import guide.listener.GuideListener;
import guide.listener.OnGuideChangedListener;
import guide.model.GuideStep;

public class GuideManager implements GuideController {

    private static final String PREFS = "guide_shown";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final boolean autoDismiss;
    private final GuideListener listener;
    private final OnGuideChangedListener changedListener;
    private final List<GuideStep> steps;
    private int index = -1;
    private Overlay overlay;

    public GuideManager(Activity activity, String label, boolean alwaysShow, boolean autoDismiss,
                        GuideListener listener, OnGuideChangedListener changedListener,
                        List<GuideStep> steps) {
        this.activity = activity;
        this.label = label;
        this.alwaysShow = alwaysShow;
        this.autoDismiss = autoDismiss;
        this.listener = listener;
        this.changedListener = changedListener;
        this.steps = new ArrayList<>(steps);
    }

    /** Shows the first page, unless the guide has none, is showing, or was shown before under its label. */
    public void show() {
        if (activity == null || activity.isFinishing() || steps.isEmpty() || index >= 0) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (label != null) {
            if (!alwaysShow && prefs.getBoolean(label, false)) {
                return;
            }
            prefs.edit().putBoolean(label, true).apply();
        }
        showPage(0);
        if (listener != null) listener.onShow(this);
        if (changedListener != null) changedListener.onShown(this);
    }

    private void showPage(int i) {
        index = i;
        final GuideStep step = steps.get(i);
        overlay = new Overlay(activity, step);
        if (step.layoutRes != 0) {
            View content = LayoutInflater.from(activity).inflate(step.layoutRes, overlay, false);
            if (step.anchored) {
                content.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            overlay.addView(content);
            for (int id : step.dismissIds) {
                View v = content.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(view -> next());
                }
            }
        }
        overlay.setOnClickListener(v -> {
            if (step.onClick != null) step.onClick.onClick(v);
            if (step.cancelable || autoDismiss) next();
        });
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Goes on to the next page, or ends the guide after the last one. */
    private void next() {
        if (index + 1 < steps.size()) {
            detach();
            showPage(index + 1);
        } else {
            remove();
        }
    }

    private void detach() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    /** Takes the guide off the screen and tells the listeners; does nothing if it is not showing. */
    @Override
    public void remove() {
        if (overlay == null) {
            return;
        }
        detach();
        if (listener != null) listener.onDismiss(this);
        if (changedListener != null) changedListener.onRemoved(this);
    }

    /** The full-screen page: dims everything but the highlighted view. */
    private static class Overlay extends FrameLayout {

        private final GuideStep step;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] loc = new int[2];
        private final RectF area = new RectF();

        Overlay(Context context, GuideStep step) {
            super(context);
            this.step = step;
            paint.setColor(step.backgroundColor);
            setWillNotDraw(false);
            setClickable(true);
        }

        /** The highlighted view's bounds in this overlay's coordinates; false if there is none. */
        private boolean highlightArea() {
            View v = step.highlight;
            if (v == null || v.getWidth() == 0 || v.getHeight() == 0) {
                return false;
            }
            v.getLocationInWindow(loc);
            float left = loc[0];
            float top = loc[1];
            getLocationInWindow(loc);
            left -= loc[0];
            top -= loc[1];
            area.set(left, top, left + v.getWidth(), top + v.getHeight());
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (step.anchored && getChildCount() > 0 && highlightArea()) {
                View child = getChildAt(0);
                int top = Math.round(area.top);
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (highlightArea()) {
                if (step.shape == GuideStep.CIRCLE) {
                    float radius = Math.max(area.width(), area.height()) / 2f;
                    path.addCircle(area.centerX(), area.centerY(), radius, Path.Direction.CW);
                } else if (step.shape == GuideStep.ROUND_RECTANGLE) {
                    float radius = Math.min(area.width(), area.height()) / 2f;
                    path.addRoundRect(area, radius, radius, Path.Direction.CW);
                } else {
                    path.addRect(area, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
