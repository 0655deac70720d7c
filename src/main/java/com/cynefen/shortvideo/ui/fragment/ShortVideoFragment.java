/*
 * Shows a two-column grid of videos loaded from the video service and keeps it topped up as the
 * user scrolls. initViews binds the views, adds spacing and scroll-based preloading, then starts
 * the first load. Refresh, load-more and the preload checks all go through loadVideos, which uses
 * one Subscription field to keep a single request in flight. The request type decides whether
 * results replace or extend the adapter's list, and which refresh-layout calls follow a failure.
 * An event bus handler removes a named video and may ask for another page when the list runs
 * short.
 */
package com.cynefen.shortvideo.ui.fragment;

import app.news.BaseFragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.ui.news.widget.GridLayoutManagerEx;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.net.exception.ApiException;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.StringIntPair;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.ui.adapter.VerticalVideoAdapter;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

import app.recycler.LoadMoreAdapter;

import java.util.List;

import model.Video;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * @description 短视频
 */
public class ShortVideoFragment extends BaseFragment implements b_2, d_2 {
    /**
     * Request types passed to loadVideos. They decide whether a running request blocks the call or
     * is cancelled, which failure branch runs, and whether results are appended (TYPE_LOAD_MORE)
     * or replace the list (the other two).
     */
    public static final int TYPE_INIT = 0;
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOAD_MORE = 2;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private VerticalVideoAdapter adapter;
    private GridLayoutManagerEx layoutManager;
    private final int spanCount = 2; // 每行显示 2 个
    /**
     * Preload threshold: a load-more starts once the last visible position plus this count reaches
     * the item count.
     */
    private final int preloadCount = 4;// 预加载的数量
    private LoadMoreAdapter stateLayout;
    private final int itemSpacing = 4; // 每个小块间隔 4 px

    /**
     * Handle of the latest request, null until the first load. The preload checks read
     * isUnsubscribed() as meaning that no request is running, so they never start a load before
     * the first one has been made.
     */
    private Subscription subscription; // 订阅关系

