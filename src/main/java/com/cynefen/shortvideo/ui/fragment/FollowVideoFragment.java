/*
 * Shows a vertical feed of videos from followed users, with the list of followed users passed to
 * the same FocusAdapter. Loading is chained: loadFollowers fetches up to pageSize followed users
 * first and only calls loadVideos in init mode if there is at least one, otherwise it clears the
 * videos. loadVideos pages through videos with the lastId cursor, starting over from "-1" on init
 * or refresh and appending on load-more. A scroll listener resets the shared player once scrolling
 * stops and the playing video is no longer among the visible items, and follow-change events
 * reload only the followers.
 */
package com.cynefen.shortvideo.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import app.news.BaseFragment;

import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.FocusUserVideoList;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.ui.adapter.FocusAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

import event.FollowChangedEvent;

import java.util.ArrayList;
import java.util.List;

import model.UserCenterFansListInfo;
import model.UserCenterFollowInfo;
import model.Video;

import org.greenrobot.eventbus.Subscribe;

import app.media.ServiceHolder;

import app.recycler.LoadMoreAdapter;
import app.recycler.ToastUtils;

/**
 * @Description: 关注的视频列表
 */
public class FollowVideoFragment extends BaseFragment implements b_2, d_2 {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LoadMoreAdapter statusView;
    /**
     * Page size for both the follower request and each video page; loadFollowers also caps the
     * followers it keeps at this count.
     */
    private final int pageSize = 10;
    private FocusAdapter adapter;
    /**
     * videos and followers are the same list objects handed to FocusAdapter, so they are cleared
     * and refilled in place and must not be reassigned after initRecyclerView.
     */
    private List<Video> videos;
    private List<UserCenterFollowInfo> followers;
    /**
     * Cursor returned with the last video page and sent with the next load-more request; init and
     * refresh send "-1" instead.
     */
    private String lastId;

