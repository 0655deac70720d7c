/*
 * Shows one user's videos in a three-column grid and loads them page by page using the lastId
 * cursor. newInstance puts the user id into the fragment arguments. setupViews reads it back,
 * builds the grid with a spacing decoration, places the overlay texts, registers the load-more and
 * refresh lambdas and starts the first load. loadVideos keeps one request at a time by
 * unsubscribing the previous one. It asks for 24 items on init or refresh and 12 on load more, and
 * writes each response into both videoList and the adapter. A VideoUpdateEvent replaces a matching
 * video in both places, and onDestroy cancels any request still running.
 */
package com.cynefen.shortvideo.ui.fragment;

import app.news.BaseFragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynefen.common.ui.news.widget.GridLayoutManagerEx;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.FocusUserVideoList;
import com.cynefen.shortvideo.ui.adapter.VideoAdapter;
import com.cynefen.utils.DisplayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

import event.VideoUpdateEvent;

import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Video;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class UserVideoFragment extends BaseFragment {
    /**
     * MODE_INIT and MODE_REFRESH request 24 items from cursor "-1", while MODE_LOAD_MORE requests
     * 12 from lastId. The three modes also differ in how a failure is handled.
     */
    public static final int MODE_INIT = 0;
    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;
    private final int loadMoreSize = 2;
    private final int columnCount = 3;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private VideoAdapter adapter;
    /**
     * The adapter is built without this list. videoList and the adapter are both appended in the
     * same order, so the index found here also addresses the adapter.
     */
    private List<Video> videoList = new ArrayList<>();
    private LoadMoreAdapter stateLayout;
    private String userId;

    /**
     * Holds the cursor from the latest response and is sent only by MODE_LOAD_MORE.
     */
    private String lastId;

    public static final String USER_ID_KEY = "USER_ID";

    public static UserVideoFragment newInstance(String otherUserId) {
        UserVideoFragment fragment = new UserVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID_KEY, otherUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the request in flight, so a new load or onDestroy can cancel it; only the latest
     * request's response is applied.
     */
    private Subscription subscription;

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_other_video;
    }

    @Override
    protected void initViews(View parent) {
        setupViews(parent);
    }

    protected void setupViews(View view) {
        // Without arguments userId stays null and is sent that way.
        if (getArguments() != null) {
            userId = getArguments().getString(USER_ID_KEY);
        }
        /**Find view*/
        recyclerView = view.findViewById(R.id.rvVideoList);
        refreshLayout = view.findViewById(R.id.srVideo);
        GridLayoutManagerEx layoutManager = new GridLayoutManagerEx(getActivity(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The whole canvas is filled before the items are drawn, so the 2dp gaps show this
                // dark color.
                c.drawColor(Color.parseColor("#0e0f19"));
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Example: positions 3, 4 and 5 form one row; only position 4 gives 4 % 3 == 1 and
                // gets 2dp on each side. Every item gets a 2dp bottom gap.
                int position = parent.getChildAdapterPosition(view);
                // only the middle column gets horizontal gaps
                if (position % columnCount == 1) {
                    outRect.left = DisplayUtils.dpToPx(2.0F);
                    outRect.right = DisplayUtils.dpToPx(2.0F);
                }
                outRect.bottom = DisplayUtils.dpToPx(2.0F);
            }
        });
        stateLayout = new LoadMoreAdapter(recyclerView);
        stateLayout.setEmptyText(getString(R.string.empty_video));
        stateLayout.getEmptyView().setBackgroundResource(R.color.white);
        stateLayout.getErrorView().setBackgroundResource(R.color.white);
        // The empty and error texts are moved from the center to horizontally centered, 96dp below
        // the top.
        RelativeLayout.LayoutParams emptyTextLayout = (RelativeLayout.LayoutParams) stateLayout.getEmptyTextView().getLayoutParams();
        emptyTextLayout.removeRule(RelativeLayout.CENTER_IN_PARENT);
        emptyTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emptyTextLayout.setMargins(0, DisplayUtils.dpToPx(96.0F), 0, 0);
        RelativeLayout.LayoutParams errorTextLayout = (RelativeLayout.LayoutParams) stateLayout.getErrorTextView().getLayoutParams();
        errorTextLayout.removeRule(RelativeLayout.CENTER_IN_PARENT);
        errorTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorTextLayout.setMargins(0, DisplayUtils.dpToPx(96.0F), 0, 0);
        stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);

        /**Set listener*/
        stateLayout.setErrorClickListener(v -> {
            refreshLayout.l();
            refreshLayout.b(false);
        });
        refreshLayout.b(false);

        refreshLayout.a(true);
        // Each lambda parameter shadows the field of the same name. The b_2 listener loads more,
        // and the d_2 listener refreshes.
        refreshLayout.a((b_2) refreshLayout -> loadVideos(MODE_LOAD_MORE));
        refreshLayout.a((d_2) refreshLayout -> loadVideos(MODE_REFRESH));
        loadVideos(MODE_INIT);
    }

    @Subscribe
    public void onEvent(VideoUpdateEvent event) {
        // Only type 2 events whose video has a relationship are applied. The first video with the
        // same id is replaced in both lists.
        if (event.type == 2 && event.video != null && event.video.relationship != null) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).id.equals(event.video.id)) {
                    videoList.set(i, event.video);
                    adapter.replaceVideo(i, event.video);
                    break;
                }
            }
        }
    }

    public void loadVideos(final int mode) {
        // Example: starting a load more while a refresh is pending cancels the refresh, so its
        // response is never applied.
        if (subscription != null) subscription.unsubscribe();
        subscription = VideoRepository.getService().getUserVideos(userId, String.valueOf(mode != MODE_LOAD_MORE ? 24 : 12), mode != MODE_LOAD_MORE ? "-1" : lastId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<FocusUserVideoList>() {
                    @Override
                    public void onNext(FocusUserVideoList data) {
                        refreshLayout.b(false);
                        // lastId is overwritten on every response, including an empty one.
                        lastId = data.lastId;
                        videoList.addAll(data.videoList);
                        if (refreshLayout != null) {
                            if (mode != MODE_LOAD_MORE) {
                                refreshLayout.s(true);
                            } else {
                                refreshLayout.t(true);
                            }

                            // Example: 12 items with hasMore false give STATE_NO_MORE, while 0
                            // items give STATE_EMPTY whatever hasMore says.
                            if (data.videoList.size() == 0) {
                                stateLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                            } else {
                                adapter.addVideos(data.videoList);
                                stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);
                            }
                            if (!data.getHasMore() && data.videoList.size() != 0)
                                stateLayout.setState(LoadMoreAdapter.STATE_NO_MORE);

                            // The response's hasMore is passed straight to refreshLayout.a.
                            refreshLayout.a(data.getHasMore());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // An INIT failure shows the error overlay. INIT and REFRESH failures set
                        // b(true), and a LOAD_MORE failure only calls t(false).
                        if (mode == MODE_INIT) {
                            stateLayout.setState(LoadMoreAdapter.STATE_ERROR);
                            refreshLayout.g();
                            refreshLayout.b(true);
                        } else if (mode == MODE_REFRESH) {
                            refreshLayout.s(false);
                            refreshLayout.b(true);
                        } else {
                            refreshLayout.t(false);
                        }
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still running so its response is not applied after the fragment is
        // gone.
        if (subscription != null) subscription.unsubscribe();
    }
}