    private final int defaultCid = 21; // 标签Id
    private int cid = defaultCid; // 标签Id

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            // When the key is absent this falls back to defaultCid. Without
            // arguments, cid keeps that default.
            cid = arguments.getInt(VideoPagerFragment.EXTRA_CID, defaultCid);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_short_video;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srVideo);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvVideoList);

        layoutManager = new GridLayoutManagerEx(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VerticalVideoAdapter();
        recyclerView.setAdapter(adapter);

        // The state layout wraps the same RecyclerView and starts in the loading state. It leaves
        // that state when a request succeeds, or when the initial load fails.
        stateLayout = new LoadMoreAdapter(recyclerView);
        stateLayout.setEmptyText(getString(R.string.other_no_video));
        stateLayout.setEmptyIcon(R.drawable.ic_other_no_video);
        stateLayout.setLoadingIcon(R.drawable.bg_small_video_loading);
        stateLayout.setErrorClickListener(new LoadMoreAdapter.ErrorClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.l();//直接进行刷新
            }
        });
        stateLayout.setState(LoadMoreAdapter.STATE_LOADING);// 默认显示loading

        MaterialHeader header = (MaterialHeader) view.findViewById(R.id.refresh_header);
        header.a(new int[]{Color.parseColor("#161822")});
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // onDraw runs before the children are drawn, so this fill shows only in the gaps
                // left by getItemOffsets.
                c.drawColor(getResources().getColor(R.color.color_0e0f19));
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even adapter positions get a left inset and every item gets a bottom inset. For
                // example, position 4 gets left 4 px and bottom 4 px, while position 5 gets only
                // the bottom. A view with no adapter position (-1) gives -1 % 2 = -1, so it gets
                // no left inset.
                int itemPosition = parent.getChildAdapterPosition(view);
                if(itemPosition % 2 == 0) {
                    outRect.left = itemSpacing;
                }
                outRect.bottom = itemSpacing;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) {
                    if(layoutManager == null) {
                        return;
                    }
                    int total = layoutManager.getItemCount(); // 条目总数
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition(); // 最后一个显示出来的position
                    // Example: with 20 items and position 16 as the last visible, 16 + 4 = 20 ≥
                    // 20, so the next page is requested; at position 15 it is not.
                    if(lastVisibleItemPosition + preloadCount >= total) {
                        // Starts a load only when an earlier request exists and has finished and
                        // the refresh layout's k() returns false; otherwise scrolling during a
                        // running request does nothing.
                        if(subscription != null && subscription.isUnsubscribed() && !refreshLayout.k()) {
                            loadVideos(TYPE_LOAD_MORE);
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        readArguments();

        loadVideos(TYPE_INIT);
    }

    @Override
    public void a(l refreshLayout) {
        loadVideos(TYPE_LOAD_MORE);
    }

    @Override
    public void b(l refreshLayout) {
        loadVideos(TYPE_REFRESH);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(refreshLayout != null) {
            // The casts pick the a(...) overload for each interface the fragment implements,
            // handing this fragment over once as d_2 and once as b_2. This runs on every resume.
            refreshLayout.a((d_2) this);
            refreshLayout.a((b_2) this);
        }
    }

    private void loadVideos(int type) {
        // At most one request runs at a time. A refresh cancels the running one; any other call
        // made while one is running is dropped, not queued.
        if(subscription != null && !subscription.isUnsubscribed()) {
            if(type != TYPE_REFRESH) {
                return;
            }
            subscription.unsubscribe();
        }

        // The shared scheduler, error-mapping and lifecycle transformers are applied in that
        // order. The returned Subscription replaces the field, so later calls and the preload
        // checks see this request.
        subscription = VideoRepository.getService()
                .getVideos()
                .compose(RxTransformers.<List<Video>>defaultSchedulers())
                .compose(RxTransformers.<List<Video>>errorsToAppException())
                .compose(RxTransformers.<List<Video>>bindLifecycle(this))
                .subscribe(new ApiObserver<List<Video>>() {

                    @Override
                    public void onNext(List<Video> videos) {
                        onVideosLoaded(videos);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Nothing happens when the views were never bound. A refresh or
                        // initial-load failure calls s(false), and a load-more failure calls
                        // t(false). Only the initial load also switches to the error state, so a
                        // list already shown stays visible after a later failure.
                        if(refreshLayout != null) {
                            if(type == TYPE_REFRESH) {
                                refreshLayout.s(false);
                            }else {
                                if(type == TYPE_INIT) {// 首次加载数据，显示网络异常页面
                                    refreshLayout.s(false);
                                    stateLayout.setState(LoadMoreAdapter.STATE_ERROR);
                                } else {
                                    refreshLayout.t(false);
                                }
                            }
                        }
                    }

                    public void onVideosLoaded(List<Video> videos) {
                        if(refreshLayout != null) {
                            // Any success, even an empty list, sets the normal state. Load-more
                            // then calls h() and appends, while init and refresh call g() and
                            // replace the adapter's list.
                            stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);// 数据加载成功
                            if(type == TYPE_LOAD_MORE) {
                                refreshLayout.h();
                                adapter.addVideos(videos);
                            }else {
                                refreshLayout.g();
                                adapter.setVideos(videos);
                            }
                        }
                    }
                });
    }

    // 从列表中移除对应视频，必要时加载更多
    @Subscribe
    public void onEvent(StringIntPair pair) {
        // Only pairs with count 3 and a non-empty name are handled here. VideoListFragment handles
        // every other count, so each event is acted on by only one of the two fragment classes.
        if(pair.count != 3) {
            return;
        }
        if(TextUtils.isEmpty(pair.name)) {
            return;
        }
        adapter.removeVideo(pair.name);
        if(layoutManager == null) {
            return;
        }
        // After the removal, the scroll preload rule applies. For example, with 10 items left and
        // position 7 last visible, 7 + 4 ≥ 10 asks for another page.
        int total = layoutManager.getItemCount(); // 条目总数
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition(); // 最后一个显示出来的position
        if(lastVisibleItemPosition + preloadCount < total) {
            return;
        }
        if(subscription != null && subscription.isUnsubscribed() && !refreshLayout.k()) {
            loadVideos(TYPE_LOAD_MORE);
        }
    }

    public void onTabReselected() {
    }
}