    /**
     * INIT is the first load or an adapter retry, REFRESH a pull refresh, LOAD_MORE an appended
     * page; init and refresh replace the videos, load-more adds to them.
     */
    private static final int MODE_INIT = 0;
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_focus_page;
    }

    @Override
    protected void initViews(View view) {
        // The keep-screen-on flag goes on the host activity's whole window, not just this
        // fragment's views.
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before the load and the listener registration below, which use the
        // refreshLayout, adapter and lists it creates.
        initRecyclerView(view);
        // Followers load first because their response decides whether videos are requested at all.
        loadFollowers(MODE_INIT);
        refreshLayout.a((d_2) this);
        refreshLayout.a((b_2) this);
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    public String getSource() {
        return "my_follow";
    }

    protected void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.focus_video);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sr_focus);
        LinearLayoutManager layoutManager = new LinearLayoutManagerEx(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        videos = new ArrayList<>();
        followers = new ArrayList<>();
        adapter = new FocusAdapter(videos, followers, new FocusAdapter.RetryListener() {
            @Override
            public void onRetry() {
                loadVideos(MODE_INIT);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only once scrolling settles, and skips the scan entirely when the player
                // reports id -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    long videoId = PlayerManager.getInstance().getCurrentVideoId();
                    if (videoId == -1) {
                        return;
                    }
                    RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
                    if (layout instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layout;
                        // Adapter positions run one ahead of videos indices, so subtract one. For
                        // example, visible positions 3 to 6 become indices 2 to 5, and the loop
                        // checks 2, 3, 4 and 5.
                        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition() - 1;
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition() - 1;
                        if (firstPosition < 0) {
                            firstPosition = 0;
                        }
                        // Visible indices past the end of videos are skipped rather than read.
                        for (int i = firstPosition; i <= lastPosition; i++) {
                            if (i >= videos.size()) {
                                continue;
                            }
                            // Finding the playing video among the visible items leaves playback
                            // untouched.
                            if (Long.parseLong(videos.get(i).id) == videoId) {
                                return;
                            }
                        }
                        // the playing video is no longer visible
                        PlayerManager.getInstance().reset();
                    }
                }
            }
        });
        statusView = new LoadMoreAdapter(recyclerView);
        // Tapping the status view's error state makes the same refreshLayout.l() call as
        // autoRefresh.
        statusView.setErrorClickListener(v -> refreshLayout.l());
        statusView.setEmptyText(getString(R.string.myfollow_video_bodate));
        statusView.setEmptyIcon(R.drawable.video_no_date);
        statusView.setLoadingIcon(R.drawable.bg_focus_loading);
        // Stays in the loading state until the follower request resolves.
        statusView.setState(LoadMoreAdapter.STATE_LOADING);
    }


    /**
     * Requests one page of followed users' videos, passing lastId only for load-more and "-1" for
     * init and refresh.
     */
    private void loadVideos(final int mode) {
        if (mode == MODE_INIT) {
            refreshLayout.a(false);
        }
        VideoRepository.getService().getFollowingVideos(pageSize, mode == MODE_LOAD_MORE ? lastId : "-1")
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver() {
                    @Override
                    public void onFailure(ApiException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        // A failed init or refresh also sets adapter state 2; a failed load-more
                        // leaves the videos already loaded untouched.
                        if (mode == MODE_INIT || mode == MODE_REFRESH) {
                            refreshLayout.s(false);
                            adapter.setState(2);
                        } else {
                            refreshLayout.t(false);
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        handleVideos((FocusUserVideoList) data);
                    }

                    public void handleVideos(FocusUserVideoList data) {
                        if (data != null) {
                            // lastId is replaced on every successful page, so a refresh also
                            // resets the cursor the next load-more will send.
                            lastId = data.lastId;
                            if (mode == MODE_REFRESH || mode == MODE_INIT) {
                                videos.clear();
                                refreshLayout.s(true);
                            } else {
                                refreshLayout.t(true);
                            }
                            videos.addAll(data.videoList);
                            // The check runs on the combined list: for example, an init page with
                            // 0 videos sets adapter state 1, while an appended page adds to the
                            // existing count and cannot bring it to zero.
                            if (videos.size() == 0) {
                                adapter.setState(1);
                                refreshLayout.a(false);
                            } else {
                                // hasMore picks the footer: STATE_NORMAL while more pages exist,
                                // STATE_NO_MORE once the response reports the last page.
                                if (data.getHasMore()) {
                                    refreshLayout.a(true);
                                    statusView.setState(LoadMoreAdapter.STATE_NORMAL);
                                } else {
                                    refreshLayout.a(false);
                                    statusView.setState(LoadMoreAdapter.STATE_NO_MORE);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 加载关注的用户列表
     */
    public void loadFollowers(final int mode) {
        // Always fetches the first page of follows (cursor "-1"), so a refresh replaces the
        // followers rather than paging through them.
        ServiceHolder.INSTANCE.getUserService().getFansList(this, pageSize, "-1",
                new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleFollowers((UserCenterFansListInfo) o);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.show(e.getMessage());
                        refreshLayout.s(false);
                        // Only the initial load puts the status view into its error state; a
                        // failed refresh keeps whatever is already shown.
                        if (mode == MODE_INIT) {
                            statusView.setState(LoadMoreAdapter.STATE_ERROR);
                        }
                    }

                    public void handleFollowers(UserCenterFansListInfo data) {
                        if (data != null) {
                            if (mode == MODE_INIT || mode == MODE_REFRESH) {
                                followers.clear();
                            }
                            if (data.date != null && data.date.size() > 0) {
                                List<UserCenterFollowInfo> dd = data.date;
                                // Caps the kept followers at pageSize: a response of 15 keeps the
                                // first 10, one of 4 keeps all 4.
                                if (dd.size() > pageSize) {
                                    followers.addAll(dd.subList(0, pageSize));
                                } else {
                                    followers.addAll(dd);
                                }
                                adapter.notifyDataSetChanged();
                                statusView.setState(LoadMoreAdapter.STATE_NORMAL);
                                // Videos reload in init mode even after a pull refresh, which also
                                // restarts the video cursor.
                                loadVideos(MODE_INIT);
                            } else {
                                // With no follows there is nothing to request, so the videos are
                                // emptied here and the adapter gets state 1, as for an empty video
                                // page.
                                videos.clear();
                                adapter.setState(1);
                                adapter.notifyDataSetChanged();
                                statusView.setState(LoadMoreAdapter.STATE_NORMAL);
                                refreshLayout.s(true);
                                refreshLayout.a(false);
                            }
                        }
                    }
                });
    }

    /**
     * Updates only the followers, leaving videos and refresh state alone; unlike loadFollowers it
     * keeps every returned entry without the pageSize cap, and a null list or a failure changes
     * nothing beyond a toast.
     */
    private void refreshFollowers() {
        ServiceHolder.INSTANCE.getUserService().getFansList(this, pageSize, "-1",
                new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleFollowers((UserCenterFansListInfo) o);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.show(e.getMessage());
                    }

                    public void handleFollowers(UserCenterFansListInfo data) {
                        if (data != null && data.date != null) {
                            if (followers != null) {
                                followers.clear();
                            }
                            followers.addAll(data.date);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * a, registered in initViews, appends the next video page through load-more mode.
     */
    @Override
    public void a(l refreshLayout) {
        loadVideos(MODE_LOAD_MORE);
    }

    /**
     * b reloads the followers in refresh mode, which in turn restarts the video feed from its
     * first page when any follows remain.
     */
    @Override
    public void b(l refreshLayout) {
        loadFollowers(MODE_REFRESH);
    }

    /**
     * A follow change updates the follower list only; the videos are not reloaded until the next
     * refresh.
     */
    @Subscribe
    public void onEvent(FollowChangedEvent event) {
        refreshFollowers();
    }

    /**
     * Called by the parent pager when this feed is shown again while already current.
     */
    public void autoRefresh() {
        refreshLayout.l();
    }
}
