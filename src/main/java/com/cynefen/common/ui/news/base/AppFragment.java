package com.cynefen.common.ui.news.base;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * The app's fragment: a support fragment that provides its lifecycle to RxLifecycle.
 */
public abstract class AppFragment extends RxFragment {
}
