/*
 * Connects MainActivity's view fields to the views of its layout and wires six clickable views to
 * the activity's tab and button handlers. bind looks up each id through the finder, stores the
 * view in the matching field (casting it where the field is narrower than View), and attaches
 * debounced click listeners. unbind clears the same fifteen fields, so the activity stops holding
 * the views after it is unbound.
 */
package com.cynefen.news.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cynefen.news.R;

/**
 * The type bound T lets the same binder serve MainActivity or any subclass, since it only touches
 * fields and methods declared there.
 */
public class MainActivity$$ViewBinder<T extends com.cynefen.news.ui.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is stored in its field or given its
    // listener before the next lookup replaces it.
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout.
    // castView on the next line then casts to the field's type, such as FrameLayout here.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.tv_dot, "field 'tvDot'");
    target.tvDot = finder.castView(view, R.id.tv_dot, "field 'tvDot'");
    view = finder.findRequiredView(source, R.id.tvTitleMessage, "field 'mTvTitleMessage'");
    target.mTvTitleMessage = finder.castView(view, R.id.tvTitleMessage, "field 'mTvTitleMessage'");
    view = finder.findRequiredView(source, R.id.tvFocus, "field 'mTvFocus'");
    target.mTvFocus = finder.castView(view, R.id.tvFocus, "field 'mTvFocus'");
    view = finder.findRequiredView(source, R.id.llShortVideo, "field 'mLlShortVideo' and method 'onShortVideoNews'");
    // Fields declared as plain View take the found view directly, with no cast.
    target.mLlShortVideo = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself on the
    // main thread, so a quick burst of taps runs onShortVideoNews once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onShortVideoNews();
      }
    });
    view = finder.findRequiredView(source, R.id.llMine, "field 'mLlMine' and method 'onMine'");
    target.mLlMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onMine();
      }
    });
    view = finder.findRequiredView(source, R.id.llFocus, "field 'mLlFocus' and method 'onFocus'");
    target.mLlFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onFocus();
      }
    });
    view = finder.findRequiredView(source, R.id.rlTabMessage, "field 'mLlTabMessage' and method 'onMessage'");
    target.mLlTabMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.imMore, "field 'mImMore' and method 'onClickMore'");
    target.mImMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onClickMore();
      }
    });
    view = finder.findRequiredView(source, R.id.main_playerContent, "field 'playerContent'");
    target.playerContent = view;
    view = finder.findRequiredView(source, R.id.main_videoContent, "field 'videoContent'");
    target.videoContent = finder.castView(view, R.id.main_videoContent, "field 'videoContent'");
    // closeFull is both cast into its ImageView field and given a click listener, and that
    // listener routes into the activity's back handling.
    view = finder.findRequiredView(source, R.id.main_closeFull, "field 'closeFull' and method 'onBack'");
    target.closeFull = finder.castView(view, R.id.main_closeFull, "field 'closeFull'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.ivGuideFocus, "field 'ivGuideFocus'");
    target.ivGuideFocus = finder.castView(view, R.id.ivGuideFocus, "field 'ivGuideFocus'");
    view = finder.findRequiredView(source, R.id.llTab, "field 'mTabFly'");
    target.mTabFly = finder.castView(view, R.id.llTab, "field 'mTabFly'");
    view = finder.findRequiredView(source, R.id.tab_line, "field 'mTabLine'");
    target.mTabLine = view;
  }

  /**
   * Nulls exactly the fields that bind set. Listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.content = null;
    target.tvDot = null;
    target.mTvTitleMessage = null;
    target.mTvFocus = null;
    target.mLlShortVideo = null;
    target.mLlMine = null;
    target.mLlFocus = null;
    target.mLlTabMessage = null;
    target.mImMore = null;
    target.playerContent = null;
    target.videoContent = null;
    target.closeFull = null;
    target.ivGuideFocus = null;
    target.mTabFly = null;
    target.mTabLine = null;
  }
}
