/*
 * Shows short videos as a full-screen vertical pager with one video per page, using a single
 * player that is passed from page to page as the snapped page changes. Three static starters fill
 * the Intent with either a video id or a ready list plus a start position. getDataCount reads
 * those extras, and refreshData picks the data source: the given list, one video fetched by id, or
 * a generic list fetch. Paging to within PREFETCH_COUNT items of the end calls loadMoreVideos, and
 * isLoadingMore guards it. After each data change, checkVisibleItem waits 500 ms and binds the
 * player to whichever page has settled on screen. In initView the views and handler must be set up
 * before the player, the player before the RecyclerView, and data is loaded last.
 */
package com.cynefen.shortvideo.feed.shortvideo;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.news.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.x;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.util.PlaybackCallback;
import com.cynefen.shortvideo.event.StringIntPair;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;
import com.cynefen.shortvideo.pbf.shortvideo.listener.PageChangeListener;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.widget.VideoMoreDialog;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;

import event.FollowChangedEvent;
import event.VideoLoadingEvent;
import event.VideoUpdateEvent;
import event.VideoUpdateEvent2;

import app.media.ServiceHolder;

import java.util.ArrayList;
import java.util.List;

import model.Video;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

/**
 * 详情页
 */
@Route(path = "/video/ShortVideoDetailActivity")
public class ShortVideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by the static starters and read back in getDataCount.
     */
    private static final String KEY_LIST_DATA = "key_list_data";
    private static final String KEY_POS = "key_pos";
    private static final String KEY_VID = "key_vid";
    private static final String KEY_VIDEO_STATE = "video_state";
    private static final String KEY_CAN_SCROLL = "key_can_scroll";

    /**
     * The same transition name is set on the launching view and on contentLayout, so the cover
     * image is the shared element that animates between the two screens.
     */
    private static final String TRANSITION_NAME = "cover";
    /**
     * Used three ways: as the layout manager's initial prefetch count, as the number of remaining
     * pages that triggers load-more (10 videos with position 6 selected gives 10 - 6 = 4 <= 4, so
     * more are loaded), and as the list size at or below which refreshData loads more at once.
     */
    private static final int PREFETCH_COUNT = 4;

    private ImageView backButton;
    private ImageView moreButton;
    private RecyclerView recyclerView;
    private RelativeLayout contentLayout;
    private TextView errorText;
    private ProgressBar bufferingBar;

    private VideoListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The video at startPosition when launched with a list, and null when launched by id; compared
     * by id with currentVideo to set isSameAsInitial.
     */
    private Video initialVideo;
    private ArrayList<Video> videoList;
    /**
     * Video of the page that is currently bound; the more dialog and the EventBus handlers read
     * it.
     */
    private Video currentVideo;
    private int startPosition;
    private String startVideoId;
    private boolean canScroll;
    /**
     * True while a loadMoreVideos request is in flight. It is cleared on that request's success or
     * failure, or when loadVideoList or loadSingleVideo cancels the request.
     */
    private boolean isLoadingMore;
    /**
     * Mirrors onResume and onPause, and is passed to bindPlayer whenever a page is selected.
     */
    private boolean isResumed;
    /**
     * True only while the bound page shows the launch video; onBackPressed then uses the default
     * back handling instead of a plain finish.
     */
    private boolean isSameAsInitial;
    private View emptyView;
    /**
     * Holds only the load-more request, so a fresh full load can cancel it.
     */
    private Subscription subscription;
    private x player;
    private ShortVideoDetailView detailView;
    /**
     * Main-looper handler created in clearComments; it runs the delayed visibility check and is
     * emptied in onDestroy.
     */
    private Handler handler;
    /**
     * Defaults to 1 when the extra is absent; the values -1 and 0 hide the more button.
     */
    private int videoState = 1;

    private SwipeRefreshLayout refreshLayout;
    private View errorView;

    /**
     * No transition. canScroll decides whether more videos can be paged in after the one that is
     * fetched by id.
     */
    public static void startVideoById(Context context, String vid, boolean canScroll) {
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putExtra(KEY_VID, vid);
        intent.putExtra(KEY_CAN_SCROLL, canScroll);
        context.startActivity(intent);
    }

    /**
     * target must sit in an Activity context, because on Lollipop and above its context is cast to
     * Activity. A null target starts nothing.
     */
    public static void startVideoWithTransition(View target, String videoId, int videoState, boolean canScroll) {
        if (target == null) {
            return;
        }
        ViewCompat.setTransitionName(target, TRANSITION_NAME);
        Context context = target.getContext();
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putExtra(KEY_VID, videoId);
        intent.putExtra(KEY_VIDEO_STATE, videoState);
        intent.putExtra(KEY_CAN_SCROLL, canScroll);
        // overridePendingTransition(0, 0) drops the default window animation, so only the shared
        // cover animates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //target封面动画
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    (Activity) context, target, TRANSITION_NAME);
            context.startActivity(intent, options.toBundle());
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * videoList must not be null, since it is copied into an ArrayList for the parcelable extra;
     * paging is always enabled for list launches.
     */
    public static void startVideoList(View target, List<Video> videoList, int startPosition) {
        if (target == null) {
            return;
        }
        ViewCompat.setTransitionName(target, TRANSITION_NAME);
        Context context = target.getContext();
        Intent intent = new Intent(context, ShortVideoDetailActivity.class);
        intent.putParcelableArrayListExtra(KEY_LIST_DATA, new ArrayList<>(videoList));
        intent.putExtra(KEY_POS, startPosition);
        intent.putExtra(KEY_CAN_SCROLL, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    (Activity) context, target, TRANSITION_NAME);
            context.startActivity(intent, options.toBundle());
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_fala_short_video;
    }

    @Override
    protected void initView() {
        // Makes the status bar transparent and lays content out under it, so the video fills the
        // full height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //状态栏
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.TRANSPARENT);
        }

        //获取传进来
        getDataCount();
        //初始化控件
        clearComments();
        //初始化播放器
        initPlayer();
        //初始化视频页
        initRecyclerView();
        //刷新
        refreshData();

        postponeTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the enter transition that postponeTransition held back during initView.
        ActivityCompat.startPostponedEnterTransition(this);
    }

    /**
     * Clearing isResumed means a page selected while paused is bound with that flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.a(false);
        }
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.a(true);
        }
        isResumed = true;
    }

    /**
     * The page releases the player before the player itself is torn down. Removing handler
     * callbacks stops a pending checkVisibleItem runnable from running against released state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailView != null) {
            detailView.releasePlayer(player);
            detailView.releaseCommentDialog();
            detailView = null;
        }
        if (player != null) {
            player.h();
            player.i();
            player = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //===========================================================
    // Event methods
    //===========================================================

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.img_more) {
            // With no bound video there is nothing to act on, so the more button does nothing.
            if (currentVideo == null) {
                return;
            }
            // The dialog's callback forwards its boolean to the bound page's setPraise.
            VideoMoreDialog dialog = new VideoMoreDialog(this, currentVideo, "share_type_short_video", 3);
            dialog.setListener(new PlaybackCallback() {
                @Override
                public void onPlayingChanged(boolean playing) {
                    if (detailView != null) {
                        detailView.setPraise(playing);
                    }
                }
            });
            // If the author's id is non-empty and the user service reports them blocked, the
            // dialog hides its follow and report options.
            if (currentVideo.user != null && !TextUtils.isEmpty(currentVideo.user.getUserId())
                    && ServiceHolder.INSTANCE.getUserService().isBlocked(currentVideo.user.getUserId())) {
                dialog.hideFollowAndReport();
            }
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (isSameAsInitial) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Subscribe
    public void onEvent(StringIntPair event) {
        if (event != null) {
            if (player != null) {
                player.h();
            }
            adapter.removeVideo(event.name);
            if (CollectionUtils.isEmpty(adapter.getVideos())) {
                onBackPressed();
            } else {
                checkVisibleItem();
            }
        }
    }

    //===========================================================
    // Data methods
    //===========================================================

    private void getDataCount() {
        // canScroll defaults to true. If startPosition is out of range (a list of 3 with position
        // 5), currentVideo and initialVideo stay null, yet refreshData still scrolls to that
        // position.
        if (getIntent() != null) {
            canScroll = getIntent().getBooleanExtra(KEY_CAN_SCROLL, true);
            videoList = getIntent().getParcelableArrayListExtra(KEY_LIST_DATA);
            startPosition = getIntent().getIntExtra(KEY_POS, 0);
            if (!CollectionUtils.isEmpty(videoList)) {
                if (startPosition < videoList.size()) {
                    currentVideo = videoList.get(startPosition);
                    initialVideo = videoList.get(startPosition);
                }
            }
            // Used only when no list was passed in.
            startVideoId = getIntent().getStringExtra(KEY_VID);
            if (getIntent().hasExtra(KEY_VIDEO_STATE)) {
                videoState = getIntent().getIntExtra(KEY_VIDEO_STATE, 1);
            }
        }
    }

    /**
     * Finds the views and wires their listeners. Clicking the error text hides the error, restores
     * the more button according to videoState, shows the spinner only when pull-to-refresh is
     * enabled, and reloads.
     */
    private void clearComments() {
        errorView = findViewById(R.id.rlError);
        errorText = (TextView) findViewById(R.id.tvError);
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortVideoDetailActivity.this.errorView.setVisibility(View.GONE);
                moreButton.setVisibility(-1 != videoState && videoState != 0 ? View.VISIBLE : View.GONE);
                if (canScroll) {
                    refreshLayout.setRefreshing(true);
                }
                refreshData();
            }
        });
        isLoadingMore = false;
        handler = new Handler(getMainLooper());
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.img_more);
        moreButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recy_video);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        ViewCompat.setTransitionName(contentLayout, TRANSITION_NAME);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The refresh indicator travels from 15 dp to 15 + 64 dp from the top; at density 2 that
        // is 30 px to 158 px.
        int offset = DisplayUtils.dpToPx(15.0F);
        int end = DisplayUtils.dpToPx(64.0F) + offset;
        refreshLayout.setProgressViewOffset(false, offset, end);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Pull-to-refresh is allowed only when paging is allowed.
        refreshLayout.setEnabled(canScroll);
        if (-1 != videoState && videoState != 0) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        bufferingBar = (ProgressBar) findViewById(R.id.buffering_pb);
    }

    //===========================================================
    // UI methods
    //===========================================================

    private void initPlayer() {
        // Created once for the whole screen; each page borrows it through bindPlayer and returns
        // it through releasePlayer.
        player = h_2.a(this, new com.google.android.exoplayer2.f.c_2());
        player.a(true);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_video);
        adapter = new VideoListAdapter(this, false);
        adapter.setNoMore(true);
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //按照view（item）滑动
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // Snaps each fling to exactly one full page.
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(PREFETCH_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        // No off-screen views are cached, so pages scrolled away go straight to the recycled pool.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.swapAdapter(adapter, false);
        recyclerView.addOnScrollListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position, View view) {
                // Checked on every page change, before the page is bound; loadMoreVideos ignores
                // repeat calls while a request is running.
                if (canScroll &&
                        (adapter.getVideos().size() - position <= PREFETCH_COUNT)) {
                    loadMoreVideos();
                }
                onVideoPageSelected(position, view);
            }
        });
    }

    /**
     * The old page releases the player and its comment dialog before the new page binds. If view
     * is not a ShortVideoDetailView (for example null), currentVideo is left unchanged.
     */
    private void onVideoPageSelected(int position, View view) {
        if (detailView != null) {
            detailView.releasePlayer(player);
            detailView.releaseCommentDialog();
        }
        if (view instanceof ShortVideoDetailView) {
            this.detailView = (ShortVideoDetailView) view;
            detailView.bindPlayer(player, isResumed);
            currentVideo = detailView.getVideo();
        }
        // Compared by id rather than by reference. Launches by id have no initialVideo, so this is
        // always false for them.
        isSameAsInitial = currentVideo != null && initialVideo != null &&
                initialVideo.id.equals(currentVideo.id);
        setEmptyState(position);
    }

    //预加载下一个视频封面
    private void setEmptyState(int position) {
        int next = position + 1;
        if (next < adapter.getVideos().size() && next >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            Glide.with((Activity) this)
                    .load(adapter.getVideos().get(next).thumb)
                    .preload();
        }
    }

    //===========================================================
    // Internal methods
    //===========================================================

    private void refreshData() {
        // With no given list, it fetches the video for startVideoId if one is set, otherwise a
        // general list. A given list is shown at startPosition; a list of 3 is 3 <= 4 long, so
        // more are requested at once.
        if (CollectionUtils.isEmpty(videoList)) {
            if (TextUtils.isEmpty(startVideoId)) {
                loadVideoList();
            } else {
                loadSingleVideo();
            }
        } else {
            adapter.replaceVideos(videoList);
            recyclerView.scrollToPosition(startPosition);
            if (videoList.size() <= PREFETCH_COUNT) {
                loadMoreVideos();
            }
            checkVisibleItem();
        }
    }

    private void postponeTransition() {
        ActivityCompat.postponeEnterTransition(ShortVideoDetailActivity.this);
    }

    /**
     * Cancels a pending load-more and clears its flag so a later page can request again. The
     * subscription for this load is not kept.
     */
    private void loadVideoList() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            isLoadingMore = false;
        }
        VideoRepository.getService()
                .getVideos()
                .compose(RxTransformers.<List<Video>>defaultSchedulers())
                .compose(RxTransformers.<List<Video>>errorsToAppException())
                .compose(RxTransformers.<List<Video>>bindLifecycle(this))
                .subscribe(new ApiObserver<List<Video>>() {
                    @Override
                    public void onNext(List<Video> result) {
                        onVideosLoaded(result);
                    }

                    @Override
                    public void onFailure(ApiException ae) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ae);
                        // The error view is shown only when nothing is displayed yet; a failed
                        // reload over existing videos keeps them on screen.
                        if (adapter.getVideos() != null && adapter.getVideos().size() == 0) {
                            ShortVideoDetailActivity.this.errorView.setVisibility(View.VISIBLE);
                            moreButton.setVisibility(View.GONE);
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                    }

                    public void onVideosLoaded(List<Video> data) {
                        errorView.setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        adapter.replaceVideos(data);
                        checkVisibleItem();
                    }
                });
    }

    /**
     * Allows one request at a time. Results are appended rather than replacing the list, and the
     * flag clears on either outcome.
     */
    private void loadMoreVideos() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        subscription = VideoRepository.getService()
                .getVideos()
                .compose(RxTransformers.<List<Video>>defaultSchedulers())
                .compose(RxTransformers.<List<Video>>errorsToAppException())
                .compose(RxTransformers.<List<Video>>bindLifecycle(this))
                .subscribe(new ApiObserver<List<Video>>() {
                    @Override
                    public void onNext(List<Video> result) {
                        onVideosLoaded(result);
                    }

                    @Override
                    public void onFailure(ApiException ae) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ae);
                        isLoadingMore = false;
                    }

                    public void onVideosLoaded(List<Video> data) {
                        adapter.addVideos(data);
                        isLoadingMore = false;
                    }
                });
    }

    /**
     * The fetched video is wrapped in a one-item list. If paging is allowed, more videos are
     * requested right after it. A failure always shows the error view.
     */
    private void loadSingleVideo() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            isLoadingMore = false;
        }
        VideoRepository.getService()
                .getVideo(startVideoId)
                .compose(RxTransformers.<Video>defaultSchedulers())
                .compose(RxTransformers.<Video>errorsToAppException())
                .compose(RxTransformers.<Video>bindLifecycle(this))
                .subscribe(new ApiObserver<Video>() {
                    @Override
                    public void onNext(Video result) {
                        onVideoLoaded(result);
                    }

                    @Override
                    public void onFailure(ApiException ae) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ae);
                        ShortVideoDetailActivity.this.errorView.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    public void onVideoLoaded(Video data) {
                        errorView.setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        List<Video> videos = new ArrayList<>();
                        videos.add(data);
                        adapter.replaceVideos(videos);
                        if (canScroll) {
                            loadMoreVideos();
                        }
                        checkVisibleItem();
                    }
                });
    }

    /**
     * The 500 ms delay lets layout and snapping settle. Binding happens only when the first and
     * last visible positions match, meaning one page fills the screen. With an empty list both
     * positions are RecyclerView.NO_POSITION (-1), so the view is null and the current page is
     * only released.
     */
    private void checkVisibleItem() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int startPosition = layoutManager.findFirstVisibleItemPosition();
                int endPosition = layoutManager.findLastVisibleItemPosition();
                if (startPosition == endPosition) {
                    View view = layoutManager.findViewByPosition(startPosition);
                    onVideoPageSelected(startPosition, view);
                }
            }
        }, 500);
    }

    //===========================================================
    // EventBus methods
    //===========================================================

    @Subscribe
    public void onLoadingEvent(VideoLoadingEvent event) {
        // Events for other videos are ignored, so a page that has been swapped out cannot show the
        // buffering bar.
        if (currentVideo != null && event != null && !TextUtils.isEmpty(currentVideo.id) && currentVideo.id.equals(event.getVideoId())) {
            if (bufferingBar != null) {
                bufferingBar.setVisibility(event.isLoading() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Subscribe
    public void onVideoEvent(VideoUpdateEvent2 event) {
        // Increments the share count only when the event's id matches the bound video.
        if (detailView != null && currentVideo != null && event != null
                && !TextUtils.isEmpty(currentVideo.id)
                && currentVideo.id.equals(event.getVideoId())) {
            detailView.addShareCount();
        }
    }

    @Subscribe
    public void onFollowChanged(FollowChangedEvent event) {
        // Forwarded to the bound page, which decides what the change means for it.
        if (event != null && detailView != null) {
            detailView.onFollowChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeStateEvent(VideoUpdateEvent event) {
        // Acts only on type 2 events that carry a video with a relationship, and applies to the
        // bound page without comparing ids.
        if (event.type == 2) {
            if ((null != event.video) && (null != event.video.relationship) && (null != detailView)) {
                detailView.setLikeState(event.video);
            }
        }
    }

    @Override
    public String getSource() {
        return "shortvideo_detail";
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }
}
