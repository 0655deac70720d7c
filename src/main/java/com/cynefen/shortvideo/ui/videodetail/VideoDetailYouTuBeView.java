/*
 * Detail screen for videos played inside a WebView. The top part loads the video page, the list
 * below holds the video, recommended videos and comments, and a sliding drawer shows a comment's
 * replies. setVideo asks the presenter for data, and appendVideos and setComments report back in
 * either order. Shared flags record whether each part has arrived or failed, so the list leaves
 * its loading state, and any pending scroll to comments runs, only once both have come in. User
 * actions go back to the presenter through listeners bound in setPresenter.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.adapter.VideoCommentAdapter;
import com.cynefen.shortvideo.ui.adapter.VideoDetailAdapter;
import com.cynefen.shortvideo.widget.SlidingDrawer;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.image.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.e_2;

import app.news.UrlResolver;
import support.CountFormatter;
import app.recycler.LoadMoreAdapter;
import app.scroll.RecyclerScrollListener;

import java.util.List;

import model.Comment;
import model.Reply;
import model.Video;

/**
 * 视频详情页Ui视图，不足直接在里面补充
 * 传入指定视图给 {@link #setPresenter} 使用
 */
public class VideoDetailYouTuBeView extends RelativeLayout implements View.OnClickListener, VideoDetailUi {


    /**
     * videoAdapter holds the video, recommended videos and comments in one list; commentAdapter
     * backs the replies drawer.
     */
    private VideoDetailAdapter videoAdapter;
    private VideoCommentAdapter commentAdapter;
    /**
     * Shows the video list's loading, error, normal or no-more state.
     */
    private LoadMoreAdapter loadStateHelper;

    /**
     * Each flag is set when its part has answered, and both must be true before the list leaves
     * the loading state. videoNoMore and commentError record how each part ended, for use by
     * whichever answer arrives second.
     */
    private boolean videoLoaded = false;
    private boolean videoNoMore = false;
    private boolean commentsLoaded = false;
    private boolean commentError = false;

    /**
     * Set by showDetail and showAnimated; when true, the list scrolls to the comments once both
     * parts are in. Only reset clears it.
     */
    private boolean pendingScroll = false;

    /**
     * Null until setPresenter. onClick checks for it, but setVideo and the load-state error click
     * use it without a check.
     */
    private VideoDetailPresenter presenter;

    //region Views

    private LinearLayout bottomLayout;
    private RecyclerView videoList;
    private SmartRefreshLayout refreshLayout;
    private TextView commentInput, commentView, dotView, praiseView;
    private LikeButton praiseButton;
    private RelativeLayout footerLayout;

    private WebView webView;
    private ImageView refreshIcon, coverView;
    private TextView titleView;

    private RelativeLayout headerLayout;
    private ImageView backIcon, closeIcon;
    private RecyclerView commentList;
    private SmartRefreshLayout commentRefreshLayout;
    private TextView replyAuthorView, upCommentView;
    private LinearLayout videoInfoLayout, replyAuthorLayout;

    private SlidingDrawer drawer;
    private View shadowView;

    //endregion

    public VideoDetailYouTuBeView(Context context) {
        super(context);
        initView(context);
    }

