/*
 * Runs a full-screen video detail page. It holds a player area with cover, progress bar and play
 * button, an author header, and one vertical list that shows the video, then recommended videos,
 * then comments. A sliding drawer shows the replies to a single comment. setPresenter stores a
 * presenter and binds click, refresh and scroll listeners that forward user actions to it. The
 * presenter pushes data back through setVideo, appendVideos, setComments and setReplies. Video and
 * comment loads finish independently, and four flags track them so that the list footer state and
 * the "video_detail_load" event are settled only once both have arrived.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.VideoHolder;
import com.cynefen.shortvideo.util.PlayStateManager;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.adapter.VideoCommentAdapter;
import com.cynefen.shortvideo.ui.adapter.VideoDetailAdapter;
import com.cynefen.shortvideo.widget.EndMenu;
import com.cynefen.shortvideo.widget.SlidingDrawer;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.image.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.b_2;

import app.media.HistoryManager;
import app.news.UrlResolver;
import support.CountFormatter;
import app.recycler.LoadMoreAdapter;
import app.scroll.RecyclerScrollListener;

import java.util.List;

import model.Comment;
import model.Relationship;
import model.Reply;
import model.Video;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The presenter talks to this view through VideoDetailUi. Player state comes in through
 * playerCallback and end-menu taps through endMenuClickListener. Play-count updates arrive over
 * EventBus.
 */
public class VideoDetailView extends RelativeLayout implements View.OnClickListener, VideoDetailUi {
    private LinearLayout videoContainer;
    private ProgressBar progressBar;
    private ImageView cover;
    private ImageView playButton;
    private RelativeLayout header;
    private RelativeLayout footer;
    private TextView followText;
    private ImageView avatar;
    private LinearLayout userDesc;
    private TextView nameText;
    private TextView descText;
    private RelativeLayout userInfo;
    private View placeHolder;
    private ImageView backButton;
    private ImageView moreButton;
    private RecyclerView videoList;
    private TextView shareText;
    private TextView favorText;
    private LikeButton favorButton;
    private TextView commentText;
    private TextView commentInput;
    private RecyclerView commentList;
    private SlidingDrawer slidingDrawer;
    private TextView dotText;
    private View shadow;
    private LinearLayout replyAuthorLayout;
    private TextView upCommentText;
    private TextView replyAuthorText;
    private ImageView closeButton;
    private SmartRefreshLayout videoRefreshLayout;
    private SmartRefreshLayout commentRefreshLayout;

    /**
     * Wraps videoList and drives its footer state: loading, error, normal or no-more. Only the
     * video/comment coordination below and the retry click change it.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private VideoDetailAdapter videoAdapter;
    private VideoCommentAdapter commentAdapter;

    /**
     * The videos pair and the comments pair are each set when that response arrives. Each response
     * reads the other pair to decide the footer state and the analytics event. reset() and the
     * error-click retry clear all four flags.
     */
    private boolean videosLoaded = false;
    private boolean videosError = false;
    private boolean commentsLoaded = false;
    private boolean commentsError = false;
    /**
     * Set by showDetail or showAnimated. It is read 500 ms after both loads succeed, to jump the
     * list to the first comment.
     */
    private boolean scrollToCommentWhenLoaded = false;
    /**
     * Start time for load_duration. For example, if the view opens at t and the second of the two
     * responses arrives at t+1200 ms, then 1200 is sent.
     */
    private long openTime;

    /**
     * Null until setPresenter runs. onClick and the end-menu listener return early without it.
     * setVideo and the bound listeners use it directly, so they rely on setPresenter having run
     * first.
     */
    private VideoDetailPresenter presenter;

