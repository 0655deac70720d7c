/*
 * Tracks whether a fragment is really visible to the user and reports changes. Lifecycle,
 * hidden-state, user-hint and view attach events all go through updateVisibility. That method
 * combines the fragment's own resume state, or its parent's computed visibility when the parent is
 * a BaseFragment, with isVisible and the user-visible hint. When the result flips,
 * onVisibilityChanged notifies the registered child listener and adds the source to
 * HistoryManager. Children register with a BaseFragment parent on attach and unregister on detach,
 * so visibility passes down the nesting.
 */
package app.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import app.media.HistoryManager;

import app.scroll.VisibilityListener;

public abstract class BaseFragment extends com.cynefen.common.ui.news.base.BaseFragment implements View.OnAttachStateChangeListener, VisibilityListener, HistoryManager.SourceProvider {

    @Nullable
    private BaseFragment parentFragment;

    @Nullable
    private VisibilityListener listener;

    /**
     * Set only by onResume and onPause; ignored while a BaseFragment parent exists.
     */
    private boolean resumed = false;

    /**
     * Last computed visibility; children read it through isVisibleToUser as their resume state.
     */
    private boolean visibleToUser = false;

    private void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyVisibilityChanged(boolean visible) {
        updateVisibility(visible);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof BaseFragment) {
            parentFragment = (BaseFragment) parent;
            // A parent holds one listener, so the most recently attached child replaces any
            // earlier one.
            parentFragment.setListener(this);
        }
        updateVisibility(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only if this child is still the listener, so a sibling that replaced it stays
        // registered.
        if (parentFragment != null && parentFragment.listener == this) {
            parentFragment.setListener(null);
        }
        updateVisibility(false);
        parentFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setResumed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setResumed(false);
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateVisibility(resumed);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        updateVisibility(true);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener is removed on the first detach and only added again when onViewCreated runs
        // for a new view.
        v.removeOnAttachStateChangeListener(this);
        updateVisibility(false);
    }

    protected void onVisibilityChanged(boolean visible) {
        if (listener != null) {
            listener.notifyVisibilityChanged(visible);
        }
        // An entry is added every time the fragment becomes visible, not only the first time.
        if (visible && !TextUtils.isEmpty(getSource())) {
            HistoryManager.getInstance().add(getSource());
        }
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    // 结合父 Fragment（或自身 resume 状态）、isVisible 与可见提示计算实际可见性
    private void updateVisibility(boolean visible) {
        // This compares the requested value, not the computed one. For example, a true event while
        // already visible returns without recomputing.
        if (visible == visibleToUser) {
            return;
        }

        // With no parent, resumed true, isVisible true and hint false, the result is false, so
        // nothing changes.
        boolean resumed = parentFragment == null ? this.resumed : parentFragment.isVisibleToUser();
        boolean visibleToUser = super.isVisible() && getUserVisibleHint();
        boolean currentVisible = resumed && visibleToUser;
        if (currentVisible != this.visibleToUser) {
            this.visibleToUser = currentVisible;
            onVisibilityChanged(this.visibleToUser);
        }
    }

    @Override
    public String getSource() {
        return null;
    }
}