    public VideoDetailYouTuBeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoDetailYouTuBeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Starts invisible so nothing shows until a show method runs. The layout is inflated into this
     * view itself before bindViews looks up the children.
     */
    private void initView(Context context) {
        setVisibility(INVISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_video_detail_youtube, this);
        bindViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews() {
        /*视频详情*/
        titleView = (TextView) findViewById(R.id.tv_title);
        videoInfoLayout = (LinearLayout) findViewById(R.id.ll_video_info);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        videoList = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.sr_content);

        commentInput = (TextView) findViewById(R.id.ed_comment);
        commentView = (TextView) findViewById(R.id.tv_comment);
        dotView = (TextView) findViewById(R.id.tv_dot);
        praiseView = (TextView) findViewById(R.id.tv_praise);
        praiseButton = (LikeButton) findViewById(R.id.view_praise);
        footerLayout = (RelativeLayout) findViewById(R.id.rl_footer);

        /*视频*/
        webView = (WebView) findViewById(R.id.wb_video);
        // JavaScript is enabled because onPageFinished injects a script into the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        refreshIcon = (ImageView) findViewById(R.id.img_refresh);
        coverView = (ImageView) findViewById(R.id.img_cover);
        backIcon = (ImageView) findViewById(R.id.img_back);

        /*评论详情*/
        closeIcon = (ImageView) findViewById(R.id.img_close);
        commentList = (RecyclerView) findViewById(R.id.rv_comment_detail);
        commentRefreshLayout = (SmartRefreshLayout) findViewById(R.id.sr_detail_content);
        replyAuthorView = (TextView) findViewById(R.id.tv_reply_author);
        upCommentView = (TextView) findViewById(R.id.tv_up_comment);
        replyAuthorLayout = (LinearLayout) findViewById(R.id.ll_reply_author);

        drawer = (SlidingDrawer) findViewById(R.id.sd_list);
        shadowView = findViewById(R.id.view_shadow);

        /*list views*/
        videoList.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManagerEx.VERTICAL, false));
        videoAdapter = new VideoDetailAdapter();
        videoList.setAdapter(videoAdapter);

        // The state starts at LOADING and stays there until both videos and comments have
        // answered.
        loadStateHelper = new LoadMoreAdapter(videoList);
        loadStateHelper.setLoadingIcon(R.drawable.bg_video_detail_default);
        loadStateHelper.setState(LoadMoreAdapter.STATE_LOADING);
        // Retrying first clears all four progress flags, so the next answers count as a fresh
        // pair. It then refreshes and loads the first page of videos, so the presenter must be set
        // by then.
        loadStateHelper.setErrorClickListener(view -> {
            loadStateHelper.setState(LoadMoreAdapter.STATE_LOADING);
            videoLoaded = false;
            videoNoMore = false;
            commentsLoaded = false;
            commentError = false;
            presenter.refreshVideos();
            presenter.loadVideos(false);
        });

        commentList.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManagerEx.VERTICAL, false));
        commentAdapter = new VideoCommentAdapter();
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Header and footer slide from the (fromX, fromY) offset to their place over duration ms, and
     * the footer also grows vertically from zero height. The view turns visible in the same call
     * so the animations run on screen.
     */
    @Override
    public void showAnimated(int fromX, int fromY, int duration, boolean scrollToComment) {
        pendingScroll = scrollToComment;
        Animation animation = new TranslateAnimation(fromX, 0, fromY, 0);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());

        // A second TranslateAnimation instance, so header and footer each run their own animation
        // object.
        Animation animation2 = new TranslateAnimation(fromX, 0, fromY, 0);
        animation2.setDuration(duration);
        animation2.setInterpolator(new LinearInterpolator());

        Animation animation3 = new ScaleAnimation(1f, 1f, 0f, 1f);
        animation3.setDuration(duration);
        animation3.setInterpolator(new LinearInterpolator());

        // With false, each child keeps its own linear interpolator instead of sharing one from the
        // set.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation3);
        set.addAnimation(animation2);

        footerLayout.startAnimation(set);
        headerLayout.startAnimation(animation);
        setVisibility(VISIBLE);
    }

    @Override
    public void showDetail(boolean scrollToComment) {
        pendingScroll = scrollToComment;
        setVisibility(VISIBLE);
    }

    /**
     * Plays the slide-out animation and goes invisible. The cover is shown and the refresh icon
     * hidden again so the next video starts from its cover.
     */
    @Override
    public void hide() {
        refreshLayout.a(true);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
        coverView.setVisibility(VISIBLE);
        refreshIcon.setVisibility(GONE);
        setVisibility(INVISIBLE);
    }

    /**
     * Returns the view to its empty state: both lists cleared, all flags off, load state back to
     * LOADING. The WebView is pointed at about:blank so the previous video page is replaced.
     */
    @Override
    public void reset() {
        videoAdapter.clear();
        videoAdapter.notifyDataSetChanged();
        commentAdapter.clear();
        commentAdapter.notifyDataSetChanged();

        videoLoaded = false;
        videoNoMore = false;
        commentsLoaded = false;
        commentError = false;
        pendingScroll = false;
        refreshLayout.a(true);
        loadStateHelper.setState(LoadMoreAdapter.STATE_LOADING);

        webView.loadUrl("about:blank");
    }

    /**
     * Ignores null. Otherwise it first asks the presenter for a fresh first page of recommended
     * videos, then loads the video's page with the cover shown over it. It fills the title,
     * thumbnail, comment badge and praise label, and stores the Video as a tag on the praise views
     * for setPraised.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void setVideo(final Video video) {
        if (video == null) {
            return;
        }
        presenter.refreshVideos();
        presenter.loadVideos(false);
        coverView.setVisibility(VISIBLE);
        refreshIcon.setVisibility(GONE);
        webView.loadUrl(video.video);
        // A new client is created for each video. Its hasError flag belongs to that page and is
        // cleared at each page start.
        webView.setWebViewClient(new WebViewClient() {
            private boolean hasError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a main-frame error keeps the cover and shows the refresh icon; failed
                // sub-resources are ignored.
                if (!hasError) {
                    coverView.setVisibility(GONE);
                    refreshIcon.setVisibility(GONE);
                } else {
                    coverView.setVisibility(VISIBLE);
                    refreshIcon.setVisibility(VISIBLE);
                }
                //添加关闭分享按钮便签代码
                view.loadUrl("javascript:function setTop(){document.querySelector('.ytp-share-button-visible').style.display=\"none\";}setTop();");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    hasError = true;
                }
            }
        });
        titleView.setText(video.title);

        ImageLoader.loadImage(getContext(), UrlResolver.resolveRelativeUrl(video.thumb), coverView);
        // A zero count hides the badge; any other value shows the formatted count.
        dotView.setVisibility(video.commentCount == 0 ? GONE : VISIBLE);
        dotView.setText(video.getCommentCountStr());
        // With no praises the label shows the video_praise string instead of a count.
        if (video.praiseCount > 0) {
            praiseView.setText(video.getPraiseCountStr());
        } else {
            praiseView.setText(praiseView.getContext().getString(R.string.video_praise));
        }
        praiseButton.setLiked(video.relationship.isVideoPraise());
        praiseButton.setTag(video);
        praiseView.setTag(video);
    }

    @Override
    public void setLoading(boolean visible) {

    }

    /**
     * The second argument means there are no more videos. Example: comments arrived first without
     * error, so commentsLoaded is true; appendVideos(list, false) then stores the list, and 500 ms
     * later sets NORMAL and scrolls if a scroll is pending. With noMore true the list is not
     * touched, and the state becomes ERROR or NORMAL according to commentError, but only if
     * comments have already answered.
     */
    @Override
    public void appendVideos(List<Video> videos, boolean noMore) {
        videoLoaded = true;
        videoNoMore = noMore;
        if (videoNoMore) {
            if (commentsLoaded) {
                if (commentError) {
                    loadStateHelper.setState(LoadMoreAdapter.STATE_ERROR);
                } else {
                    loadStateHelper.setState(LoadMoreAdapter.STATE_NORMAL);
                }
            }
        } else {
            videoAdapter.setRecommendVideos(videos);
            if (commentsLoaded) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStateHelper.setState(LoadMoreAdapter.STATE_NORMAL);
                        if (pendingScroll) {
                            scrollToComments();
                        }
                    }
                }, 500L);
            }
        }
    }

    /**
     * Mirror of appendVideos for the comment half. On error, once videos have answered, the state
     * becomes ERROR if videos also reported no more, otherwise NORMAL. Appended pages set NORMAL
     * or NO_MORE at once according to hasNextPage. A first page is shown and, if videos are
     * already in, sets NORMAL after 500 ms and runs any pending scroll.
     */
    @Override
    public void setComments(List<Comment> comments, boolean append, boolean isError, boolean hasNextPage) {
        refreshLayout.t(!isError);
        commentsLoaded = true;
        commentError = isError;
        if (isError) {
            if (videoLoaded) {
                if (videoNoMore) {
                    loadStateHelper.setState(LoadMoreAdapter.STATE_ERROR);
                } else {
                    loadStateHelper.setState(LoadMoreAdapter.STATE_NORMAL);
                }
            }
        } else {
            if (append) {
                loadStateHelper.setState(hasNextPage ? LoadMoreAdapter.STATE_NORMAL : LoadMoreAdapter.STATE_NO_MORE);
                refreshLayout.a(hasNextPage);
                videoAdapter.addComments(comments);
            } else {
                if (CollectionUtils.isEmpty(comments)) {
                    refreshLayout.a(false);
                }
                videoAdapter.setComments(comments);
                if (videoLoaded) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadStateHelper.setState(LoadMoreAdapter.STATE_NORMAL);
                            if (pendingScroll) {
                                scrollToComments();
                            }
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * Bounces the badge, then puts the first comment at the top of the list. Its position is the
     * number of video items plus recommended items, so 1 + 5 gives position 6. The cast needs the
     * manager set in bindViews to be a LinearLayoutManager.
     */
    private void scrollToComments() {
        bounceCommentCount();
        if (videoList != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) videoList.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(videoAdapter.getVideoCount() + videoAdapter.getRecommendVideoCount(), 0);
        }
    }

    /**
     * An error still updates the drawer's refresh layout, but a null comment stops there.
     * Otherwise the drawer opens if closed, and replies are either appended or replace the list
     * together with the comment. The header then shows the author's name and the comment's praise
     * state.
     */
    @Override
    public void setReplies(Comment comment, List<Reply> replies, boolean append, boolean isError, boolean hasNextPage) {
        commentRefreshLayout.t(!isError);
        if (comment == null) {
            return;
        }
        if (!drawer.isOpened()) {
            drawer.open();
        }
        if (append) {
            commentAdapter.addReplies(comment, replies);
            commentRefreshLayout.a(hasNextPage);
        } else {
            commentAdapter.setCommentAndReplies(comment, replies);
        }
        replyAuthorView.setText(getContext().getString(R.string.replyWithColon, comment.user.getNickname()));
        upCommentView.setSelected(comment.relationship.isCommentPraise());
    }

    /**
     * Closes the drawer only if it is open, then empties the replies list so the next opening
     * starts clean.
     */
    @Override
    public void closeReplies() {
        if (drawer.isOpened()) {
            drawer.close();
        }
        commentRefreshLayout.a(true);
        commentAdapter.clear();
    }

    @Override
    public boolean isDrawerOpen() {
        return drawer.isOpened();
    }

    @Override
    public void setCommentEnabled(boolean enabled) {
    }

    /**
     * Zero hides the badge, and every update also plays the bounce.
     */
    @Override
    public void setCommentCount(long commentCount) {
        dotView.setVisibility(commentCount == 0 ? GONE : VISIBLE);
        dotView.setText(CountFormatter.format(commentCount));
        bounceCommentCount();
    }

    @Override
    public void markUpCommented() {
        upCommentView.setSelected(true);
    }

    /**
     * Re-enables the button that the like listener disabled. The label is reread from the Video
     * tagged in setVideo, which must have run first. praiseCount is not changed here, so the label
     * shows whatever that object holds.
     */
    @Override
    public void setPraised(boolean praised) {
        praiseButton.setEnabled(true);
        praiseButton.setLiked(praised);
        Video video = (Video) praiseView.getTag();
        if (video.praiseCount > 0) {
            praiseView.setText(video.getPraiseCountStr());
        } else {
            praiseView.setText(praiseView.getContext().getString(R.string.video_praise));
        }
    }

    /**
     * Playback runs in the WebView, so this view reports not playing and returns null for the
     * player callback and container below.
     */
    @Override
    public boolean isVideoPlaying() {
        return false;
    }

    @Override
    public PlayerManager.PlayerCallback getCallBack() {
        return null;
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Clicks are dropped until a presenter is set. Refresh reloads the page and the comment
     * counter scrolls, both locally; the other handled ids go to the presenter.
     */
    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_refresh) {
            webView.reload();
        } else if (id == R.id.img_back) {
            presenter.onBack();
        } else if (id == R.id.tv_comment) {
            scrollToComments();
        } else if (id == R.id.img_close) {
            presenter.onCloseDetail();
        } else if (id == R.id.ed_comment) {
            presenter.openCommentInput(VideoDetailPresenter.TYPE_COMMENT);
        } else if (id == R.id.tv_reply_author) {
            presenter.openCommentInput(VideoDetailPresenter.TYPE_REPLY);
        }
    }

    /**
     * Wires the presenter into both adapters, calls onViewReady, then binds listeners, so views
     * react only after a presenter exists. Each call adds another scroll listener to videoList.
     */
    @Override
    public void setPresenter(VideoDetailPresenter presenter) {
        this.presenter = presenter;
        videoAdapter.setListener(presenter);
        commentAdapter.setListener(presenter);
        this.presenter.onViewReady();
        bindListeners();
    }

    @Override
    public void setNextInfo(Video nextInfo) {

    }

    private void bindListeners() {
        videoInfoLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        replyAuthorLayout.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Closing the replies drawer reloads the first page of videos.
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                presenter.loadVideos(false);
            }
        });
        // Both directions disable the button until setPraised re-enables it, so a second tap
        // cannot start a parallel toggle.
        praiseButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                likeButton.setEnabled(false);
                presenter.onPraiseToggle();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                likeButton.setEnabled(false);
                presenter.onPraiseToggle();
            }
        });
        commentView.setOnClickListener(this);
        replyAuthorView.setOnClickListener(this);
        // The callback registered here calls loadVideos(true); the one on the replies list calls
        // loadComments(true).
        refreshLayout.a((e_2) layout -> {
            presenter.loadVideos(true);
        });
        commentRefreshLayout.a((e_2) layout -> {
            presenter.loadComments(true);
        });
        // The shadow shows while the list is scrolled down and hides again at the top.
        videoList.addOnScrollListener(new RecyclerScrollListener() {
            @Override
            public void onScrolledToTop() {
                shadowView.setVisibility(GONE);
            }

            @Override
            public void onScrollDown() {
                shadowView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Each call builds a new spring that starts 5 dp above rest, with tension 100 and friction 5,
     * and settles it at 0. Every update moves the badge, so it drops and bounces briefly into
     * place.
     */
    private void bounceCommentCount() {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(new SpringConfig(100, 5));
        spring.setCurrentValue(-DisplayUtils.dpToPx(5));
        spring.setRestSpeedThreshold(0.01);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                dotView.setTranslationY(value);
            }
        });
        spring.setEndValue(0);
    }

}
