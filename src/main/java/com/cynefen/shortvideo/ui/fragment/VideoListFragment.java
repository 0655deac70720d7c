/*
 * Shows a vertical list of videos from the video service, ties it to a shared player, and keeps
 * items in step with events raised elsewhere. loadVideos runs one request at a time through a
 * single Subscription field. It replaces the list on first load or refresh, appends on load-more,
 * and records the ids it received in loadedIds. Scrolling preloads the next page near the end;
 * when scrolling stops, the player is reset if its current video is off screen, and pausing the
 * fragment resets it too. Event bus handlers update follow, favorite, comment and praise state in
 * place, remove deleted videos, and send analytics around loads and tab reselection.
 */
package com.cynefen.shortvideo.ui.fragment;

import app.news.BaseFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.like.LikeButton;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.net.exception.ApiException;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.StringIntPair;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.adapter.VideoListAdapter2;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

import event.FollowChangedEvent;
import event.MyVideoDeleteEvent;
import event.VideoUpdateEvent;

import app.recycler.ClickGuard;
import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.Video;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * @description 视频列表
 */
public class VideoListFragment extends BaseFragment implements b_2, d_2 {
    public static final String EXTRA_CID = "extra_cid";
    public static final String EXTRA_CNAME = "extra_cname";
    /**
     * Request types passed to loadVideos. A refresh cancels a running request while the others are
     * dropped; they also select the failure branch, and decide between appending (TYPE_LOAD_MORE)
     * and replacing the list.
     */
    public static final int TYPE_INIT = 0;
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOAD_MORE = 2;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private VideoListAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Preload threshold: a load-more may start once the last visible position plus this count
     * reaches the item count.
     */
    private final int preloadCount = 4;// 预加载的数量
    private LoadMoreAdapter stateLayout;

    /**
     * Handle of the latest request, null until the first load. The preload checks treat
     * isUnsubscribed() as meaning that no request is running.
     */
    private Subscription subscription; // 订阅关系
    private Handler handler = new Handler();
    /**
     * Set when the views are created and used only for the duration of the first successful
     * initial load; refreshes don't reset it.
     */
    private long loadStartTime;

    /**
     * Channel id from the arguments, 0 when absent. It labels analytics events and, for praise
     * updates, chooses between a full row rebind and an in-place like update.
     */
    private int cid;

