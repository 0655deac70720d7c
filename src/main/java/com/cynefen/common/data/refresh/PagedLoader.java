/*
 * Drives cursor-based paging into a refresh layout. Builder collects the lifecycle tag, page
 * source, optional layout and listener; subscribe creates a loader that binds the layout callbacks
 * and requests the first page at once. Each non-null page is passed to onNext, and its holder is
 * kept so that its text becomes the cursor of the next request. Refresh clears that cursor, so
 * fetching restarts from null; load-more continues from it. No page is ever requested unless a
 * RefreshListener is set.
 */
package com.cynefen.common.data.refresh;

import com.cynefen.common.bean.ValueHolder;
import com.cynefen.common.util.RxTransformers;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;

import rx.Subscription;
import rx.functions.Action1;

public class PagedLoader<T> {

    private Object tag;
    private PageSource<T> pageSource;
    private SmartRefreshLayout refreshLayout;
    private RefreshListener refreshListener;

    private Action1<T> onNext;
    private Action1<Throwable> onError;

    /**
     * The last page received; null means the next fetch starts from the first page.
     */
    private ValueHolder<T> holder;


    PagedLoader(Object tag,
                PageSource<T> pageSource,
                SmartRefreshLayout refreshLayout,
                RefreshListener refreshListener,
                Action1<T> onNext,
                Action1<Throwable> onError
    ) {
        this.tag = tag;
        this.pageSource = pageSource;
        this.refreshLayout = refreshLayout;
        this.refreshListener = refreshListener;
        this.onNext = onNext;
        this.onError = onError;
        // Binding here means the layout callbacks are in place before the Builder triggers the
        // first request.
        bindRefresh();
    }

    private void bindRefresh() {
        if (refreshLayout != null) {
            // The a callback notifies onLoadMore and fetches with the current cursor; b notifies
            // onRefresh, clears the cursor and then fetches.
            refreshLayout.a(new com.scwang.smartrefresh.layout.d.e_2() {
                @Override
                public void a(l ref) {
                    if (refreshListener != null) {
                        refreshListener.onLoadMore(ref);
                    }
                    requestPage();
                }

                @Override
                public void b(l ref) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh(ref);
                    }
                    // With holder null, requestPage passes a null cursor, so the source returns
                    // the first page again.
                    holder = null;
                    requestPage();
                }
            });
        }
    }

    /**
     * Returns null and fetches nothing when refreshListener is null. Subscriptions started from
     * the layout callbacks are discarded, so only the lifecycle binding through the tag ends them.
     */
    private Subscription requestPage() {
        if (refreshListener != null) {
            return pageSource.fetchPage(holder != null ? holder.getText() : null)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.bindLifecycle(tag))
                    .subscribe(
                            newHolder -> {
                                // A null page leaves the cursor and the layout untouched.
                                if (newHolder == null) {
                                    return;
                                }
                                if (onNext != null) {
                                    onNext.call(newHolder.getValue());
                                }
                                // The cursor advances only on success; after an error the next
                                // load-more requests the same page again.
                                holder = newHolder;
                                if (refreshLayout != null) {
                                    refreshLayout.a(newHolder.isFlag());
                                }
                            },
                            error -> {
                                if (onError != null) {
                                    onError.call(error);
                                }
                            }
                    );
        }

        return null;
    }


    public static class Builder<T> {
        private Object tag;
        private PageSource<T> pageSource;
        private SmartRefreshLayout refreshLayout;
        private RefreshListener refreshListener;

        public Builder(Object tag, PageSource<T> pageSource) {
            this.tag = tag;
            this.pageSource = pageSource;
        }

        public Builder refreshLayout(SmartRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
            return this;
        }

        public Builder refreshListener(RefreshListener refreshListener) {
            this.refreshListener = refreshListener;
            return this;
        }

        public Subscription subscribe(Action1<T> onNext) {
            return subscribe(onNext, null);
        }

        /**
         * Each call builds a new loader with its own null cursor and fetches the first page.
         */
        public Subscription subscribe(Action1<T> onNext, Action1<Throwable> onError) {
            return new PagedLoader<T>(
                    this.tag, this.pageSource, this.refreshLayout, this.refreshListener, onNext, onError)
                    .requestPage();
        }
    }

} // class PagedLoader
