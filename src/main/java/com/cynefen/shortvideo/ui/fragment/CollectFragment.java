/*
 * Shows one of three grid lists of short videos (favorites, the user's own uploads or watch
 * history), picked by the type string in the fragment arguments, and keeps that list in step with
 * the server and with app-wide events. initViews reads the arguments. bindViews then builds the
 * three-column grid, the status layer for empty and error views, and the paging callback, and
 * starts the first load unless a login is needed. loadVideos fetches pages through
 * VideoRepository, with lastCursor as paging state shared by every load and clear path. Its
 * handleResult decides whether to replace or append and which status to show. Delete, unfavorite
 * and single-history actions from VideoListAdapter drop the item first and then call the server,
 * while EventBus handlers insert, update, remove or reload entries when videos change elsewhere.
 */
package com.cynefen.shortvideo.ui.fragment;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import app.news.BaseFragment;
import app.news.UrlResolver;
import app.media.ServiceHolder;
import app.recycler.LoadMoreAdapter;
import app.recycler.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.GridLayoutManagerEx;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.event.PlayUrlEvent;
import com.cynefen.shortvideo.model.FocusUserVideoList;
import com.cynefen.shortvideo.ui.adapter.VideoListAdapter;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.b_2;

import event.MyVideoDeleteEvent;
import event.VideoStatusEvent;
import event.VideoUpdateEvent;

import model.FalaUserInfo;
import model.LoginStateBean;
import model.Video;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;

import java.util.List;

import widget.ConfirmDialog;
import widget.ShareDialog;

/**
 * 收藏的视频，我的视频，浏览记录页面
 */

@Route(path = "/mine/botoomfragment")
public class CollectFragment extends BaseFragment implements VideoListAdapter.VideoActionListener {

    /**
     * Argument keys that initViews reads back; the three TYPE_ values are the only types that
     * getSource maps and that the type checks across this class compare against.
     */
    public static final String USER_ID_ARG = "USER_ID_KEY";
    public static final String FRAGMENT_TYPE_ARG = "TYPE_FRAGMENT";
    public static final String TYPE_COLLECT= "TYPE_FRAGMENT_COLLECT";
    public static final String TYPE_HISTORY = "TYPE_FRAGMENT_HISTORY";
    public static final String TYPE_MY_VIDEO = "TYPE_FRAGMENT_MY_VIDEO";
    /**
     * Sent only for the favorites type, through getUserPraises; set from the arguments and
     * replaced by the logged-in user's id on each LoginStateBean event when the user service has a
     * non-empty id.
     */
    private String userId;
    private List<Video> videoList;
    /**
     * Page sizes and the threshold below are both derived from these two values, so changing
     * either changes how many videos each request asks for.
     */
    private final int initialCount = 2;
    private final int gridSpanCount = 3;
    /**
     * Works out to 7; once no more pages remain, a list with fewer items shows STATE_NORMAL
     * instead of STATE_NO_MORE, both in handleResult and in the favorite-change handler.
     */
    private final int loadMoreThreshold = initialCount *gridSpanCount +1;//当videoList.size大于3*2=6个，标为状态：4 可以查看更多视频
    /**
     * Holds whichever confirm dialog was opened last so its listener can dismiss it; each of the
     * three confirm flows overwrites it.
     */
    private Dialog dialog;
    /**
     * Only one page load is kept: loadVideos cancels the previous subscription before starting a
     * new one, so an older response is not delivered after a newer request starts.
     */
    private Subscription  loadSubscription;
    private Subscription clearCollectSubscription;
    private Subscription clearHistorySubscription;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LoadMoreAdapter statusLayout;
    private VideoListAdapter adapter;

    private String fragmentType;//collect收藏 myVideo我的视频 history浏览记录
    /**
     * Paging cursor sent with each request. It is reset to "0" for first-page and refresh loads,
     * then taken from each response (lastId for own videos, lastCreateTime otherwise); both clear
     * handlers set it to "-1".
     */
    private String lastCursor;
    /**
     * The mode decides the page size, whether the cursor resets, whether results replace or extend
     * the list, and which refreshLayout call runs on failure.
     */
    public static final int MODE_FIRST_PAGE = 0;
    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;


