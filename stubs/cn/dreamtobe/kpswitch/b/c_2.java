package cn.dreamtobe.kpswitch.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * Stand-in for kpswitch's KeyboardUtil under its obfuscated name b.c_2. The Activity calls hand on to
 * the served KeyboardUtil; the Window call watches a dialog's window for the keyboard the same way.
 */
public class c_2 {
    /** Keyboard height last seen by a watched dialog window. */
    private static int windowKeyboardHeight;

    /** OnKeyboardShowingListener. */
    public interface b_2 extends KeyboardUtil.OnKeyboardShowingListener {
        void a(boolean showing);

        @Override
        default void onKeyboardShowing(boolean showing) {
            a(showing);
        }
    }

    /** attach. */
    public static void a(Activity activity, IPanelHeightTarget panel, b_2 listener) {
        KeyboardUtil.attach(activity, panel, listener);
    }

    /**
     * attach for a dialog's window: on each layout of the window, the part of the screen below its
     * visible frame is taken as the keyboard; the panel gets its height and both hear when it comes
     * or goes.
     */
    public static void a(Window window, final IPanelHeightTarget panel, final b_2 listener) {
        final View decor = window.getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int keyboard = decor.getRootView().getHeight() - frame.bottom;
                boolean now = keyboard > KeyboardUtil.getMinKeyboardHeight(decor.getContext());
                if (now && keyboard != windowKeyboardHeight) {
                    windowKeyboardHeight = keyboard;
                    panel.refreshHeight(keyboard);
                }
                if (now != showing) {
                    showing = now;
                    panel.onKeyboardShowing(now);
                    if (listener != null) {
                        listener.a(now);
                    }
                }
            }
        });
    }

    /** getKeyboardHeight. */
    public static int a(Context context) {
        return windowKeyboardHeight > 0 ? windowKeyboardHeight : KeyboardUtil.getKeyboardHeight(context);
    }

    /** showKeyboard. */
    public static void a(View view) {
        KeyboardUtil.showKeyboard(view);
    }

    /** hideKeyboard. */
    public static void b(View view) {
        KeyboardUtil.hideKeyboard(view);
    }
}