    /**
     * Every constructor, whether called from code or from XML inflation, goes through initView, so
     * the layout and child lookups always exist.
     */
    public VideoDetailView(Context context) {
        super(context);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The view starts INVISIBLE, and only showDetail or showAnimated make it visible. The layout
     * is inflated into this view before findViews, because the lookups search the inflated
     * children.
     */
    private void initView(Context context) {
        setVisibility(INVISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_video_detail, this);
        findViews();
    }

    /**
     * Only builds the two lists here. Listeners are bound later in bindListeners, because most of
     * them call the presenter, which does not exist yet.
     */
    private void findViews() {
        videoContainer = findViewById(R.id.ll_video_container);
        progressBar = findViewById(R.id.pg_video);
        cover = findViewById(R.id.img_cover);
        playButton = findViewById(R.id.img_play);
        header = findViewById(R.id.rl_header);
        footer = findViewById(R.id.rl_footer);
        followText = findViewById(R.id.tv_follow);
        avatar = findViewById(R.id.img_avatar);
        userDesc = findViewById(R.id.ll_user_desc);
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
        userInfo = findViewById(R.id.rl_user_info);
        placeHolder = findViewById(R.id.view_place_holder);
        backButton = findViewById(R.id.img_back);
        moreButton = findViewById(R.id.img_more);
        videoList = findViewById(R.id.rv_list);
        shareText = findViewById(R.id.tv_share);
        favorText = findViewById(R.id.tv_favor);
        favorButton = findViewById(R.id.view_favor);
        commentText = findViewById(R.id.tv_comment);
        commentInput = findViewById(R.id.ed_comment);
        commentList = findViewById(R.id.rv_comment_detail);
        slidingDrawer = findViewById(R.id.sd_list);
        dotText = findViewById(R.id.tv_dot);
        shadow = findViewById(R.id.view_shadow);
        closeButton = findViewById(R.id.img_close);
        replyAuthorText = findViewById(R.id.tv_reply_author);
        upCommentText = findViewById(R.id.tv_up_comment);
        replyAuthorLayout = findViewById(R.id.ll_reply_author);
        videoRefreshLayout = findViewById(R.id.sr_content);
        commentRefreshLayout = findViewById(R.id.sr_detail_content);

        // onScrolled and scrollToComments cast this manager to LinearLayoutManager, so any
        // replacement manager must remain one.
        videoList.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManager.VERTICAL, false));
        videoAdapter = new VideoDetailAdapter();
        videoList.setAdapter(videoAdapter);
        loadMoreAdapter = new LoadMoreAdapter(videoList);
        loadMoreAdapter.setLoadingIcon(R.drawable.bg_video_detail_default);
        // The footer stays in the loading state until both the video and comment responses have
        // arrived.
        loadMoreAdapter.setState(LoadMoreAdapter.STATE_LOADING);
        // Retry clears all four flags so that the next video and comment responses are evaluated
        // from scratch, as on first open. It then asks the presenter to refresh and reload videos.
        loadMoreAdapter.setErrorClickListener(view -> {
            loadMoreAdapter.setState(LoadMoreAdapter.STATE_LOADING);
            videosLoaded = false;
            videosError = false;
            commentsLoaded = false;
            commentsError = false;
            presenter.refreshVideos();
            presenter.loadVideos(false);
        });

