/*
 * Base fragment that requires a BaseActivity host and routes its dialog, toolbar, threading,
 * analytics and layout-direction helpers through that activity. It inflates and binds its layout
 * once and returns the same root view on later onCreateView calls. It registers with EventBus from
 * onCreate to onDestroy when isOnEventBus says so, reports a screen view on each resume, and
 * leaves back presses to BackPressHelper.
 */
package com.cynefen.common.ui.news.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import com.cynefen.common.util.BackPressHelper;

public abstract class BaseFragment extends AppFragment implements BackPressHelper.BackInterceptor {
    protected static final String LOG_TAG = "e";
    /**
     * Set in onAttach; the helpers below dereference it, so calling them before attach throws a
     * NullPointerException.
     */
    protected BaseActivity activity;

    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host type fails at once with a RuntimeException.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else {
            throw new RuntimeException("BaseFragment must attach to BaseActivity!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isOnEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override 
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates without a parent, binds, initialises and restores state. Later
        // calls reuse the cached view, detaching it from its old parent first, because a view can
        // have only one parent.
        if (rootView == null) {
            int layout = getLayoutResId();
            // With a layout id of 0 or less nothing is inflated and null is returned, so the
            // fragment has no view.
            if (layout > 0) {
                rootView = inflater.inflate(layout, null);
                ButterKnife.bind(this, rootView);
                initViews(rootView);
                // Called only on first inflation, so a reused root view never gets a restoreState
                // call.
                restoreState(savedInstanceState);
            }
        } else {
            final ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 子类可以复写该方法
     * 在其中获取保存过的状态数据
     *
     * @param savedInstanceState
     */
    protected void restoreState(Bundle savedInstanceState) {

    }

    /**
     * 获取页面布局
     *
     * @return 布局资源ID
     */
    protected abstract int getLayoutResId();

    /**
     * 视图初始化
     *
     * @param rootView 根视图
     */
    protected abstract void initViews(View rootView);

    @Override
    public void onResume() {
        super.onResume();
        // The runtime class's simple name is the screen name, so each subclass reports under its
        // own name.
        trackScreen(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Mirrors the check in onCreate, so isOnEventBus should return the same value both times.
        if (isOnEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean interceptBack() {
        return BackPressHelper.handleBackPress(this);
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

    protected void setupToolbar(Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
    }

    protected void showWaitingDialog(String msg) {
        activity.showWaitingDialog(msg);
    }

    protected void showWaitingDialog(@StringRes int msgId) {
        activity.showWaitingDialog(msgId);
    }

    public void showWaitingDialog(@StringRes int msgId, DialogInterface.OnCancelListener onCancelListener) {
        activity.showWaitingDialog(msgId, onCancelListener);
    }

    protected void dismissWaitingDialog() {
        activity.dismissWaitingDialog();
    }

    protected void showCustomDialog(View content, boolean... cancelable) {
        activity.showCustomDialog(content, cancelable);
    }

    protected void dismissCustomDialog() {
        activity.dismissCustomDialog();
    }

    protected void runOnMainThread(Runnable r) {
        activity.runOnUiThread(r);
    }

    protected void trackScreen(String title) {
        activity.onGoogleAnalyticsResume(title);
    }

    protected void applyLayoutDirection(View... view) {
        activity.setLayoutDirection(view);
    }
}
