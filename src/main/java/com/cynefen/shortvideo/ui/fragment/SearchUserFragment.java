/*
 * Searches users by keyword with offset paging, twenty per page, and collects per-keyword
 * analytics. setKeyword first sends the metrics of the search being replaced, then resets them and
 * runs a fresh search. a(l) appends from the stored nextOffset, b(l) restarts, and onDestroyView
 * sends the same event for the last keyword. searchUsers sends the request and, on response,
 * replaces or extends userData, which the adapter shares. It advances nextOffset and records how
 * long the first response of each keyword took. A scroll listener tracks the highest item position
 * the user has reached, which is reported as the result amount.
 */
package com.cynefen.shortvideo.ui.fragment;

import app.news.BaseFragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model2.ApiResponse;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.SearchUser;
import com.cynefen.shortvideo.ui.adapter.SearchUserAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseFragment implements b_2, d_2 {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private SearchUserAdapter userAdapter;
    private List<SearchUser> userData;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search_user;
    }

    @Override
    protected void initViews(View parent) {
        setupViews(parent);
    }

    protected void setupViews(View view) {
        recyclerView = view.findViewById(R.id.search_user);
        refreshLayout = view.findViewById(R.id.srSearch);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManager.VERTICAL, false));
        userData = new ArrayList<>();
        userAdapter = new SearchUserAdapter(getContext(), userData);
        recyclerView.setAdapter(userAdapter);
        // remember the furthest item the user has scrolled to
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The position is checked only when scrolling stops, and only ever goes up.
                // Example: stops at positions 7 and then 4 leave maxVisiblePosition at 7. It is a
                // zero-based position, not an item count.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        if (lastVisibleItem >= maxVisiblePosition) {
                            maxVisiblePosition = lastVisibleItem;
                        }
                    }
                }
            }
        });
        refreshLayout.a((d_2) this);
        refreshLayout.a((b_2) this);
        stateLayout = new LoadMoreAdapter(recyclerView);
        stateLayout.setErrorClickListener(v -> refreshLayout.l());
        stateLayout.setEmptyText(getString(R.string.no_search_data));
        stateLayout.getEmptyView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_fafafa));
        stateLayout.setEmptyIcon(R.drawable.ic_no_search_data);
        stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);
        // Uses the keyword field, which is null unless setKeyword already ran, in which case
        // searchUsers returns at once.
        searchUsers(20, "0", keyword, false);
    }

    /**
     * offset is sent as a string. A false append replaces the results and a true append adds to
     * them; an empty keyword sends nothing.
     */
    private void searchUsers(int pageSize, String offset, final String keyword, final boolean append) {
        if (TextUtils.isEmpty(keyword)) return;
        searchStartTime = System.currentTimeMillis();
        VideoRepository.getService().searchUsers(pageSize, offset, keyword)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.bindLifecycle(SearchUserFragment.this))
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver<ApiResponse<List<SearchUser>>>() {
                    @Override
                    public void onNext(ApiResponse<List<SearchUser>> data) {
                        userAdapter.setKeyword(keyword);
                        // The list is cleared only when a response arrives, so earlier results
                        // stay visible during a fresh search and after a failed one.
                        if (!append) userData.clear();
                        if (data != null && data.getData().size() > 0) {
                            hasMore = data.hasMore();
                            // Example: a fresh search sends offset "0", the response's next offset
                            // is 20, so the next append sends "20".
                            nextOffset = String.valueOf(data.getNextOffset());
                            userData.addAll(data.getData());
                            finishLoad(append, data.hasMore());
                        } else {
                            // This private setResumed handles an empty page: it shows STATE_EMPTY
                            // and disables paging, even when earlier items remain after an append.
                            setResumed(append);
                        }
                        userAdapter.notifyDataSetChanged();
                        // The flag is true until the first response of a keyword arrives, so later
                        // appends do not change the duration. Example: the request starts at 1000
                        // ms and its response arrives at 1350 ms, so searchDurationMs is 350.
                        if (firstResultReported) {
                            firstResultReported = false;
                            searchDurationMs = System.currentTimeMillis() - searchStartTime;
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        onSearchError(e, append);
                    }
                });
    }

    /**
     * append picks h() or g() on refreshLayout. hasMore then decides whether paging stays enabled
     * and whether the overlay shows NORMAL or NO_MORE.
     */
    private void finishLoad(final boolean append, final boolean hasMore) {
        if (append) {
            refreshLayout.h();
        } else {
            refreshLayout.g();
        }
        if (hasMore) {
            refreshLayout.a(true);
            stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);
        } else {
            refreshLayout.a(false);
            stateLayout.setState(LoadMoreAdapter.STATE_NO_MORE);
        }
    }

    /**
     * Both modes end with paging disabled and the error overlay, whose tap calls
     * refreshLayout.l().
     */
    public void onSearchError(final Throwable e, final boolean append) {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        if (append) {
            refreshLayout.t(false);
        } else {
            refreshLayout.s(false);
        }
        refreshLayout.a(false);
        stateLayout.setState(LoadMoreAdapter.STATE_ERROR);
    }

    private void setResumed(final boolean append) {
        if (append) {
            refreshLayout.h();
        } else {
            refreshLayout.g();
        }
        refreshLayout.a(false);
        stateLayout.setState(LoadMoreAdapter.STATE_EMPTY);
    }

    private String keyword;
    private int pageSize;
    private String nextOffset;
    private boolean hasMore;
    private LoadMoreAdapter stateLayout;
    private long searchStartTime = 0;
    private long searchDurationMs = 0;
    /**
     * It starts true so the first response of the first search is timed, and setKeyword sets it
     * back to true for each new keyword.
     */
    private boolean firstResultReported = true;
    private int maxVisiblePosition = 0;

    @Override
    public void a(l layout) {
        searchUsers(pageSize, nextOffset, keyword, true);
    }

    @Override
    public void b(l layout) {
        // Restarts with the same keyword, which also sends the metrics of the search it replaces.
        setKeyword(keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics.INSTANCE.newEvent("search_user_result")
                .addParam("search_user_duration", searchDurationMs)
                .addParam("user_result_amount", maxVisiblePosition)
                .send();
    }

    public void setKeyword(final String keyword) {
        // These are the values of the search being replaced, or zeros if none ran yet, so they go
        // out before the reset below.
        Analytics.INSTANCE.newEvent("search_user_result")
                .addParam("search_user_duration", searchDurationMs)
                .addParam("user_result_amount", maxVisiblePosition)
                .send();
        searchStartTime = 0;
        searchDurationMs = 0;
        maxVisiblePosition = 0;
        firstResultReported = true;
        this.keyword = keyword;
        // Storing the first-page values lets later appends reuse the page size and offset.
        pageSize = 20;
        nextOffset = "0";
        searchUsers(pageSize, nextOffset, this.keyword, false);
    }

}
