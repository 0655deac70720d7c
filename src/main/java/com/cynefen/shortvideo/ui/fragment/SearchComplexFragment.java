/*
 * Searches videos by keyword and shows the results in a vertical list paged by a cursor.
 * setKeyword stores the keyword, resets the cursor to "-1" and the page size to 10, and runs a
 * fresh search. a(l) appends the next page from the stored cursor, and b(l) restarts the search
 * with the current keyword. setResumed sends the request and, on response, replaces or extends
 * videoList, which the adapter shares. It then hands off to finishLoad, updateVisibility or
 * onSearchError, each of which sets refreshLayout and the LoadMoreAdapter overlay. The first
 * response in the fragment's lifetime is reported to analytics with its duration and result count.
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
import com.cynefen.shortvideo.model.KeyWord;
import com.cynefen.shortvideo.ui.adapter.SearchVideoAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Video;

public class SearchComplexFragment extends BaseFragment implements b_2, d_2 {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private SearchVideoAdapter resultAdapter;
    private List<Video> videoList;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search_complex;
    }

    @Override
    protected void initViews(View view) {
        setupViews(view);
    }

    protected void setupViews(View view) {
        recyclerView = view.findViewById(R.id.search_complex);
        refreshLayout = view.findViewById(R.id.srSearch);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManager.VERTICAL, false));
        videoList = new ArrayList<>();
        resultAdapter = new SearchVideoAdapter(videoList);
        recyclerView.setAdapter(resultAdapter);
        refreshLayout.a((d_2) this);
        refreshLayout.a((b_2) this);
        // At first setup the keyword is usually still null, so setResumed returns on its empty
        // check and this call only resets the cursor and page size. It runs before stateLayout
        // exists.
        setKeyword(keyword);
        stateLayout = new LoadMoreAdapter(recyclerView);
        stateLayout.setErrorClickListener(v -> refreshLayout.l());
        stateLayout.getEmptyView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_fafafa));
        stateLayout.setEmptyText(getString(R.string.no_search_data));
        stateLayout.setEmptyIcon(R.drawable.ic_no_search_data);
        // The overlay starts in STATE_NORMAL because no search runs until a non-empty keyword is
        // set.
        stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);
    }

    /**
     * A false append starts from the stored cursor and replaces the results; a true append adds
     * after the existing ones. An empty keyword sends nothing.
     */
    public void setResumed(final boolean append) {
        if (TextUtils.isEmpty(keyword)) return;
        searchStartTime = System.currentTimeMillis();
        VideoRepository.getService().searchVideos(new KeyWord(keyword), pageSize, cursor)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(SearchComplexFragment.this))
                .subscribe(new ApiObserver<ApiResponse<List<Video>>>() {
                    @Override
                    public void onNext(ApiResponse<List<Video>> data) {
                        resultAdapter.setKeyword(keyword);
                        // The list is cleared only when a response arrives, so the old results
                        // stay visible during a fresh search. They also stay if that search fails.
                        if (!append) videoList.clear();
                        if (data != null && data.getData().size() > 0) {
                            // A non-null response must carry a non-null data list. Example: a
                            // fresh search sends cursor "-1", the response's last id is 57, so the
                            // next append sends "57".
                            cursor = String.valueOf(data.getLastId());
                            videoList.addAll(data.getData());
                            finishLoad(append, data.hasMore());
                        } else {
                            // An empty page also shows STATE_EMPTY on append, even though earlier
                            // items are still in the list.
                            updateVisibility(append);
                        }
                        resultAdapter.notifyDataSetChanged();
                        // firstResultReported is never reset here, so only one event is sent per
                        // fragment. Its duration counts from the latest setResumed call, and its
                        // amount is the list size after this response.
                        if (!firstResultReported) {
                            firstResultReported = true;
                            final long searchDur = System.currentTimeMillis() - searchStartTime;
                            Analytics.INSTANCE.newEvent("search_mix_result")
                                    .addParam("search_mix_duration", searchDur)
                                    .addParam("mix_result_amount", videoList.size())
                                    .send();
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

    /**
     * Works like finishLoad with hasMore false, except that the overlay shows STATE_EMPTY instead
     * of NO_MORE.
     */
    private void updateVisibility(boolean append) {
        if (append) {
            refreshLayout.h();
        } else {
            refreshLayout.g();
        }
        refreshLayout.a(false);
        stateLayout.setState(LoadMoreAdapter.STATE_EMPTY);
    }

    private String keyword;
    /**
     * "-1" marks the first page, and every later value comes from a response's last id.
     */
    private String cursor;
    private int pageSize;
    private boolean firstResultReported;
    private LoadMoreAdapter stateLayout;
    private long searchStartTime = 0;

    @Override
    public void a(l layout) {
        // Appends one more page of 10 from the current cursor.
        pageSize = 10;
        setResumed(true);
    }

    @Override
    public void b(l layout) {
        // Restarts from the first page with the same keyword.
        setKeyword(keyword);
    }

    /**
     * Each call resets paging and runs a non-append search; a null or empty keyword only resets
     * the state.
     */
    public void setKeyword(final String keyword) {
        this.keyword = keyword;
        this.cursor = "-1";
        this.pageSize = 10;
        setResumed(false);
    }

}
