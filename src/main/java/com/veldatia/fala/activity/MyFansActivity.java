/*
 * Shows a paged list of either the followers or the followed accounts of the signed-in user or of
 * another user, picked by two intent extras. initView reads the extras, sets the title and the
 * auto-reply entry, then runs the first load. The refresh-layout callbacks re-enter loadData with
 * a mode that decides whether the paging cursor is reset. Each page is added to userList, which
 * the adapter shares, and lastCreateTime carries the cursor between pages. Follow-change events
 * from the event bus update one matching row in place.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;
import com.veldatia.fala.R;
import com.veldatia.fala.adapter.UserFollowAdapter;
import com.veldatia.fala.api.UserCenterClient;

import app.media.ServiceHolder;
import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import model.UserCenterFansListInfo;
import model.UserCenterFollowInfo;

import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

@Route(path = "/user/MyFansActivity")
public class MyFansActivity extends BaseActivity implements View.OnClickListener, b_2, d_2 {
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    LinearLayout autoBackLayout;
    TextView autoBackText;
    TextView titleText;
    ImageView backIcon;
    private static final String KEY_UID = "uid";
    private static final String KEY_GET_FANS = "get_fans";
    /**
     * True when no uid extra was given or the uid equals the current user id; it picks the self
     * endpoints and gates onEvent.
     */
    private boolean isSelf = false;
    private String uid;
    private List<UserCenterFollowInfo> userList;
    private LoadMoreAdapter loadMoreAdapter;
    private UserFollowAdapter adapter;
    /**
     * Paging cursor: "-1" is sent for first and refresh loads, and every response overwrites it;
     * only load-more sends the stored value.
     */
    private String lastCreateTime = "-1";
    private static final int PAGE_SIZE = 20;
    private static final int MODE_FIRST = 0;
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    /**
     * Holds the request in flight so loadData can refuse to start a second one, and onDestroy can
     * cancel it.
     */
    private Subscription subscription;
    private boolean isFans;

    /**
     * isFans picks followers over following; a null uid opens the current user's own list.
     */
    public static void start(Context context, boolean isFans, String uid) {
        Intent intent = new Intent(context, MyFansActivity.class);
        intent.putExtra(KEY_GET_FANS, isFans);
        intent.putExtra(KEY_UID, uid);
        context.startActivity(intent);
    }

    @Override
    public String getSource() {
        return isFans ? "fans_list" : "follow_list";
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_fan;
    }

    @Override
    protected void initView() {
        bindViews();
        this.isFans = getIntent().getBooleanExtra(KEY_GET_FANS, false);
        this.uid = getIntent().getStringExtra(KEY_UID);
        // The uid is compared with the stored user id, so passing one's own id behaves the same as
        // passing none.
        if (this.uid == null) isSelf = true;
        else isSelf = this.uid.equals(ServiceHolder.INSTANCE.getUserService().getUserId());
        // The auto-reply entry is shown only on the user's own fans list; every other combination
        // hides it.
        if(isSelf){
            if (isFans) {
                titleText.setText(getString(R.string.user_center__me_fans));
                autoBackLayout.setVisibility(View.VISIBLE);
            } else {
                titleText.setText(getString(R.string.user_center__me_follow));
                autoBackLayout.setVisibility(View.GONE);
            }
        }else {
            autoBackLayout.setVisibility(View.GONE);
            if (isFans) {
                titleText.setText(getString(R.string.user_center__ta_fans));
            }else {
                titleText.setText(getString(R.string.user_center__ta_follow));
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(this));
        userList = new ArrayList<>();
        // The adapter is given this same list instance, so the later clear and addAll followed by
        // a notify update the rows; assigning a new list to userList would leave the adapter on
        // the old one.
        adapter = new UserFollowAdapter(userList);
        recyclerView.setAdapter(this.adapter);

        loadMoreAdapter = new LoadMoreAdapter(recyclerView);
        loadMoreAdapter.setErrorClickListener(view -> refreshLayout.l());
        loadMoreAdapter.setEmptyIcon(R.drawable.no_date_user);
        if (isFans) {
            loadMoreAdapter.setEmptyText(getString(R.string.user_center__no_fans));
            Analytics.INSTANCE.newEvent("view_fans").send();
        } else {
            loadMoreAdapter.setEmptyText(getString(R.string.user_center__no_following));
            Analytics.INSTANCE.newEvent("view_followed").send();
        }
        // Start in the normal state; the first response then switches it to empty, no-more or
        // normal.
        loadMoreAdapter.setState(LoadMoreAdapter.STATE_NORMAL);
        this.loadData(MODE_FIRST);
    }

    private void bindViews(){
        titleText = findViewById(R.id.tvTitle);
        autoBackText = findViewById(R.id.tv_auto_back);
        autoBackLayout = findViewById(R.id.ll_auto_back);
        refreshLayout = findViewById(R.id.srFans);
        recyclerView = findViewById(R.id.rvFans);
        backIcon = findViewById(R.id.ibBack);
        autoBackLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // The casts choose which overload of a receives this activity, so it is registered under
        // both interfaces.
        refreshLayout.a((d_2) this);
        refreshLayout.a((b_2) this);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so the white status bar with
        // dark icons is set only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if(i == R.id.ll_auto_back){
            startActivity(new Intent(this, SetAutoBackActivity.class));
        }else if(i == R.id.ibBack){
            finish();
        }
    }

    private void loadData(final int mode) {
        // While a request is running any new call is dropped, so a refresh started during a
        // load-more gets no new request.
        if (subscription != null && !subscription.isUnsubscribed()) return;
        // Four endpoints cover fans or following times self or other, and only the other-user ones
        // take uid. Example: a refresh of another user's following list calls
        // listUserFollowing(uid, 20, "-1").
        subscription = (isFans
                ? isSelf
                        ? UserCenterClient.getUserApi().listFollowers(PAGE_SIZE, mode == MODE_LOAD_MORE ? lastCreateTime : "-1")
                        : UserCenterClient.getUserApi().listUserFollowers(uid, PAGE_SIZE, mode == MODE_LOAD_MORE ? lastCreateTime : "-1")
                : isSelf
                        ? UserCenterClient.getUserApi().listFollowing(PAGE_SIZE, mode == MODE_LOAD_MORE ? lastCreateTime : "-1")
                        : UserCenterClient.getUserApi().listUserFollowing(uid, PAGE_SIZE, mode == MODE_LOAD_MORE ? lastCreateTime : "-1"))
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<UserCenterFansListInfo>() {
                    @Override
                    public void onFailure(ApiException e) {
                        showError(e, mode);
                    }

                    @Override
                    public void onNext(UserCenterFansListInfo result) {
                        // A null result leaves the list and the footer state unchanged.
                        if (result == null) return;
                        // Must run before addAll: for first and refresh loads it clears the list,
                        // so the page replaces old rows, while load-more appends.
                        prepareLoad(mode);
                        lastCreateTime = result.lastCreateTime;
                        userList.addAll(result.date);
                        adapter.notifyDataSetChanged();
                        int listState = result.hasMore;
                        // The empty state is used only when a first or refresh page has no rows;
                        // an empty load-more page goes to updateListState instead.
                        if (mode != MODE_LOAD_MORE && result.date.size() == 0) {
                            loadMoreAdapter.setState(LoadMoreAdapter.STATE_EMPTY);
                        } else updateListState(listState, userList.size() % 2 == 1);
                    }
                });
    }

    private void showError(ApiException error, int mode) {
        ToastHelper.showShortToast(this, error.getMessage());
        // A load-more failure is reported to t(false) and other modes to s(false); only the first
        // load switches to the error state, because a failed refresh still has rows to show.
        if (mode == MODE_LOAD_MORE) {
            refreshLayout.t(false);
        } else {
            refreshLayout.s(false);
            if (mode == MODE_FIRST) loadMoreAdapter.setState(LoadMoreAdapter.STATE_ERROR);
        }
    }

    @Override
    public void a(l layout) {
        loadData(MODE_LOAD_MORE);
    }

    @Override
    public void b(l layout) {
        loadData(MODE_REFRESH);
    }

    /**
     * hasMore equal to 1 keeps paging on; any other value sets no-more and picks a background from
     * the flag, "#fafbfc" when true and white when false, for the empty view if present and for
     * the list.
     */
    private void updateListState(int listState, boolean even) {
        if (listState == 1) {
            refreshLayout.a(true);
            loadMoreAdapter.setState(LoadMoreAdapter.STATE_NORMAL);
        } else {
            refreshLayout.a(false);
            loadMoreAdapter.setState(LoadMoreAdapter.STATE_NO_MORE);
            if (loadMoreAdapter.getEmptyView() != null) {
                if (even) {
                    loadMoreAdapter.getEmptyView().setBackgroundColor(Color.parseColor("#fafbfc"));
                } else {
                    loadMoreAdapter.getEmptyView().setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
            if (even) {
                recyclerView.setBackgroundColor(Color.parseColor("#fafbfc"));
            } else {
                recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    private void prepareLoad(int mode) {
        // First and refresh modes clear the rows and call s(true); load-more keeps them and calls
        // t(true).
        if (mode == MODE_FIRST || mode == MODE_REFRESH) {
            refreshLayout.s(true);
            userList.clear();
        } else refreshLayout.t(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its callbacks do not touch views after destruction.
        if (subscription != null) subscription.unsubscribe();
    }

    @Override
    protected boolean isOnEventBus() {
        // Returning true puts the activity on the event bus so onEvent is delivered.
        return true;
    }

    @Subscribe
    public void onEvent(event.FollowChangedEvent event) {
        // Only the user's own lists change; others' lists and empty lists ignore the event.
        if (!isSelf || this.userList == null || this.userList.size() <= 0) return;
        // Linear scan that skips rows with no user or user id, updates the first row whose id
        // matches, and returns after one row.
        for (int i = 0; i < this.userList.size(); i++) {
            if (this.userList.get(i).user != null) {
                if (this.userList.get(i).user.getUserId() != null) {
                    if (this.userList.get(i).user.getUserId().equals(event.userId)) {
                        this.userList.get(i).fanUserRelationship.setFollowing(event.following);
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }
}
