/*
 * Shows short toasts on the application context that AppContext holds, so callers need no context
 * of their own. The text and resource variants all end in show(String), which drops empty text.
 * show(int, String) builds its own view instead: a round picture fetched by Glide beside the text.
 * The other named methods only forward to these three.
 */
package app.recycler;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynefen.common.ui.news.base.AppContext;

/**
 * Short toasts from anywhere, on the application context.
 */
public class ToastUtils {

    public static void show(String text) {
        // Null and empty text both count as empty, so no blank toast appears.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(@StringRes int resId) {
        // A resource whose text is empty shows nothing, since it passes the same check in
        // show(String).
        show(context().getString(resId));
    }

    /** The text beside a round picture loaded from imageUrl. */
    public static void show(@StringRes int resId, String imageUrl) {
        Context context = context();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = new ImageView(context);
        // 40 dp in pixels: on a screen of density 2.0 this gives 80, so the picture is an 80 by 80
        // square.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        layout.addView(image, new LinearLayout.LayoutParams(size, size));
        // Glide loads the picture in the background and sets it when it arrives; the circle crop
        // makes it round.
        Glide.with(context).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(image);
        TextView text = new TextView(context);
        text.setText(resId);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showWithAvatar(@StringRes int resId, String avatarUrl) {
        show(resId, avatarUrl);
    }

    public static void showWithImage(@StringRes int resId, String imageUrl) {
        show(resId, imageUrl);
    }

    public static void shortToast(@StringRes int resId) {
        show(resId);
    }

    public static void showRes(@StringRes int resId) {
        show(resId);
    }

    public static void showToast(@StringRes int resId) {
        show(resId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showMessage(String text) {
        show(text);
    }

    public static void showText(String text) {
        show(text);
    }

    private static Context context() {
        return AppContext.getContext();
    }
}