    /**
     * Maps the fragment type to the source string this class reports; returns null when the type
     * is empty or not one of the three known types.
     */
    @Override
    public String getSource() {
        String source = null;
        if (TextUtils.isEmpty(fragmentType)) {
            return null;
        }
        switch (fragmentType) {
            case TYPE_COLLECT:
                source = "my_favorite";
                break;
            case TYPE_MY_VIDEO:
                source = "my_video";
                break;
            case TYPE_HISTORY:
                source = "play_history";
                break;
            default:
                break;
        }
        return source;
    }

    /**
     * Both values go into the arguments bundle, and initViews reads them back.
     */
    public static CollectFragment newInstance(String type,String userId) {
        CollectFragment collectFragment = new CollectFragment();
        Bundle arguments = new Bundle();
        arguments.putString(FRAGMENT_TYPE_ARG, type);
        arguments.putString(USER_ID_ARG, userId);
        collectFragment.setArguments(arguments);
        return collectFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mine_bottom;
    }



    protected boolean isLazyLoadEnabled() {
        return true;
    }


    @Override
    protected void initViews(View view) {
        // Without arguments the views are never set up; newInstance always supplies them.
        // bindViews also needs a non-null type, because it calls fragmentType.equals.
        if (getArguments()==null){
            return;
        }
        fragmentType = getArguments().getString(FRAGMENT_TYPE_ARG);
        // userId may be null here; only the favorites request uses it.
        userId = getArguments().getString(USER_ID_ARG);
        bindViews(view);
    }

