/*
 * Shows a vertically paging list of short videos that snaps to one item per page and hands a
 * single shared player to whichever item view settles on screen. Videos come from VideoRepository.
 * loadVideos replaces the whole list on start, on pull-to-refresh, on a tap of the error text and
 * from refresh(). loadMoreVideos appends a batch once the user nears the end. Each page change
 * releases the player from the previous ShortVideoDetailView, binds it to the new one, records
 * currentVideo and preloads the next thumbnail through Glide. EventBus events matched to the
 * current video update buffering, share counts, follows and likes, and the guide overlays are
 * remembered through PrefUtils.
 */
package com.cynefen.shortvideo.feed.shortvideo;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.news.BaseFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.x;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.util.PlaybackCallback;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.event.StringIntPair;
import com.cynefen.shortvideo.event.LoadingDoneEvent;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;
import com.cynefen.shortvideo.pbf.shortvideo.listener.PageChangeListener;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.widget.VideoMoreDialog;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;

import event.FollowChangedEvent;
import event.LoginEvent;
import event.VideoLoadingEvent;
import event.VideoSharedEvent;
import event.VideoUpdateEvent;

import app.media.ServiceHolder;

import java.util.List;

import model.StoroKey;
import model.Video;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class ShortVideoNewsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Distance from the end of the list at which another batch is requested, also used as the
     * initial prefetch count. Example: with 10 videos, landing on position 7 gives 10 - 7 = 3,
     * which calls loadMoreVideos.
     */
    private static final int PREFETCH_ITEM_COUNT = 3;

    /**
     * Set after the first successful full load, so LoadingDoneEvent is posted by the first load
     * only and not by later refreshes.
     */
    private boolean dataLoaded = false;
    /**
     * Video of the last bound page; null until a page is selected, and the event handlers return
     * early while it is null.
     */
    private Video currentVideo;
    private View errorView;
    private TextView errorText;
    private ImageView moreView;
    /**
     * True between onResume and onPause; passed to bindPlayer so the view knows whether the page
     * is in the foreground when it gets the player.
     */
    private boolean isPageResumed;

    private View rootView;
    /**
     * One player instance for the whole list; onPageSelected moves it from view to view instead of
     * creating one per item.
     */
    private x player;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RelativeLayout contentLayout;

    private Handler handler;
    /**
     * Keeps loadMoreVideos to one request in flight; cleared on success, on failure, and when
     * loadVideos cancels a pending append.
     */
    private boolean loadingMore;
    /**
     * Holds the append request from loadMoreVideos, so loadVideos can cancel it before replacing
     * the list and onDestroy can unsubscribe it.
     */
    private Subscription loadSubscription;
    /**
     * Previous page position, compared with the new one to log swipe direction; reset to 0
     * whenever the list is replaced.
     */
    private int lastPosition = 0;

    /**
     * Item view that was last given the player; each page change releases it before binding
     * another.
     */
    private ShortVideoDetailView detailView;
    /**
     * Filled from player.c() in onPause and passed back through player.a() in onResume; starts
     * true.
     */
    private boolean playWhenReady = true;

    // 上下滑动
    private boolean slidingGuideShown = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_vlog_main_video;
    }

    @Override
    protected void initViews(View view) {
        rootView = view;
        bindViews();

        initPlayer();
        initRecyclerView();
        restoreGuideState();
        loadVideos();
    }

    /**
     * Looks up a child of the layout given to initViews; rootView is null after onDestroy, so a
     * call then throws a NullPointerException.
     */
    public final <T extends View> T findView(@IdRes int res) {
        return rootView.findViewById(res);
    }

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar bufferingBar;

    private void bindViews() {
        // build UI
        errorView = findView(R.id.rlError);
        errorText = findView(R.id.tvError);
        // Tapping the error text retries a full load, showing the spinner and refresh indicator
        // and bringing back the more button that onFailure hid.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bufferingBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                loadVideos();
            }
        });

        loadingMore = false;
        // Runs checkVisibleItem's delayed task on the main thread; onDestroy clears its pending
        // callbacks.
        handler = new Handler(activity.getMainLooper());
        moreView = findView(R.id.img_more);
        moreView.setOnClickListener(this);
        recyclerView = findView(R.id.recy_video);
        contentLayout = findView(R.id.rl_content);
        refreshLayout = findView(R.id.swipeRefreshLayout);

        // The refresh indicator starts 15dp down and travels to 15dp + 64dp; at density 2.0 that
        // is 30px to 158px.
        int offsetStart = DisplayUtils.dpToPx(15.0F);
        int offsetEnd = DisplayUtils.dpToPx(64.0F) + offsetStart;
        refreshLayout.setProgressViewOffset(false, offsetStart, offsetEnd);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }
        });

        bufferingBar = findView(R.id.buffering_pb);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            // The value of player.c() is saved before player.a(false) is called, and onResume
            // passes that saved value back.
            playWhenReady = player.c();
            player.a(false);
        }

        isPageResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // restore the play state saved in onPause
        if (player != null) {
            player.a(playWhenReady);
        }

        isPageResumed = true;
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    /**
     * Empty body; calling it changes nothing.
     */
    public void reset() {

    }

    /**
     * Replaces the list with a new batch, as a pull on the list does.
     */
    public void refresh() {
        refreshLayout.setRefreshing(true);
        loadVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown order: the current view lets go of the player, then the player's own calls run
        // and it is dropped, then pending handler tasks and the append subscription are cancelled,
        // so no delayed checkVisibleItem runs after this point.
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

        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        rootView = null;
    }

    /**
     * 弹出框点击事件
     *
     */
    @Override
    public void onClick(View view) {
        // The dialog's callback acts on whichever detailView is current when it fires:
        // onPlayingChanged goes to setPraise, onProgressChanged to animateFollow(true, isForward).
        if (view.getId() == R.id.img_more) {

            if (currentVideo == null && activity != null) {
                return;
            }

            VideoMoreDialog dialog = new VideoMoreDialog(activity, currentVideo, "share_type_short_video", 3);
            dialog.setListener(new PlaybackCallback() {
                @Override
                public void onPlayingChanged(boolean isPlaying) {
                    if (detailView != null) {

                        detailView.setPraise(isPlaying);
                    }
                }

                @Override
                public void onProgressChanged(boolean isForward, long currentPosition) {
                    if (detailView != null) {
                        detailView.animateFollow(true, isForward);
                    }
                }

            });

            // The follow and report options are hidden only when the author has a non-empty id
            // that the user service reports as blocked.
            if (currentVideo.user != null
                    && !TextUtils.isEmpty(currentVideo.user.getUserId())
                    && ServiceHolder.INSTANCE.getUserService().isBlocked(currentVideo.user.getUserId())) {

                dialog.hideFollowAndReport();
            }
            dialog.show();
        }

    }

    @Override
    public boolean interceptBack() {
        // The player is released from the current item before the base class decides whether the
        // back press is handled.
        if (null != detailView) {
            detailView.releasePlayer(player);
        }
        return super.interceptBack();
    }

    @Subscribe
    public void onEvent(StringIntPair item) {
        // player.h() runs before item.name is passed to adapter.removeVideo; an empty list then
        // goes back through interceptBack, otherwise checkVisibleItem rebinds once the list
        // settles.
        if (item != null) {
            if (player != null) {
                player.h();
            }

            adapter.removeVideo(item.name);

            // leave the page once no video is left
            if (CollectionUtils.isEmpty(adapter.getVideos())) {
                interceptBack();
            } else {
                checkVisibleItem();
            }
        }
    }

    private void initPlayer() {
        com.google.android.exoplayer2.f.c_2 trackSelector = new com.google.android.exoplayer2.f.c_2();
        // player.a(true) here matches the first call onResume makes, since playWhenReady also
        // starts true.
        player = h_2.a(activity, trackSelector);
        player.a(true);
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.recy_video);
        adapter = new VideoListAdapter(activity, true);

        LinearLayoutManager pagerLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);

        // PagerSnapHelper stops each fling on one whole item, so the vertical list behaves as a
        // pager and PageChangeListener reports one page at a time.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // Prefetch prepares up to PREFETCH_ITEM_COUNT items ahead, while a view cache size of 0
        // sends scrolled-off item views straight to the recycled pool.
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(PREFETCH_ITEM_COUNT);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.swapAdapter(adapter, false);
        recyclerView.addOnScrollListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position, View view) {

                // The first page change counts as having learned to swipe, so it is saved and
                // showDoubleLikeGuide skips the swipe guide.
                if (!slidingGuideShown) {
                    PrefUtils.putBoolean(StoroKey.GuideKey.videoSlidingGuide, true);
                    slidingGuideShown = true;
                }

                // For 20 videos, positions 17, 18 and 19 each qualify; loadingMore stops the
                // repeated calls from starting more than one request.
                if (adapter.getVideos().size() - position <= PREFETCH_ITEM_COUNT) {

                    // load more when almost the end
                    loadMoreVideos();
                }

                ShortVideoNewsFragment.this.onPageSelected(position, view);

                // A smaller position means a swipe back to an earlier item, logged as up; an equal
                // or larger position is logged as down.
                if (lastPosition > position) {

                    Analytics.INSTANCE.newEvent("switch_video").addParam("direction","up").send();
                } else {
                    Analytics.INSTANCE.newEvent("switch_video").addParam("direction","down").send();
                }

                lastPosition = position;
            }
        });
    }

    private void onPageSelected(int position, View view) {
        // The old view releases the player before the new one binds it. A view that is not a
        // ShortVideoDetailView leaves detailView and currentVideo unchanged, but the next
        // thumbnail is still preloaded.
        if (detailView != null) {
            detailView.releasePlayer(player);
            detailView.releaseCommentDialog();
        }

        if (view instanceof ShortVideoDetailView) {
            detailView = (ShortVideoDetailView) view;
            currentVideo = detailView.getVideo();
            detailView.bindPlayer(player, isPageResumed);
            detailView.refreshPraise();
        }

        preloadNext(position);
    }

    private void preloadNext(int position) {
        // Only the next item's thumbnail goes into Glide's cache. The last position has no next
        // item, and a destroyed activity is skipped; isDestroyed exists only from API 17, hence
        // the version check.
        int nextPosition = position + 1;
        if (nextPosition >= adapter.getVideos().size() || nextPosition < 0) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return;
        }

        Video nextVideo = adapter.getVideos().get(nextPosition);
        Glide.with(this).load(nextVideo.thumb).preload();
    }

    private void loadVideos() {

        // Cancelling a pending append stops an older batch from landing on the fresh list, and
        // clearing loadingMore lets appending start again.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
            loadingMore = false;
        }

        // Results arrive through the default schedulers, errors reach onFailure as ApiException,
        // and the stream ends when the fragment is destroyed.
        VideoRepository.getService()
                .getVideos()
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new ApiObserver() {

                    @Override
                    public void onNext(Object value) {
                        onVideosLoaded((List) value);
                    }

                    @Override
                    public void onFailure(ApiException error) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(error);

                        // The error view replaces the list only when nothing is loaded; with
                        // videos already shown, a failed refresh just stops the refresh indicator.
                        if (null != adapter.getVideos() && adapter.getVideos().size() == 0) {
                            bufferingBar.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                            moreView.setVisibility(View.GONE);
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    public void onVideosLoaded(List<Video> videos) {
                        // The new list starts at the top, so the next swipe's direction is
                        // measured from position 0.
                        lastPosition = 0;
                        errorView.setVisibility(View.GONE);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        adapter.replaceVideos(videos);
                        if (!dataLoaded) {
                            EventBus.getDefault().post(new LoadingDoneEvent());
                        }
                        dataLoaded = true;
                        // Binds the player to the page on screen once checkVisibleItem's delay has
                        // passed.
                        checkVisibleItem();
                    }
                });
    }

    private void loadMoreVideos() {
        if (loadingMore) {
            return;
        }

        loadingMore = true;
        // Same request as loadVideos, but the batch is appended with addVideos instead of
        // replacing the list.
        loadSubscription = VideoRepository.getService()
                .getVideos()
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new ApiObserver() {

                    @Override
                    public void onNext(Object value) {
                        onMoreVideosLoaded((List) value);
                    }

                    @Override
                    public void onFailure(ApiException error) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(error);
                        loadingMore = false;
                    }

                    public void onMoreVideosLoaded(List<Video> videos) {
                        adapter.addVideos(videos);
                        loadingMore = false;
                    }
                });
    }

    // binds the player to the item once scrolling has settled on a single page
    private void checkVisibleItem() {

        // After 500 ms the player is bound only if one item fills the view: settled on item 4
        // gives first = last = 4, while items 4 and 5 both showing bind nothing. An empty list
        // gives -1 for both, and preloadNext(-1) then returns because 0 >= size 0.
        handler.postDelayed(new Runnable() {
            public void run() {
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                if (firstPos == lastPos) {
                    onPageSelected(firstPos, layoutManager.findViewByPosition(firstPos));
                }
            }
        }, 500);
    }

    @Subscribe
    public void onVideoLoading(VideoLoadingEvent event) {
        // The buffering bar follows only events whose id matches the current video; empty ids and
        // other videos are ignored.
        if (null == currentVideo || null == event) {
            return;
        }

        if (TextUtils.isEmpty(currentVideo.id) || !currentVideo.id.equals(event.getVideoId()))  {
            return;
        }

        if (null != bufferingBar) {
            bufferingBar.setVisibility(event.isLoading() ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoShared(VideoSharedEvent event) {
        // The share count rises only for an event whose id matches the video on screen.
        if (null == detailView || null == currentVideo || null == event){
            return;
        }

        if (TextUtils.isEmpty(currentVideo.id) || !currentVideo.id.equals(event.getVideoId())){
            return;
        }

        detailView.addShareCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowChangedEvent event) {
        // Forwarded to the current view without any id check, leaving that view to decide what the
        // change means for it.
        if (event == null || detailView == null) {
            return;
        }
        detailView.onFollowChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpdate(VideoUpdateEvent e) {
        // Only type 2 updates that carry a relationship are applied, both to the visible view and
        // to the adapter's copy, so the item shows the new state when it is bound again.
        if (e.type == 2 && e.video != null && e.video.relationship != null) {
            if (detailView != null) {
                detailView.setLikeState(e.video);
            }
            adapter.updateVideo(e.video);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent e) {
        // Logging in is what starts the guide chain.
        showDoubleLikeGuide();
    }

    private void restoreGuideState() {
        slidingGuideShown = PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.videoSlidingGuide, false);
    }

    // 双击点赞提醒
    private void showDoubleLikeGuide() {
        // The double-like guide is shown once, remembered in PrefUtils. Tapping it stops the
        // animation and removes the overlay, then shows the swipe guide if that is still unseen;
        // if the double-like guide was already seen, the swipe guide check runs at once.
        boolean doubleLikeGuideShown = PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.videoDoubleLikeGuide, false);
        if (!doubleLikeGuideShown) {
            PrefUtils.putBoolean(StoroKey.GuideKey.videoDoubleLikeGuide, true);

            ViewStub viewStub = findView(R.id.viewstub_guide_double_like);
            final View guideView = viewStub.inflate();
            final LottieAnimationView animation = guideView.findViewById(R.id.tip_animation);
            animation.setImageAssetsFolder("images");
            animation.setAnimation("small_video_detail_doublelikes.json");
            animation.loop(true);
            animation.playAnimation();
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animation.cancelAnimation();

                    ViewParent parent = guideView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(guideView);
                    }

                    if (!slidingGuideShown) {
                        showSlidingGuide();
                    }
                }
            });
        } else {
            if (!slidingGuideShown) {
                showSlidingGuide();
            }
        }

    }

    private void showSlidingGuide() {
        // The flag and preference are written before the stub lookup, so the guide counts as shown
        // even when there is nothing to inflate.
        slidingGuideShown = true;
        PrefUtils.putBoolean(StoroKey.GuideKey.videoSlidingGuide, true);

        ViewStub viewStub = findView(R.id.viewstub_guide_sliding_tip);
        // An inflated ViewStub leaves its parent, so a second call finds no stub and returns here.
        if (viewStub == null) {
            return;
        }
        final View guideView = viewStub.inflate();
        final LottieAnimationView animation = guideView.findViewById(R.id.tip_animation);
        animation.setImageAssetsFolder("images");
        animation.setAnimation("small_video_detail_guide.json");
        animation.loop(true);
        animation.useHardwareAcceleration(true);
        animation.playAnimation();
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing clears only the in-memory flag; the saved preference stays true.
                slidingGuideShown = false;

                animation.cancelAnimation();
                ViewParent parent = guideView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(guideView);
                }
            }
        });
    }

    @Override
    public String getSource() {
        // Fixed source name this screen reports to the base class.
        return "shortvideo_detail";
    }
}