        // Lists the comment and replies shown inside the sliding drawer, fed by setReplies.
        commentList.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManager.VERTICAL, false));
        commentAdapter = new VideoCommentAdapter();
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Called once from setPresenter, after the presenter field is set, because every lambda and
     * listener here dereferences it.
     */
    private void bindListeners() {
        replyAuthorLayout.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        header.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        playButton.setOnClickListener(this);
        followText.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nameText.setOnClickListener(this);
        descText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        favorText.setOnClickListener(this);
        // Each time the replies drawer closes, the presenter is asked to load videos again.
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                presenter.loadVideos(false);
            }
        });
        // The end menu is a shared object from PlayerManager, shown when playback completes. This
        // view enables its "up" control.
        if (PlayerManager.getInstance().getEndMenu() != null) {
            PlayerManager.getInstance().getEndMenu().setEndMenuUpVisible(true);
        }
        // Like and unlike both disable the button and report to the presenter. A second tap is
        // ignored until setCommentEnabled re-enables the button.
        favorButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                button.setEnabled(false);
                presenter.onPraiseSuccess();
            }

            @Override
            public void unLiked(LikeButton button) {
                button.setEnabled(false);
                presenter.onPraiseSuccess();
            }
        });
        commentText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        replyAuthorText.setOnClickListener(this);
        PlayerManager.getInstance().getEndMenu().setClickListen(endMenuClickListener);
        // Pulling the video list calls loadVideos(true). Pulling in the drawer calls
        // loadComments(true).
        videoRefreshLayout.a((b_2) refreshLayout -> presenter.loadVideos(true));
        commentRefreshLayout.a((b_2) refreshLayout -> presenter.loadComments(true));
        // The shadow shows once the list scrolls down and hides again when it returns to the top.
        videoList.addOnScrollListener(new RecyclerScrollListener() {
            // Becomes true after hideUserInfo and false after showUserInfo. Each fade therefore
            // runs once per crossing, not on every scroll event.
            boolean headerShown = false;

            @Override
            public void onScrollDown() {
                shadow.setVisibility(VISIBLE);
            }

            @Override
            public void onScrolledToTop() {
                shadow.setVisibility(GONE);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Swap the author info in the header once the comment section reaches the top
                int videoCount = videoAdapter.getVideoCount() + videoAdapter.getRecommendVideoCount();
                // videoCount is the index of the first comment row. With 1 video and 5 recommended
                // videos it is 6. When the first visible row reaches 6 the author info hides, and
                // when it scrolls back to 5 the info shows again.
                int position = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                if (headerShown) {
                    if (position < videoCount) {
                        showUserInfo();
                        headerShown = false;
                    }
                } else if (position >= videoCount) {
                    hideUserInfo();
                    headerShown = true;
                }
            }
        });
    }

    private void showUserInfo() {
        // The slide distance is the avatar width plus 10 dp. For a 120 px avatar at density 3 that
        // is 120 + 30 = 150 px, so userDesc slides from 150 back to 0 while the avatar fades in
        // over 300 ms.
        float distance = avatar.getWidth() + DisplayUtils.dpToPx(10.0F);
        ObjectAnimator.ofFloat(avatar, "alpha", 0f, 1.0f).setDuration(300).start();
        ObjectAnimator.ofFloat(userDesc, "translationX", distance, 0).setDuration(300).start();
    }

    private void hideUserInfo() {
        // Mirror of showUserInfo. It starts from fixed endpoints, so a reverse run started
        // mid-animation jumps to its start value.
        float distance = avatar.getWidth() + DisplayUtils.dpToPx(10.0F);
        ObjectAnimator.ofFloat(avatar, "alpha", 1.0f, 0f).setDuration(300).start();
        ObjectAnimator.ofFloat(userDesc, "translationX", 0, distance).setDuration(300).start();
    }

    @Override
    public void setPresenter(VideoDetailPresenter presenter) {
        // The presenter is stored before bindListeners runs because the listeners call it. Both
        // adapters forward item events to the same presenter.
        this.presenter = presenter;
        videoAdapter.setListener(presenter);
        commentAdapter.setListener(presenter);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Clicks before setPresenter are ignored.
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_play) {
            presenter.onShow();
            return;
        }
        if (id == R.id.tv_follow) {
            presenter.onDetach();
            return;
        }
        // setVideo tags only avatar and nameText with the user id. A click whose view carries no
        // String tag falls through the remaining checks.
        if (id == R.id.img_avatar || id == R.id.tv_name || id == R.id.tv_desc) {
            Object object = v.getTag(R.id.user_id);
            if (object instanceof String) {
                presenter.onCopyText((String) object);
                return;
            }
        }
        if (id == R.id.img_back) {
            presenter.onBack();
            return;
        }
        if (id == R.id.img_more) {
            presenter.onVideoLoaded();
            return;
        }
        if (id == R.id.tv_share) {
            presenter.onCommentSuccess();
            return;
        }
        if (id == R.id.tv_favor) {
            presenter.onPraiseSuccess();
            return;
        }
        // Handled locally: bounces the comment badge and scrolls to the first comment, with no
        // presenter call.
        if (id == R.id.tv_comment) {
            scrollToComments();
            return;
        }
        if (id == R.id.img_close) {
            presenter.onCloseDetail();
            return;
        }
        // The comment input and the reply-author text open the same input, differing only in the
        // type constant. A click whose id matches no branch, such as on the header or user-info
        // layouts, does nothing.
        if (id == R.id.ed_comment) {
            presenter.openCommentInput(VideoDetailPresenter.TYPE_COMMENT);
            return;
        }
        if (id == R.id.tv_reply_author) {
            presenter.openCommentInput(VideoDetailPresenter.TYPE_REPLY);
        }
    }

    @Override
    public void showDetail(boolean fromComment) {
        scrollToCommentWhenLoaded = fromComment;
        setVisibility(VISIBLE);
        openTime = System.currentTimeMillis();
    }

    @Override
    public void showAnimated(int x, int y, int delay, boolean fromComment) {
        // Registration is checked first because registering the same subscriber twice makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        scrollToCommentWhenLoaded = fromComment;
        // Header and footer each slide from the offset (x, y) back to their laid-out position over
        // delay ms. For example, x=0, y=400, delay=300 starts both 400 px lower and lands them 300
        // ms later. Each view gets its own animation instance.
        Animation animation1 = new TranslateAnimation(
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, y, Animation.ABSOLUTE, 0f);
        animation1.setDuration(delay);
        animation1.setInterpolator(new LinearInterpolator());
        Animation animation2 = new TranslateAnimation(
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, y, Animation.ABSOLUTE, 0f);
        animation2.setDuration(delay);
        animation2.setInterpolator(new LinearInterpolator());
        // The footer also grows vertically from 0 to full height, pivoting at its top-left, while
        // it slides.
        Animation scaleAnimation = new ScaleAnimation(
                1, 1,
                0, 1);
        scaleAnimation.setDuration(delay);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        // false means each child keeps its own linear interpolator instead of a shared one.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation2);
        footer.startAnimation(animationSet);
        header.startAnimation(animation1);

        setVisibility(VISIBLE);
        // Resets the load timer on every open, so load_duration counts from this call.
        openTime = System.currentTimeMillis();
    }

    @Override
    public void hide() {
        // Stops the play-count updates that showAnimated subscribed to.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        videoRefreshLayout.a(true);
        // The slide-out is started before the visibility change. A view with a running animation
        // is still drawn by its parent until the animation ends, so the exit stays visible.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
        setVisibility(INVISIBLE);
    }

    @Override
    public void reset() {
        // Empties both lists and clears every load flag so the next video starts clean. The
        // placeholder covers the content until setVideo hides it. openTime and the EventBus
        // registration are left as they are.
        videoAdapter.clear();
        videoAdapter.notifyDataSetChanged();
        commentAdapter.clear();
        commentAdapter.notifyDataSetChanged();
        videosLoaded = false;
        videosError = false;
        commentsLoaded = false;
        commentsError = false;
        scrollToCommentWhenLoaded = false;
        placeHolder.setVisibility(VISIBLE);
        videoRefreshLayout.a(true);
        loadMoreAdapter.setState(LoadMoreAdapter.STATE_LOADING);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setVideo(Video video) {
        // A null video counts as a failed detail load; the current content stays on screen.
        if (video == null) {
            Analytics.INSTANCE.newEvent("video_detail_load").addParam("result", "fail").send();
            return;
        }

        // Video loading is started before the UI is filled. video.user and video.relationship are
        // dereferenced below, so both must be non-null.
        presenter.refreshVideos();
        presenter.loadVideos(false);
        // These tags are read back in onClick: the user id drives onCopyText for avatar and name
        // taps.
        favorButton.setTag(video.relationship);
        avatar.setTag(R.id.user_id, video.user.getUserId());
        nameText.setTag(R.id.user_id, video.user.getUserId());

        videoAdapter.setVideo(video);
        placeHolder.setVisibility(GONE);
        ImageLoader.loadImage(
                getContext(),
                UrlResolver.resolveRelativeUrl(video.thumb),
                cover);
        ImageLoader.loadDefaultWithPlaceholder(
                getContext(),
                video.user.getAvatar(),
                avatar,
                R.drawable.icon_default_head);
        Relationship relationship = video.relationship;
        // The follow control is hidden when the video belongs to the current user. Its selected
        // state and text follow isFollowing, using the same two strings as setLoading.
        followText.setVisibility(relationship.isSelf() ? GONE : VISIBLE);
        followText.setSelected(relationship.isFollowing());
        followText.setText(relationship.isFollowing() ? getContext().getString(R.string.focus_some_one) : getContext().getString(R.string.following_some_one));
        favorText.setSelected(relationship.isVideoFavorite());
        favorText.setText(relationship.isVideoFavorite() ? getContext().getString(R.string.collected) : getContext().getString(R.string.collect));
        favorButton.setLiked(relationship.isVideoFavorite());

        // Syncs the end menu's up state with the video's praise flag; this call assumes an end
        // menu exists.
        PlayerManager.getInstance().getEndMenu().setIsUp(relationship.isVideoPraise());
        nameText.setText(video.user.getNickname());
        // Joins the play count, video count and fan count with " · " separators. onEvent rebuilds
        // the same string after a play.
        descText.setText(getContext().getString(R.string.play_count) + video.user.getVideoPlayCount() + " · " + video.user.getVideoCountStr() + getContext().getString(R.string.video_count) + " · " + video.user.getFansCountStr() + getContext().getString(R.string.fans));
        // The comment badge is hidden at zero, and its text comes from the video's formatted
        // comment count.
        dotText.setVisibility(video.commentCount == 0 ? GONE : VISIBLE);
        dotText.setText(video.getCommentCountStr());

        // Logs the video's category id and the last entry from HistoryManager as its origin.
        Analytics.INSTANCE
                .newEvent("show_video")
                .addParam("video_class", String.valueOf(video.cid))
                .addParam("video_origin", HistoryManager.getInstance().getLast())
                .send();
    }

    @Override
    public void appendVideos(List<Video> videos, boolean error) {
        videosLoaded = true;
        videosError = error;
        // The detail load is reported once both videos and comments have arrived
        if (error) {
            if (commentsLoaded) {
                if (commentsError) {
                    loadMoreAdapter.setState(LoadMoreAdapter.STATE_ERROR);
                } else {
                    loadMoreAdapter.setState(LoadMoreAdapter.STATE_NORMAL);
                }
                Analytics.INSTANCE.newEvent("video_detail_load").addParam("result", "fail").send();
            }
        } else {
            // Recommended videos are stored only on success; a failed response leaves the list
            // unchanged.
            videoAdapter.setRecommendVideos(videos);
            if (commentsLoaded) {
                // Footer reset and the optional jump to comments run 500 ms later. The success
                // event is sent immediately, with the time since open.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setState(LoadMoreAdapter.STATE_NORMAL);
                        if (scrollToCommentWhenLoaded) {
                            scrollToComments();
                        }
                    }
                }, 500);
                long duration = System.currentTimeMillis() - openTime;
                Analytics.INSTANCE.newEvent("video_detail_load").addParam("result", "success").addLongParamWithDuration("load_duration", duration).send();
            }
        }
    }

    @Override
    public void setComments(List<Comment> comments, boolean replace, boolean error, boolean moreComments) {
        // Runs before any flag checks, so it applies to both the error and success paths.
        videoRefreshLayout.t(!error);
        commentsLoaded = true;
        commentsError = error;
        // Failure follows the same rules as appendVideos, mirrored: the footer shows an error only
        // when both loads failed.
        if (error) {
            if (videosLoaded) {
                if (videosError) {
                    loadMoreAdapter.setState(LoadMoreAdapter.STATE_ERROR);
                } else {
                    loadMoreAdapter.setState(LoadMoreAdapter.STATE_NORMAL);
                }
                Analytics.INSTANCE.newEvent("video_detail_load").addParam("result", "fail").send();
            }
        } else {
            // When replace is true, another page is appended with addComments. The footer shows
            // normal or no-more depending on moreComments, and no load event is sent.
            if (replace) {
                loadMoreAdapter.setState(moreComments ? LoadMoreAdapter.STATE_NORMAL : LoadMoreAdapter.STATE_NO_MORE);
                videoRefreshLayout.a(moreComments);
                videoAdapter.addComments(comments);
            } else {
                // When replace is false, the comment list is set as a whole. If videos are already
                // in, this completes the initial load: after 500 ms the footer resets and the
                // optional jump to comments runs, and the success event is sent now.
                if (CollectionUtils.isEmpty(comments)) {
                    videoRefreshLayout.a(false);
                }
                videoAdapter.setComments(comments);
                if (videosLoaded) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.setState(LoadMoreAdapter.STATE_NORMAL);
                            if (scrollToCommentWhenLoaded) {
                                scrollToComments();
                            }
                        }
                    }, 500);
                    long duration = System.currentTimeMillis() - openTime;
                    Analytics.INSTANCE.newEvent("video_detail_load").addParam("result", "success").addLongParamWithDuration("load_duration", duration).send();
                }
            }
        }
    }

    @Override
    public void setReplies(Comment comment, List<Reply> replies, boolean replace, boolean error, boolean moreComments) {
        // Runs before the null check, so even a response without a comment updates the drawer's
        // refresh layout.
        commentRefreshLayout.t(!error);
        if (comment == null) {
            return;
        }
        // Any reply response opens the drawer if it is not already open.
        if (!slidingDrawer.isOpened()) {
            slidingDrawer.open();
        }
        // When replace is true, a further page of replies is appended. Otherwise the drawer shows
        // this comment with its first replies.
        if (replace) {
            commentAdapter.addReplies(comment, replies);
            commentRefreshLayout.a(moreComments);
        } else {
            commentAdapter.setCommentAndReplies(comment, replies);
        }
        // The reply prompt is built from the comment author's nickname, and the up marker follows
        // the comment's praise flag.
        replyAuthorText.setText(getContext().getString(R.string.replyWithColon, comment.user.getNickname()));
        upCommentText.setSelected(comment.relationship.isCommentPraise());
    }

    @Override
    public void closeReplies() {
        // Closes the drawer if open and empties its list, so the next setReplies starts fresh.
        if (slidingDrawer.isOpened()) {
            slidingDrawer.close();
        }
        commentRefreshLayout.a(true);
        commentAdapter.clear();
    }

    @Override
    public boolean isDrawerOpen() {
        return slidingDrawer.isOpened();
    }

    @Override
    public void setCommentCount(long count) {
        // Hides the badge at zero and otherwise shows the count from CountFormatter. It bounces on
        // every update, including zero.
        dotText.setVisibility(count == 0 ? GONE : VISIBLE);
        dotText.setText(CountFormatter.format(count));
        bounceDot();
    }

    @Override
    public void setLoading(boolean loading) {
        // Drives the follow control with the same selected state and strings that setVideo uses
        // for isFollowing.
        followText.setSelected(loading);
        followText.setText(loading ? getContext().getString(R.string.focus_some_one) : getContext().getString(R.string.following_some_one));
    }

    @Override
    public void setCommentEnabled(boolean enabled) {
        // Re-enables the favorite button that the like listener disabled. The favorite text,
        // selected state and liked state then follow the flag.
        favorButton.setEnabled(true);
        favorText.setSelected(enabled);
        favorButton.setLiked(enabled);
        favorText.setText(enabled ? getContext().getString(R.string.collected) : getContext().getString(R.string.collect));
    }

    @Override
    public void markUpCommented() {
        // Only ever sets the marker. setReplies is what clears it, from the comment's praise flag.
        upCommentText.setSelected(true);
    }

    @Override
    public void setPraised(boolean praised) {
        // Guarded, unlike the end-menu calls in setVideo and setNextInfo.
        if (PlayerManager.getInstance().getEndMenu() != null) {
            PlayerManager.getInstance().getEndMenu().setIsUp(praised);
        }
    }

    @Override
    public ViewGroup getContainer() {
        return videoContainer;
    }

    @Override
    public PlayerManager.PlayerCallback getCallBack() {
        return playerCallback;
    }

    /**
     * Maps player states onto the cover, progress bar and play button. onStart shows progress.
     * onPlayingChanged hides all three whatever isPlaying is. onStop and onReset bring back the
     * cover and play button.
     */
    private PlayerManager.PlayerCallback playerCallback = new PlayerManager.PlayerCallback() {
        @Override
        public void onStart() {
            progressBar.setVisibility(VISIBLE);
            playButton.setVisibility(INVISIBLE);
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            cover.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(INVISIBLE);
        }

        @Override
        public void onBuffering() {

        }

        @Override
        public void onStop() {
            progressBar.setVisibility(INVISIBLE);
            cover.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);

        }

        @Override
        public void onComplete() {
            // When PlayerManager reports a video view, completion is left alone. Otherwise the end
            // menu appears with the next video and the cover stays hidden.
            if(PlayerManager.getInstance().hasVideoView()){
                return;
            }
            progressBar.setVisibility(INVISIBLE);
            PlayerManager.getInstance().getEndMenu().setVisibility(VISIBLE);
            PlayerManager.getInstance().getEndMenu().showNextVideo();
            cover.setVisibility(INVISIBLE);
            // While the replies drawer is open, PlayStateManager is asked to cancel the next item.
            if (isDrawerOpen()) {
                PlayStateManager.getInstance().cancelNext();
            }
        }

        @Override
        public void onReset() {
            progressBar.setVisibility(INVISIBLE);
            cover.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
        }

        @Override
        public void onClick() {
            // Posts an OrientationEvent with type 1 on the default EventBus for other subscribers
            // to handle.
            OrientationEvent event = new OrientationEvent();
            event.setType(1);
            EventBus.getDefault().post(event);
        }
    };
    /**
     * Forwards end-menu taps to the presenter when one is set. Share calls onCommentSuccess, the
     * same call tv_share makes in onClick.
     */
    private EndMenu.OnEndMenuClickListener endMenuClickListener = new EndMenu.OnEndMenuClickListener() {
        @Override
        public void onShareClick() {
            if (presenter != null) {
                presenter.onCommentSuccess();
            }
        }

        @Override
        public void onPlayAgainClick() {
            if (presenter != null) {
                presenter.onReplay();
            }
        }

        @Override
        public void onUpClick() {
            if (presenter != null) {
                presenter.onPraiseToggle();
            }
        }

        @Override
        public void onNextVideoClick() {
            if (presenter != null) {
                presenter.playNextVideo();
            }
        }
    };

    @Override
    public void setNextInfo(Video video) {
        // Passes the upcoming video to the end menu for its next-video display.
        PlayerManager.getInstance().getEndMenu().setNextInfo(video);
    }

    @SuppressLint("SetTextI18n")
    @Subscribe
    public void onEvent(VideoHolder holder) {
        // Adds one to both the video's playCount and its author's play count, in place on the
        // event's objects; for example 99 becomes 100. The description text and the whole list are
        // then redrawn. With the default thread mode this runs on the posting thread, so the event
        // must be posted from the main thread. It is delivered only between showAnimated and hide.
        long playCount = holder.video.user.getVideoPlayCount() + 1;
        holder.video.playCount = holder.video.playCount + 1;
        holder.video.user.setVideoPlayCount(playCount);
        descText.setText(getContext().getString(R.string.play_count) + playCount + " · " + holder.video.user.getVideoCountStr() +
                getContext().getString(R.string.video_count) + " · " + holder.video.user.getFansCountStr() + getContext().getString(R.string.fans));
        videoAdapter.notifyDataSetChanged();
    }

    private void scrollToComments() {
        bounceDot();
        if (videoList != null) {
            ((LinearLayoutManager) videoList.getLayoutManager()).scrollToPositionWithOffset(
                    videoAdapter.getVideoCount() + videoAdapter.getRecommendVideoCount(), 0);
        }
    }

    private void bounceDot() {
        // Each call builds a new SpringSystem and spring. Tension 100 with friction 5 gives a
        // lightly damped bounce.
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        SpringConfig config = new SpringConfig(100, 5);
        spring.setSpringConfig(config);
        // The badge starts 5 dp up, for example -15 px at density 3, and springs down to 0. It
        // overshoots a few times and settles once speed drops below 0.01.
        spring.setCurrentValue(-DisplayUtils.dpToPx(5.0F));
        spring.setRestSpeedThreshold(0.01d);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Each spring update moves the badge through translationY, so its layout position
                // never changes.
                dotText.setTranslationY(value);
            }
        });
        spring.setEndValue(0);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isVideoPlaying() {
        return true;
    }
}
