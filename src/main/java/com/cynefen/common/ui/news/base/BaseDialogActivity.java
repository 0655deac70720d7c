/*
 * Base activity that prepares the window, font, layout and EventBus registration in onCreate and
 * tears them down in onDestroy. It keeps one reusable instance each of a progress, alert,
 * single-choice and custom-content dialog fragment. Each show method refreshes its fragment's
 * content, flushes pending fragment transactions and adds the fragment only if it is not already
 * added, so repeated calls update one dialog instead of stacking new ones. Countly is started and
 * stopped with the activity, activity results go to an optional listener, and after state is saved
 * noteStateNotSaved is invoked through reflection.
 */
package com.cynefen.common.ui.news.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.zwf.common.component.AlertAction;

import com.cynefen.common.R;
import com.cynefen.utils.AndroidUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.count.android.sdk.Countly;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseDialogActivity extends LifecycleActivity {
    /**
     * Intent extra key that BaseActivity reads to decide whether the activity starts a new stack.
     */
    public final String EXTRA_NEW_STACK = "new_stack";

    protected final String TAG = "falla";
    private ProgressDialogFragment mProgressDialog;
    private AlertDialogFragment mAlertDialog;
    private SingleChoiceDialogFragment mSingleChooseDialog;
    private ContentDialogFragment mCustomDialogFragment;
    private OnActivityResultListener mOnActivityResult;


    @Override
    protected void onStart() {
        super.onStart();
        // Countly exceptions are printed and ignored so they do not break the lifecycle call.
        try {
            Countly.sharedInstance().onStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Countly.sharedInstance().onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated, so views created from it already see the replaced
        // SERIF typeface.
        setTypeFace();
        // requestWindowFeature must come before any content is set, which is why this branch
        // precedes setContentView.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
      // The decor view is forced right-to-left for every subclass, regardless of the check in
      // setLayoutDirection.
      getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setContentView();
        // Registers after the views are bound, so subscriber methods can use them; onDestroy
        // unregisters under the same check, so the override must return the same value both times.
        if (isOnEventBus()) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Dispatches touch events, swallowing an IllegalArgumentException thrown while doing so.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        invokeFragmentManagerNoteStateNotSaved();
    }

    // Calls the fragment manager's noteStateNotSaved through reflection
    private Method noteStateNotSavedMethod;
    /**
     * Cached together with noteStateNotSavedMethod after the first successful lookup, so later
     * saves invoke the method directly without walking the hierarchy again.
     */
    private Object fragmentMgr;
    /**
     * Simple class names at which the superclass walk stops; mFragments is read from the first
     * ancestor matching either.
     */
    private String[] activityClassName = { "Activity", "FragmentActivity" };

    /**
     * The first call walks up from the runtime class to the first ancestor named Activity or
     * FragmentActivity, reads its mFragments field, finds noteStateNotSaved on that object's class
     * or a superclass and invokes it. If no ancestor matches, the walk reaches null; that
     * exception, like any other failure here, is printed and ignored.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!(activityClassName[0]).equals(cls.getSimpleName()) && !(activityClassName[1]).equals(cls
                .getSimpleName()));

            Field fragmentMgrField = prepareField(cls, "mFragments");
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(this);
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches only the given class, not its superclasses, and makes the field accessible; a null
     * class throws NoSuchFieldException.
     */
    private Field prepareField(Class<?> c, String fieldName) throws NoSuchFieldException {
        if (c == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } finally {
            c.getSuperclass();
        }
    }

    /**
     * Walks from the object's class up to, but excluding, Object and returns the first declared
     * method with this name and parameter types. Each class lacking it prints a stack trace, and
     * null comes back if none has it.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;

        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one listener is held; setOnActivityResult replaces any earlier one.
        if (mOnActivityResult != null) {
            mOnActivityResult.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then dismisses each dialog fragment that was created, allowing state
        // loss since state may already be saved.
        if (isOnEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        dismissWaitingDialog();
        hideKeyboard();
        if (mAlertDialog != null) {
            mAlertDialog.dismissAllowingStateLoss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
        }
        if (mSingleChooseDialog != null) {
            mSingleChooseDialog.dismissAllowingStateLoss();
        }
        if (mCustomDialogFragment != null) {
            mCustomDialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * Writes the asset font into the static Typeface.SERIF field through reflection, so the change
     * is process-wide for anything that later reads SERIF; a missing field or denied access is
     * printed and ignored.
     */
    private void setTypeFace() {
        String fontPath = "fonts/DroidSansArabic.ttf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        try {
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, tf);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }

    /**
     * A layout id of 0 or less skips inflation, ButterKnife binding and initView, leaving the
     * subclass to set its own content.
     */
    private void setContentView() {
        int layout = getLayoutResID();
        if (layout > 0) {
            setContentView(layout);
            ButterKnife.bind(this);
            initView();
        }
    }

    protected abstract int getLayoutResID();

    protected abstract void initView();

    /**
     * 是否全屏显示
     *
     * @return boolean
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * 子类是否需要接收事件
     * 若需要接收事件则需要复写
     *
     * @return boolean
     */
    protected boolean isOnEventBus() {
        return false;
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token.
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            IBinder ib = view.getWindowToken();
            if (ib != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(ib, 0);
            }
        }
    }

    /**
     * Moves the cursor to the end, focuses the field and requests the soft keyboard 100 ms later;
     * a null field is ignored.
     */
    protected void showKeyboard(final EditText editText) {
        if (editText != null) {
            editText.setSelection(editText.getText().length());
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }, 100);
        }
    }

    /**
     * Returns the shared progress fragment, which stays null if the activity was finishing before
     * any dialog was created.
     */
    protected ProgressDialogFragment showDefaultWaitDialog() {
        showWaitingDialog(R.string.tip_loading_msg);
        return mProgressDialog;
    }

    public void showWaitingDialog(@StringRes int msgId) {
        showWaitingDialog(getString(msgId));
    }

    public void showWaitingDialog(@StringRes int msgId, DialogInterface.OnCancelListener onCancelListener) {
        showWaitingDialog(getString(msgId), onCancelListener);
    }

    public void showWaitingDialog(String msg) {
        showWaitingDialog(msg, null);
    }

    /**
     * executePendingTransactions makes isAdded reflect an add committed by an earlier call that
     * has not run yet, so a second call only updates the message instead of adding the same
     * fragment twice; commitAllowingStateLoss lets the add happen after state is saved.
     */
    public void showWaitingDialog(String msg, DialogInterface.OnCancelListener onCancelListener) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment();
        }
        mProgressDialog.setMessage(msg, onCancelListener);
        getSupportFragmentManager().executePendingTransactions();
        if (!mProgressDialog.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mProgressDialog, "progressDialog");
            ft.commitAllowingStateLoss();
        }
    }

    public void dismissWaitingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Same reuse pattern as showWaitingDialog, but show commits without allowing state loss.
     */
    public void alert(CharSequence title, CharSequence msg, AlertAction action) {
        if (isFinishing()) {
            return;
        }
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogFragment();
        }
        mAlertDialog.setContent(title, msg, action);
        getSupportFragmentManager().executePendingTransactions();
        if (!mAlertDialog.isAdded()) {
            mAlertDialog.show(getSupportFragmentManager(), "alertDialog");
        }
    }

    /**
     * An id of 0 or less becomes null; for example, titleId 0 shows the dialog with no title.
     */
    public void confirm(@StringRes int titleId, @StringRes int msgId, DialogInterface.OnClickListener callback) {
        CharSequence title = titleId > 0 ? getString(titleId) : null;
        CharSequence msg = msgId > 0 ? getString(msgId) : null;
        confirm(title, msg, callback);
    }

    /**
     * OK calls the callback, while Cancel has no listener and only closes the dialog.
     */
    public void confirm(CharSequence title, CharSequence msg, DialogInterface.OnClickListener callback) {
        AlertAction action = new AlertAction();
        action.positiveText = android.R.string.ok;
        action.onPositiveClickListener = callback;
        action.negativeText = android.R.string.cancel;
        alert(title, msg, action);
    }

    /**
     * The fragment is reused, so a later call replaces the title, items, selection and callback of
     * the one already shown.
     */
    public void singleChoose(int titleId, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener callback) {
        if (isFinishing()) {
            return;
        }
        if (mSingleChooseDialog == null) {
            mSingleChooseDialog = new SingleChoiceDialogFragment();
        }
        mSingleChooseDialog.setChoices(getString(titleId), items, checkedItem, callback);
        getSupportFragmentManager().executePendingTransactions();
        if (!mSingleChooseDialog.isAdded()) {
            mSingleChooseDialog.show(getSupportFragmentManager(), "singleChooseDialog");
        }
    }

    /**
     * cancelable is passed on as given, as an empty array when the caller omits it.
     */
    public void showCustomDialog(View content, boolean... cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mCustomDialogFragment == null) {
            mCustomDialogFragment = new ContentDialogFragment();
        }
        mCustomDialogFragment.setContent(content, cancelable);
        getSupportFragmentManager().executePendingTransactions();
        if (!mCustomDialogFragment.isAdded()) {
            mCustomDialogFragment.show(getSupportFragmentManager(), "customDialog");
        }
    }

    /**
     * Skipped while finishing, because onDestroy dismisses the fragment then.
     */
    public void dismissCustomDialog() {
        if (isFinishing()) {
            return;
        }
        if (mCustomDialogFragment != null) {
            mCustomDialogFragment.dismissAllowingStateLoss();
        }
    }

    public void setOnActivityResult(OnActivityResultListener listener) {
        this.mOnActivityResult = listener;
    }

    public interface OnActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        return getDelegate().findViewById(id);
    }

    /**
     * Runs only where AndroidUtils reports API 17 or later; AndroidUtils.enabled selects
     * right-to-left, otherwise left-to-right, for each view passed.
     */
    public void setLayoutDirection(View... view) {
        if (AndroidUtils.isJellyBeanMr1OrLater()) {
            int layoutDirection;
            if (AndroidUtils.enabled) {
                layoutDirection = View.LAYOUT_DIRECTION_RTL;
            } else {
                layoutDirection = View.LAYOUT_DIRECTION_LTR;
            }
            for (View v : view) {
                v.setLayoutDirection(layoutDirection);
            }
        }
    }


}
