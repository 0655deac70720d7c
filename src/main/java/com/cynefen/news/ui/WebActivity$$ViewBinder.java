/*
 * Binds WebActivity's four annotated view fields, toolbar, title, web view and progress bar. bind
 * looks each one up by id through the Finder as a required view and casts it to the field's type.
 * The string names the field in the error raised when the view is missing. unbind clears the same
 * fields.
 */
package com.cynefen.news.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cynefen.news.R;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTV'");
    target.mTitleTV = finder.castView(view, R.id.title, "field 'mTitleTV'");
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to its views once the binding is
    // released.
    target.mToolbar = null;
    target.mTitleTV = null;
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