    /**
     * Must run after fragmentType is set, since the adapter, the login check and the empty texts
     * all depend on it. Ends by starting the first load, or by showing a login prompt for the two
     * types that need a signed-in user.
     */
    protected void bindViews(View view) {
        recyclerView= view.findViewById(R.id.rvVideoList);
        refreshLayout= view.findViewById(R.id.srVideo);

        //创建视频列表的 recyclerView
        GridLayoutManagerEx gridLayoutManagerEx =  new GridLayoutManagerEx(getActivity(), gridSpanCount);//3列
        recyclerView.setLayoutManager(gridLayoutManagerEx);
        // The adapter receives the type and this fragment as its action listener, so the onItem
        // callbacks below are invoked from it.
        adapter = new VideoListAdapter(fragmentType,this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 分割线
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Fills the whole canvas with the page background before the items are drawn, so
                // the 2dp gaps set in getItemOffsets show this color.
                c.drawColor(Color.parseColor("#0e0f19"));
            }
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Uses a literal 3 for the column count, so it has to stay equal to gridSpanCount:
                // positions 1, 4, 7 and so on are the middle column and get 2dp on both sides to
                // separate it from its neighbours.
                if ((position) % 3 == 1) {//视图所在的位置,0,1,2循环
                    outRect.left = DisplayUtils.dpToPx(2.0F);
                    outRect.right = DisplayUtils.dpToPx(2.0F);
                }
                // Every item, whatever its column, gets a 2dp gap below it.
                outRect.bottom = DisplayUtils.dpToPx(2.0F);
            }
        });

        //视频数据的零条，报错的布局
        statusLayout = new LoadMoreAdapter(recyclerView);
        // Tapping the error view retries from the first page, which is the only recovery offered
        // when the initial load fails.
        statusLayout.setErrorClickListener(view1 -> loadVideos(MODE_FIRST_PAGE));
        statusLayout.getEmptyView().setBackgroundResource(R.color.color_0e0f19);
        statusLayout.getErrorView().setBackgroundResource(R.color.color_0e0f19);
        // The empty and error texts are moved from the centre of their layout to horizontally
        // centred, 96dp from the top; both casts require the text views to sit in a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParamsEmpty = (RelativeLayout.LayoutParams) statusLayout.getEmptyTextView().getLayoutParams();
        layoutParamsEmpty.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsEmpty.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsEmpty.setMargins(0, DisplayUtils.dpToPx(96.0F),0,0);
        //视频数据的零条，报错的布局
        RelativeLayout.LayoutParams layoutParamsError = (RelativeLayout.LayoutParams) statusLayout.getErrorTextView().getLayoutParams();
        layoutParamsError.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsError.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsError.setMargins(0, DisplayUtils.dpToPx(96.0F),0,0);
        //状态 1：显示列表，2：无数据，3：加载出错
        statusLayout.setState(LoadMoreAdapter.STATE_NORMAL);

        //加载更多数据
        videoList = adapter.getVideos();
        refreshLayout.b(false);
        // The callback registered through a starts a MODE_LOAD_MORE load, which continues from the
        // current lastCursor.
        refreshLayout.a((b_2) refreshLayout1 -> {
            loadVideos(MODE_LOAD_MORE);
        });

        //第一次加载数据
        if (fragmentType.equals(TYPE_HISTORY)) {//浏览历史，无需登录
            loadVideos(MODE_FIRST_PAGE);
        } else {//未登录，tip用户登录，否则加载数据
            // Favorites and own videos need a signed-in user. The check runs only once here; later
            // login changes arrive through onEvent(LoginStateBean).
            if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                loadVideos(MODE_FIRST_PAGE);
            } else {
                statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                if (fragmentType.equals(TYPE_COLLECT)) {
                    statusLayout.setEmptyText(getString(R.string.collect_no_login));
                } else {
                    statusLayout.setEmptyText(getString(R.string.my_video_no_login));
                }
            }
        }
    }

    /**刷新数据*/
    public void loadVideos(int mode) {
        // Any mode cancels the load in flight, including a pending load-more, so a refresh during
        // paging discards that page.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        //第一次加载数据，刷新视频列表，设置lastCursor为初始值
        if (mode != MODE_LOAD_MORE) {
            // First-page and refresh loads restart from cursor "0"; a load-more keeps whatever the
            // last response or clear left in lastCursor.
            lastCursor = "0";
        }

        //按类型加载数据；首次加载数据拉取24个视频，加载更多拉取12个视频
        Observable<FocusUserVideoList> videoListObservable = null;
        // History always asks for 2*3+4=10 items. Own videos and favorites ask for 2*3*4=24 on a
        // first page or refresh and 2*3*2=12 on load more. Favorites go through getUserPraises
        // with userId, own videos through getMyVideos without it.
        if (fragmentType.equals(TYPE_HISTORY)) {
            videoListObservable= VideoRepository.getService().getWatchHistory(
                    String.valueOf(initialCount * gridSpanCount + 4), lastCursor);
        } else if (fragmentType.equals(TYPE_MY_VIDEO)) {
            videoListObservable = VideoRepository.getService().getMyVideos(
                    mode != MODE_LOAD_MORE ? String.valueOf(initialCount * gridSpanCount * 4) : String.valueOf(initialCount * gridSpanCount * 2), lastCursor);
        } else {
            videoListObservable = VideoRepository.getService().getUserPraises(userId,
                    mode != MODE_LOAD_MORE ? String.valueOf(initialCount * gridSpanCount * 4) : String.valueOf(initialCount * gridSpanCount * 2), lastCursor);
        }

        // Scheduling, error mapping and lifecycle binding are applied before subscribing, so every
        // failure reaches onFailure as an ApiException.
        loadSubscription = videoListObservable.compose(RxTransformers.defaultSchedulers())
        .compose(RxTransformers.errorsToAppException())
        .compose(RxTransformers.bindLifecycle(this))
        .subscribe(new ApiObserver<FocusUserVideoList>() {
            @Override
            public void onNext(FocusUserVideoList result) {
                handleResult(result);
            }
            @Override
            public void onFailure(ApiException apiException) {
                // Only a first-page failure switches to the error view. Refresh and load-more
                // failures keep the current list and only pass false to refreshLayout.s or t.
                if (mode == MODE_FIRST_PAGE) {
                    statusLayout.setState(LoadMoreAdapter.STATE_ERROR);
                    refreshLayout.g();
                } else if (mode == MODE_REFRESH) {
                    refreshLayout.s(false);
                } else if (mode == MODE_LOAD_MORE) {
                    refreshLayout.t(false);
                }
                apiException.printStackTrace();
            }

            // Each result first moves the cursor, then replaces or extends the list, then settles
            // the status view, and finally passes hasMore to refreshLayout.a.
            public void handleResult(FocusUserVideoList result) {
                //收藏视频接口 lastCreateTime和hasMore；历史浏览接口 lastCreateTime和hasMore；我的视频接口 hasMore和lastId
                if (fragmentType.equals(TYPE_MY_VIDEO)) {
                    lastCursor = result.lastId;
                } else {
                    lastCursor = result.lastCreateTime;
                }

                // First page and refresh replace the whole list. An empty result shows the
                // type-specific empty text, and the adapter still receives result.videoList.
                if (mode == MODE_FIRST_PAGE || mode == MODE_REFRESH) {
                    refreshLayout.s(true);
                    //无数据的布局显示
                    if (CollectionUtils.isEmpty(result.videoList)) {
                        statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                        //无数据时
                        if (fragmentType.equals(TYPE_HISTORY)) {
                            statusLayout.setEmptyText(getString(R.string.tip_no_history));
                        } else if (fragmentType.equals(TYPE_MY_VIDEO)) {
                            statusLayout.setEmptyText(getString(R.string.empty_video));
                        } else if (fragmentType.equals(TYPE_COLLECT)) {
                            statusLayout.setEmptyText(getString(R.string.empty_like_video));
                        }
                    } else {
                        statusLayout.setState(LoadMoreAdapter.STATE_NORMAL);
                    }
                    adapter.setVideos(result.videoList);
                } else {
                    // Load-more appends the page after the existing items and leaves the status
                    // alone until the check below.
                    refreshLayout.t(true);
                    adapter.addVideos(result.videoList);
                }

                //没有更多数据时，视频不足7条不显示加载更多的布局
                if ((!result.getHasMore()) && (!CollectionUtils.isEmpty(result.videoList))) {
                    if (adapter.getItemCount() < (loadMoreThreshold)) {
                        statusLayout.setState(LoadMoreAdapter.STATE_NORMAL);
                    } else {
                        statusLayout.setState(LoadMoreAdapter.STATE_NO_MORE);
                    }
                }

                refreshLayout.a(result.getHasMore());
            }
        });
    }

    /**
     * Cancels the page load and both clear requests if they were started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (clearHistorySubscription != null) {
            clearHistorySubscription.unsubscribe();
        }
        if (clearCollectSubscription != null) {
            clearCollectSubscription.unsubscribe();
        }
    }

    /**
     * History reloads from the first page on every call whatever the flag says, since it needs no
     * login; the other types reload only when resumed is true.
     */
    public void setResumed(boolean resumed) {
        if (fragmentType.equals(TYPE_HISTORY)) {
            loadVideos(MODE_FIRST_PAGE);
            return;
        }
        if (resumed) {
            loadVideos(MODE_FIRST_PAGE);
        } else {
            // After logout the list is emptied and the same login prompt as in bindViews is shown.
            adapter.clearVideos();
            adapter.notifyDataSetChanged();
            statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
            if (fragmentType.equals(TYPE_COLLECT)) {
                statusLayout.setEmptyText(getString(R.string.collect_no_login));
            } else {
                statusLayout.setEmptyText(getString(R.string.my_video_no_login));
            }
        }
    }

    /**清除收藏视频列表所有视频*/
    public void clearCollectList() {
        // A new clear request cancels the subscription of a pending one, so only the latest result
        // is handled.
        if (clearCollectSubscription != null) {
            clearCollectSubscription.unsubscribe();
        }

        clearCollectSubscription = VideoRepository.getService().clearFavorites().compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<Void>() {

                    @Override
                    public void onNext(Void result) {
                        handleClearCollect(result);
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        ToastUtils.show(R.string.tip_clear_collect_error);
                        apiException.printStackTrace();
                    }

                    // Resets the cursor to "-1", passes false to refreshLayout.a, empties the
                    // adapter and shows the favorites empty text.
                    public void handleClearCollect(Void result) {
                        ToastUtils.show(R.string.tip_had_clear_collect_list);
                        lastCursor = "-1";
                        refreshLayout.a(false);
                        adapter.clearVideos();
                        statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                        statusLayout.setEmptyText(getString(R.string.tip_you_have_not_collect_video));
                    }
                });
    }

    /**清除浏览历史的所有或单个视频*/
    private void clearViewHistory(final String videoId) {
        // An empty or null videoId means the whole history: onRefresh passes "" and onItemFollowed
        // passes one video's id. A new call cancels the subscription of any pending one, so only
        // the last call's result is handled.
        if (clearHistorySubscription != null) {
            clearHistorySubscription.unsubscribe();
        }

        clearHistorySubscription = VideoRepository.getService().deleteWatchHistory(videoId).compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<Void>() {
            @Override
            public void onNext(Void result) {
                handleClearHistory(result);
            }

            @Override
            public void onFailure(ApiException apiException) {
                ToastUtils.show(R.string.tip_clear_view_history_error);
                apiException.printStackTrace();
            }

            public void handleClearHistory(Void result) {
                // Only the clear-all branch resets the list here, because onItemFollowed has
                // already removed the single entry before calling. Both branches send the
                // clear_play_history analytics event, marked all or single.
                if (TextUtils.isEmpty(videoId)) {//清除所有视频
                    ToastUtils.show(R.string.tip_had_clear_view_history);
                    lastCursor = "-1";
                    refreshLayout.a(false);
                    adapter.clearVideos();
                    statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                    statusLayout.setEmptyText(getString(R.string.tip_no_history));
                    Analytics.INSTANCE.newEvent("clear_play_history").
                            addParam("clear_amount", "all").send();
                } else {
                    Analytics.INSTANCE.newEvent("clear_play_history").
                            addParam("clear_amount", "single").send();
                }
            }
        });
    }

    /**LoginStateBean实体更新或用户数据更新，刷新数据*/
    @Subscribe
    public void onEvent(LoginStateBean loginStateBean) {
        // Takes the user id from the user service rather than from the event, and keeps the old
        // userId when the service has none; setResumed then reloads or empties the list according
        // to the login flag.
        FalaUserInfo userInfo = ServiceHolder.INSTANCE.getUserService().getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            userId = userInfo.getUserId();
        }

        setResumed(loginStateBean.isLogin());
    }

    /** VideoUpdateEvent被通知，更新视频是否被收藏某个视频*/
    @Subscribe
    public void onEvent(VideoUpdateEvent videoUpdateEvent) {
        // Only the favorites list reacts, and only to type 2 events, so the type 1 event posted by
        // unfavorite is ignored here.
        if (!fragmentType.equals(TYPE_COLLECT)) {
            return;
        }

        if (videoUpdateEvent.type == 2) {
            // A praised video is inserted at the top only if no item with the same id is already
            // in the list.
            if (videoUpdateEvent.video.relationship.isVideoPraise()) {
                boolean needInsertAtTop = true;
                for (Video video : adapter.getVideos()) {
                    if (TextUtils.equals(video.id, videoUpdateEvent.video.id)) {//当前视频已在列表中
                        needInsertAtTop = false;
                    }
                }
                if (needInsertAtTop) {
                    adapter.insertVideoAtTop(videoUpdateEvent.video);
                }

                // Uses the same 7-item threshold as handleResult: 6 items show STATE_NORMAL and 7
                // show STATE_NO_MORE.
                if (adapter.getItemCount() < (initialCount * gridSpanCount +1)) {//视频数量小于7
                    statusLayout.setState(LoadMoreAdapter.STATE_NORMAL);
                } else {
                    statusLayout.setState(LoadMoreAdapter.STATE_NO_MORE);
                }
            } else {
                // An unpraised video is removed at its first id match and the loop stops there; if
                // that empties the list, the favorites empty text is shown.
                for (int index = 0; index < videoList.size(); index++) {
                    Video video = videoList.get(index);
                    if (video.id.equals(videoUpdateEvent.video.id)) {
                        adapter.removeVideo(index);
                        if (CollectionUtils.isEmpty(videoList)) {
                            statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                            statusLayout.setEmptyText(getString(R.string.tip_you_have_not_collect_video));
                        } else {
                            if (adapter.getItemCount() < (loadMoreThreshold)) {//视频数量小于7，不显示查看更多
                                statusLayout.setState(LoadMoreAdapter.STATE_NORMAL);
                            } else {
                                statusLayout.setState(LoadMoreAdapter.STATE_NO_MORE);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**更新播放历史列表的数据*/
    @Subscribe
    public void onEvent(PlayUrlEvent playUrlEvent) {
        // Only the history list reacts. The loop is bounded by the adapter's list but reads
        // videoList, so both must hold the same items; entries with an empty id are skipped.
        if (!fragmentType.equals(TYPE_HISTORY)) {
            return;
        }

        boolean needInsertAtTop = true;
        for (int i = 0; i < adapter.getVideos().size(); i++) {
            if (!TextUtils.isEmpty(videoList.get(i).id)&&videoList.get(i).id.equals(playUrlEvent.video.id)) {
                adapter.updateVideoAt(i, playUrlEvent.video);
                //列表中已有此视频，只更新，不插入
                needInsertAtTop = false;
                break;
            }
        }

        if (needInsertAtTop) {
            adapter.insertVideoAtTop(playUrlEvent.video);
            // When the new entry is the only item, the status moves to STATE_NO_MORE; for longer
            // lists the status is left as it was.
            if (adapter.getVideos().size()==1) {
                statusLayout.setState(LoadMoreAdapter.STATE_NO_MORE);
            }
        }
    }

    /**我的视频，收到视频状态通知，刷新我的视频列表数据*/
    @Subscribe
    public void onEvent(VideoStatusEvent videoStatusEvent) {
        // Any status change reloads own videos from cursor "0"; the other types ignore the event.
        if (fragmentType.equals(TYPE_MY_VIDEO)) {
            loadVideos(MODE_REFRESH);
        }
    }

    /**视频被删除时从列表中移除；我的视频上传了新视频时刷新列表*/
    @Subscribe
    public void onEvent(MyVideoDeleteEvent deleteEvent) {
        // DELETE_MY_VIDEO removes the matching id from the list of every type, so a deleted upload
        // also leaves favorites and history. deleteMyVideo posts this event after onConfirm has
        // already removed the item from this fragment's list.
        if (deleteEvent.action.equals("DELETE_MY_VIDEO")) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).id.equals(deleteEvent.video.id)) {
                    adapter.removeVideo(i);
                    if (videoList.size() == 0) {
                        statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                        if (fragmentType.equals(TYPE_HISTORY)) {
                            statusLayout.setEmptyText(getString(R.string.tip_no_history));
                        } else if (fragmentType.equals(TYPE_MY_VIDEO)) {
                            statusLayout.setEmptyText(getString(R.string.tip_you_have_not_upload_video));
                        } else if (fragmentType.equals(TYPE_COLLECT)) {
                            statusLayout.setEmptyText(getString(R.string.tip_you_have_not_collect_video));
                        }
                    }
                    break;
                }
            }
        } else  if (deleteEvent.action.equals("UPLOAD_NEW_VIDEO")) {//上传了新视频，刷新我的视频列表
            // UPLOAD_NEW_VIDEO only reloads the own-videos list; any other action is ignored.
            if (fragmentType.equals(TYPE_MY_VIDEO)) {
                loadVideos(MODE_REFRESH);
            }
        }
    }


    @Override
    public void onItemClicked(Video video) {
        // The dialog actions need the activity as their context, so each one returns early once
        // the fragment has none.
        if (getActivity() == null) {
            return;
        }

        // The share dialog is built from the video's resolved thumbnail URL, title, share URL, id
        // and trace id.
        ShareDialog shareDialog = new ShareDialog(getActivity(),
                UrlResolver.resolveRelativeUrl(video.thumb),video.title, video.shareUrl, video.id, video.traceId,
                "share_type_short_video");
        shareDialog.show();
    }

    @Override
    public void onItemDeleted(Video video) {
        if (getActivity() == null) {
            return;
        }

        // Nothing changes unless onConfirm runs; cancelling only dismisses the dialog.
        dialog = ConfirmDialog.show(getActivity(), R.string.title_sure_delete_this_video,
                new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // The item is removed before the server call, and success is shown once it succeeds. The server call
                // runs only when the video was still in the list. indexOf relies on Video
                // equality.
                int position = videoList.indexOf(video);
                if (position >= 0) {
                    adapter.removeVideo(position);
                    if (videoList.size() == 0) {
                        statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                        statusLayout.setEmptyText(getString(R.string.tip_you_have_not_upload_video));
                    }
                    deleteMyVideo(video);//从服务器端删除该视频
                }
            }
        });
    }

    @Override
    public void onItemCollected(Video video) {
        // Unfavoriting is optimistic: the item leaves the list and its favorite flag is cleared
        // before removeFavorite is called. If the video is not in the list, no request is sent.
        int position = videoList.indexOf(video);
        if (position >= 0) {
            adapter.removeVideo(position);
            if (videoList.size() == 0) {
                statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                statusLayout.setEmptyText(getString(R.string.tip_you_have_not_collect_video));
            }
            video.relationship.setIsVideoFavorite(false);
            unfavorite(video);
        }
    }

    @Override
    public void onItemFollowed(Video video) {
        // The toast appears before the server call and even when the video is not in the list; the
        // server-side removal goes through clearViewHistory with this video's id.
        ToastUtils.show(R.string.tip_had_delete_this_view_history);
        int position = videoList.indexOf(video);
        if (position >= 0) {
            adapter.removeVideo(position);
            if (videoList.size() == 0) {
                statusLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                statusLayout.setEmptyText(getString(R.string.tip_no_history));
            }
            clearViewHistory(video.id);//删除服务器端当前视频
        }
    }

    /**
     * Asks for confirmation, then clears the whole watch history by passing an empty id to
     * clearViewHistory.
     */
    @Override
    public void onRefresh() {//清除浏览历史
        if (getActivity() == null) {
            return;
        }

        dialog = ConfirmDialog.show(getActivity(), R.string.sure_clear_view_history,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        clearViewHistory("");
                    }
                });
    }

    /**
     * Asks for confirmation, then removes every favorite through clearCollectList.
     */
    @Override
    public void onLoadMore() {//清除收藏视频列表
        if (getActivity() == null) {
            return;
        }

        dialog = ConfirmDialog.show(getActivity(), R.string.sure_clear_collect_list,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        clearCollectList();
                    }
                });
    }

    /**取消收藏当前视频*/
    private void unfavorite(Video video) {
        // An empty trace id is sent as "0". On success a type 1 VideoUpdateEvent is posted. On
        // failure the favorite flag is set back and a refresh reloads from cursor "0", which
        // restores the item if the server still lists it.
        String traceId = TextUtils.isEmpty(video.traceId) ? "0" : video.traceId;
        VideoRepository.getService().removeFavorite(video.id, traceId).compose(RxTransformers.defaultSchedulers())
        .compose(RxTransformers.errorsToAppException())
        .compose(RxTransformers.bindLifecycle(this))
        .subscribe(new ApiObserver<Void>() {
            @Override
            public void onNext(Void result) {
                ToastUtils.show(R.string.cancel_collect_success);
                EventBus.getDefault().post(new VideoUpdateEvent(video, 1));
            }

            @Override
            public void onFailure(ApiException apiException) {
                video.relationship.setIsVideoFavorite(true);
                loadVideos(MODE_REFRESH);
                apiException.printStackTrace();
            }
        });

    }
    /**从我的视频列表中删除当前视频*/
    private void deleteMyVideo(Video video) {

        // On success the MyVideoDeleteEvent tells every subscribed list to drop the video. On
        // failure a refresh reload replaces the list with the server's copy, undoing the early
        // removal.
        VideoRepository.getService().deleteVideo(video.id).compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<Void>() {
                    @Override
                    public void onNext(Void result) {
                        ToastUtils.show(R.string.tip_delete_my_video_success);
                        EventBus.getDefault().post(new MyVideoDeleteEvent(video, "DELETE_MY_VIDEO"));
                    }

                    @Override
                    public void onFailure(ApiException apiException) {
                        loadVideos(MODE_REFRESH);
                        apiException.printStackTrace();
                    }
                });

    }



}