    /**
     * Ids from every response since the last successful initial load or refresh; repeats are kept
     * once and empty ids are left out. VideoUpdateEvent is ignored for ids not in this set.
     */
    private Set<String> loadedIds = new HashSet<>();

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_list;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            cid = arguments.getInt(EXTRA_CID, 0);
        }
    }

    @Override
    protected void initViews(View view) {
        // Taken before any view setup, so the reported load duration includes that setup.
        loadStartTime = System.currentTimeMillis();
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.sr_video);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_video_list);

        layoutManager = new LinearLayoutManagerEx(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoListAdapter2();
        recyclerView.setAdapter(adapter);

        stateLayout = new LoadMoreAdapter(recyclerView);
        stateLayout.setEmptyText(getString(R.string.other_no_video));
        stateLayout.setEmptyIcon(R.drawable.ic_other_no_video);
        stateLayout.setLoadingIcon(R.drawable.bg_index_loading);
        stateLayout.setErrorClickListener(view1 -> {
            refreshLayout.l();//直接进行刷新
        });
        stateLayout.setState(LoadMoreAdapter.STATE_LOADING);// 默认显示loading

        MaterialHeader header = (MaterialHeader) view.findViewById(R.id.refresh_header);
        header.a(new int[]{Color.parseColor("#161822")});
        // readArguments must run before the first load so that the analytics from that load carry
        // the channel id.
        readArguments();

        loadVideos(TYPE_INIT);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {// 停止滚动
                    // 取得当前视频播放id
                    long id = PlayerManager.getInstance().getCurrentVideoId();
                    if(id != -1) {
                        // 判断当前视频是否在可见范围内,视频不显示时，进行释放
                        boolean canFindVideo = false;
                        // Scans the visible positions for the playing video's id and resets the
                        // player if none matches. The size check skips positions beyond the
                        // adapter's current list: for example, visible positions 3..5 with 4
                        // videos check only position 3.
                        int viewstart = layoutManager.findFirstVisibleItemPosition();
                        int viewend = layoutManager.findLastVisibleItemPosition();
                        List<Video> videos = adapter.getVideos();
                        int start = viewstart;
                        while(start <= viewend) {
                            if(start < videos.size()) {// videos 数量可能会变，需要进行越界判断
                                // Ids are held as strings and parsed to long for comparison with
                                // the player's id; empty ids are skipped.
                                if(!TextUtils.isEmpty(videos.get(start).id) && Long.parseLong(videos.get(start).id) == id) {
                                    // 还存在
                                    canFindVideo = true;
                                    break;
                                }
                            }
                            start++;
                        }
                        if(!canFindVideo) {
                            PlayerManager.getInstance().reset();
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy > 0) {
                    if(layoutManager == null) {
                        return;
                    }
                    int total = layoutManager.getItemCount(); // 条目总数
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition(); // 最后一个显示出来的position
                    // Example: with 12 items and position 8 last visible, 8 + 4 = 12 is not below
                    // 12, so a load-more may start; at position 7 this returns.
                    if(lastVisibleItemPosition + preloadCount < total) {
                        return;
                    }
                    // Loads only when an earlier request has finished and the refresh layout's k()
                    // is false.
                    if(subscription != null && subscription.isUnsubscribed() && !refreshLayout.k()) {
                        loadVideos(TYPE_LOAD_MORE);
                    }
                }
            }
        });

    }

    @Override
    public void a(l refreshLayout) {
        loadVideos(TYPE_LOAD_MORE);
    }

    @Override
    public void b(l refreshLayout) {
        loadVideos(TYPE_REFRESH);
        Analytics.INSTANCE.newEvent("select_channel")
                .addParam("action", "pull")
                .addParam("channel", String.valueOf(cid))
                .send();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(refreshLayout != null) {
            refreshLayout.a((d_2) this);
            refreshLayout.a((b_2) this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the shared player on pause only when it reports a current video, meaning any id
        // other than -1.
        long id = PlayerManager.getInstance().getCurrentVideoId();
        if(id != -1) {
            PlayerManager.getInstance().reset();
        }
    }

    /**
     * Public, unlike in ShortVideoFragment, so callers outside this class can also start a load;
     * the same single-request rule applies to them.
     */
    public void loadVideos(int type) {
        // A refresh cancels a running request; any other call made while one is running is dropped.
        if(subscription != null && !subscription.isUnsubscribed()) {
            if(type != TYPE_REFRESH) {
                return;
            }
            subscription.unsubscribe();
        }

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
                        // A refresh or initial-load failure calls s(false) and a load-more failure
                        // calls t(false). The error_net event below is sent for every failure,
                        // with the message, HTTP code and error code, even when the views were
                        // never bound.
                        if(refreshLayout != null) {
                            if(type == TYPE_REFRESH) {
                                refreshLayout.s(false);
                            }else {
                                if(type == TYPE_INIT) {// 首次加载数据，显示网络异常页面
                                    refreshLayout.s(false);
                                    stateLayout.setState(LoadMoreAdapter.STATE_ERROR);
                                    // Only the initial load reports a failed video_list_load;
                                    // refresh and load-more failures don't.
                                    Analytics.INSTANCE.newEvent("video_list_load")
                                            .addParam("channel", String.valueOf(cid))
                                            .addParam("result", "fail")
                                            .send();
                                } else {
                                    refreshLayout.t(false);
                                }
                            }
                        }
                        Analytics.INSTANCE.newEvent("error_net")
                                .addParam("desc", e.getMessage())
                                .addParam("method", "getVideoList")
                                .addParam("http_code", e.getHttpCode())
                                .addParam("error_code", e.getErrorCode())
                                .send();
                    }

                    public void onVideosLoaded(List<Video> videos) {
                        if(refreshLayout != null) {
                            if(type == TYPE_INIT) {
                                // Example: views created at 1000 ms and a first response at 2500
                                // ms report 1500 ms. Only TYPE_INIT successes report this.
                                long duration = System.currentTimeMillis() - loadStartTime;
                                Analytics.INSTANCE.newEvent("video_list_load")
                                        .addParam("channel", String.valueOf(cid))
                                        .addParam("result", "success")
                                        .addLongParamWithDuration("load_duration", duration)
                                        .send();
                            }

                            // Init and refresh start a new id set and reset the player because the
                            // list is about to be replaced; load-more keeps both.
                            if(type != TYPE_LOAD_MORE) {
                                loadedIds.clear();
                                // 如果不是加载更多，表明刷新了，释放当前播放
                                PlayerManager.getInstance().reset();
                            }

                            stateLayout.setState(LoadMoreAdapter.STATE_NORMAL);// 数据加载成功
                            // The adapter gets a fresh list rather than the response list, and ids
                            // are collected in the same pass.
                            List<Video> tmp = new ArrayList<>();

                            for(Video video : videos) {
                                tmp.add(video);
                                if(!TextUtils.isEmpty(video.id))
                                    loadedIds.add(video.id);
                            }

                            // Load-more calls h() and appends; init and refresh call g() and
                            // replace the list. An empty response still sets the normal state
                            // above.
                            if(type == TYPE_LOAD_MORE) {
                                refreshLayout.h();
                                adapter.addVideos(tmp);
                            }else {
                                refreshLayout.g();
                                adapter.setVideos(tmp);
                            }
                        }
                    }

                });
    }

    public void onTabReselected() {
        // Does nothing when ClickGuard.isFastClick() returns true. Otherwise it scrolls to the
        // top, calls the refresh layout's l() and logs action click_bottom.
        if(ClickGuard.isFastClick()) {
            return;
        }
        recyclerView.smoothScrollToPosition(0);
        refreshLayout.l();
        Analytics.INSTANCE.newEvent("select_channel")
                .addParam("action", "click_bottom")
                .addParam("channel", String.valueOf(cid))
                .send();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the handler; then any request
        // still held is cancelled.
        handler.removeCallbacksAndMessages(null);
        if(subscription != null) {
            subscription.unsubscribe();
        }
    }

    //关注状态变化时，更新列表中该用户的各项
    @Subscribe
    public void onEvent(FollowChangedEvent event) {
        // Every item whose user matches gets the new follow flag, and its follow icon is refreshed
        // in place. For the auto-play next video, only the data changes and no view is touched.
        if(adapter == null || event == null) {
            return;
        }
        if(TextUtils.isEmpty(event.userId)) {
            return;
        }
        List<Video> videos = adapter.getVideos();
        for(int i = 0; i < videos.size(); i++) {
            if(videos.get(i).user != null && event.userId.equals(videos.get(i).user.getUserId())) {
                videos.get(i).relationship.setFollowing(event.following);
                refreshItem(i, 2);
            }
            //自动播放的下一个
            if(videos.get(i).nextVideo != null && videos.get(i).nextVideo.user != null && videos.get(i).nextVideo != null && event
                    .userId.equals(videos.get(i).nextVideo.user.getUserId())) {
                videos.get(i).nextVideo.relationship.setFollowing(event.following);
            }
        }
    }

    //视频状态同步
    @Subscribe
    public void onEvent(VideoUpdateEvent event) {
        if(adapter == null) {
            return;
        }
        if(event.video == null) {
            return;
        }
        if(TextUtils.isEmpty(event.video.id)) {
            return;
        }
        List<Video> videos = adapter.getVideos();

        // 只对当前列表加载过的数据进行操作
        if(!loadedIds.contains(event.video.id)) {
            return;
        }

        // Type 1 (favorite) changes data only, with no view refresh; type 3 copies the comment
        // count and rebinds the row; type 2 copies the praise count and flag. Other types do
        // nothing. Every matching row is changed, not just the first.
        if(event.type == 1) { //收藏
            for(int i = 0; i < videos.size(); i++) {
                if(event.video.id.equals(videos.get(i).id)) {
                    videos.get(i).relationship.setIsVideoFavorite(event.video.relationship.isVideoFavorite());
                }
            }
        }else if(event.type == 3) {//回复数量
            for(int i = 0; i < videos.size(); i++) {
                if(event.video.id.equals(videos.get(i).id)) {
                    videos.get(i).commentCount = event.video.commentCount;
                    adapter.notifyItemChanged(i);
                }
            }
        }else if(event.type == 2) {//点赞
            for(int i = 0; i < videos.size(); i++) {
                if(event.video.id.equals(videos.get(i).id)) {
                    videos.get(i).praiseCount = event.video.praiseCount;
                    videos.get(i).relationship.setIsVideoPraise(event.video.relationship.isVideoPraise());
                    // Rebinds the whole row when the event video's cid differs from a non-zero
                    // list cid; otherwise only the like button is set in place. For example, cid 5
                    // with event cid 7 rebinds, while a list cid of 0 always goes to refreshItem.
                    if(event.video.cid != cid && cid != 0) {
                        adapter.notifyItemChanged(i);
                    }else {
                        refreshItem(i, 1);//1表示赞的动画图标
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(MyVideoDeleteEvent event) {
        // Removes by id only for the DELETE_MY_VIDEO action; other actions are ignored.
        if(event.action.equals("DELETE_MY_VIDEO")) {
            adapter.removeVideoById(event.video.id);
        }
    }

    //更新某一项
    public void refreshItem(int position, int type) {
        // findViewByPosition returns null for rows that are not laid out. Those rows are skipped
        // here and rely on the data the caller has already updated.
        View view = layoutManager.findViewByPosition(position);
        if(view == null) {
            return;
        }

        // Type 1 sets the like button from the praise flag, and type 2 sets the follow icon's
        // selected state from the following flag; any other type changes nothing.
        if(type == 1) {//更新视频赞
            LikeButton likeButton = (LikeButton) view.findViewById(R.id.tvUpCount);
            if(likeButton != null) {
                likeButton.setLiked(adapter.getVideos().get(position).relationship.isVideoPraise());
            }
        }else if(type == 2) { // 更新用户的关注状态
            ImageView imageView = (ImageView) view.findViewById(R.id.ivFocus);
            if(imageView == null) {
                return;
            }
            imageView.setSelected(adapter.getVideos().get(position).relationship.isFollowing());
        }
    }

    // 从列表中移除对应视频，必要时加载更多
    @Subscribe
    public void onEvent(StringIntPair pair) {
        // Handles every count except 3, which ShortVideoFragment takes, and removes by id; a
        // non-empty name is required.
        if(pair.count == 3) {
            return;
        }
        if(TextUtils.isEmpty(pair.name)) {
            return;
        }
        adapter.removeVideoById(pair.name);
        if(layoutManager == null) {
            return;
        }
        // After the removal, the scroll preload rule applies: the last visible position plus
        // preloadCount must reach the remaining item count before another page is requested.
        int total = layoutManager.getItemCount(); // 条目总数
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition(); // 最后一个显示出来的position
        if(lastVisibleItemPosition + preloadCount < total) {
            return;
        }
        if(subscription != null && subscription.isUnsubscribed() && !refreshLayout.k()) {
            loadVideos(TYPE_LOAD_MORE);
        }
    }
}
