/*
 * Static helpers around the soft keyboard. One watches the decor view's layout passes and reports
 * keyboard height and open state to a listener. Others show, hide or toggle the keyboard through
 * InputMethodManager, and two use reflection to null out fields of that manager that point at
 * views of a given context. Each helper fetches the manager from the context it is given and does
 * nothing if the manager is null. Every helper except addKeyboardListener catches and prints
 * exceptions instead of throwing. No handle to the layout listener is kept, so it stays registered
 * on the tree observer.
 */
package app.recycler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class KeyboardUtils
{

    public static void addKeyboardListener(Activity activity,
            final KeyboardVisibilityListener listener)
    {
        final View contentView = activity.getWindow().getDecorView();
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    // Holds the last difference seen. Starting at -1 makes the first pass report
                    // unless the difference is itself -1.
                    private int previousHeight = -1;

                    @Override
                    public void onGlobalLayout()
                    {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        // The difference is the part of the decor view below the visible frame.
                        // For example, a 2000 px decor with frame top 50 and bottom 1200 gives
                        // height 1150 and a difference of 2000 - 1150 - 50 = 800.
                        int height = r.bottom - r.top;
                        int contentHeight = contentView.getHeight();
                        int heightDiff = contentHeight - height - r.top;
                        if (previousHeight != heightDiff)
                        {
                            // Open or closed comes from this ratio, not from the difference. In
                            // that example 1150/2000 = 0.575, which is not above 0.8, so the
                            // keyboard is reported open. A visible frame taller than 80% of the
                            // decor counts as closed.
                            double keyboardHeightPercent = height / ((double) contentHeight);
                            boolean isClosed = keyboardHeightPercent > .8;

                            listener.onKeyboardChanged(heightDiff, !isClosed);
                        }
                        // Updated on every pass, so the listener fires only when the difference
                        // changes.
                        previousHeight = heightDiff;
                    }
                });
    }

    public static void hideKeyboard(Activity activity)
    {
        try
        {
            // Without a focused view there is no window token to hide against, so nothing happens.
            if (activity.getCurrentFocus() != null)
            {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null)
                {
                    return;
                }
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void hideKeyboardForView(EditText editText)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null)
            {
                return;
            }
            // Hides against the field's own window token, without checking whether the field has
            // focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void toggleKeyboard(Context context)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null)
            {
                return;
            }
            imm.toggleSoftInput(0, 2);
        } catch (Exception e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void showKeyboard(Context context, View v)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null)
            {
                return;
            }

            // Focus is requested before showSoftInput so that the view is the one the manager
            // serves.
            v.requestFocus();
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    // Clears the input method manager's references to views of this context through reflection
    public static void clearInputMethodViews(Context context)
    {
        if (context == null)
        {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
        {
            return;
        }
        // Each name is looked up on the manager's runtime class. A name that does not exist there
        // throws inside the inner try and is skipped.
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        try
        {
            for (String field : fields)
            {
                // A try for each field lets the remaining names still be checked after one fails.
                try
                {
                    Field _f = inputMethodManager.getClass().getDeclaredField(field);
                    if (!_f.isAccessible())
                    {
                        _f.setAccessible(true);
                    }
                    Object obj = _f.get(inputMethodManager);
                    // Only references whose view holds exactly this context (identity, not equals)
                    // are nulled; views of other contexts are left in place.
                    if (obj != null && obj instanceof View && ((View) obj).getContext() == context)
                    {
                        _f.set(inputMethodManager, null);
                    }
                } catch (Throwable throwable)
                {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable);
                }
            }
        } catch (Throwable throwable2)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable2);
        }
    }

    public static void clearLastServedView(Context context)
    {
        if (context == null)
        {
            return;
        }

        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mInputMethodManager == null)
        {
            return;
        }

        try
        {
            // Same check as clearInputMethodViews but for this one field only. A missing field
            // ends in the catch below with nothing changed.
            Field _f = mInputMethodManager.getClass().getDeclaredField("mLastSrvView");

            if (!_f.isAccessible())
            {
                _f.setAccessible(true);
            }

            Object obj = _f.get(mInputMethodManager);

            if (obj != null && obj instanceof View && ((View) obj).getContext() == context)
            {
                _f.set(mInputMethodManager, null);
            }
        } catch (Exception reflectionException)
        {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(reflectionException);
        }

    }

    public interface KeyboardVisibilityListener
    {
        /**
         * height is the decor-view difference computed in addKeyboardListener, and it is reported
         * even when isOpen is false.
         */
        void onKeyboardChanged(int height, boolean isOpen);
    }
}
