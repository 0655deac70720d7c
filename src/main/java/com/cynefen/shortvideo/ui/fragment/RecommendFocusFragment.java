/*
 * Shows a vertical list of recommended accounts, fetched whole in one request, and counts how many
 * of them the user already follows. setupViews builds the list over a shared recommendList, starts
 * the first load and wraps the RecyclerView in a LoadMoreAdapter status overlay. Every successful
 * load replaces the whole list and recounts followingCount. FollowChangedEvent then updates
 * matching entries in place and moves the count by one. setResumed writes the count into the
 * header text and shows or hides the follow banner, and a tap on the banner is rebroadcast on the
 * EventBus as FollowToastClickEvent.
 */
package com.cynefen.shortvideo.ui.fragment;

import app.news.BaseFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model2.ApiResponse;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.RecommendFocusInfo;
import com.cynefen.shortvideo.ui.adapter.RecommendFocusAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.d_2;

import event.FollowChangedEvent;
import events.FollowToastClickEvent;

import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendFocusFragment extends BaseFragment implements d_2 {
    /**
     * The mode matters only on failure: only a failed MODE_INIT load switches the overlay to the
     * error state.
     */
    public static final int MODE_INIT = 0;
    public static final int MODE_LOAD_MORE = 1;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView thankNumText;
    private RelativeLayout followToastLayout;
    private RecommendFocusAdapter adapter;
    /**
     * This is the same list instance the adapter was built with, so it is changed in place and
     * followed by notifyDataSetChanged rather than reassigned.
     */
    private List<RecommendFocusInfo> recommendList;
    /**
     * Holds the number of entries whose relationship.isFollowing is 1. It is recomputed on each
     * successful load and moved by one for each matching follow event.
     */
    private long followingCount = 0;
    private LoadMoreAdapter stateLayout;

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recommend_focus_page;
    }

    @Override
    protected void initViews(View view) {
        // The flag goes on the host activity's window, so it lasts beyond this list; nothing in
        // this class clears it.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setupViews(view);
    }

    protected void setupViews(View view) {
        // Resets the count so a recreated view starts from zero until the first response recounts
        // it.
        followingCount = 0;
        recyclerView = view.findViewById(R.id.search_focus);
        refreshLayout = view.findViewById(R.id.sr_recommend);
        followToastLayout = view.findViewById(R.id.follow_toast);
        thankNumText = view.findViewById(R.id.thank_num);
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recommendList = new ArrayList<>();
        adapter = new RecommendFocusAdapter(recommendList);
        recyclerView.setAdapter(adapter);
        loadFocusList(MODE_INIT);
        followToastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new FollowToastClickEvent());
            }
        });
        // The overlay starts in STATE_LOADING and only leaves it when a response arrives.
        stateLayout = new LoadMoreAdapter(recyclerView);
        refreshLayout.a(this);
        refreshLayout.a(false);
        // A tap on the error view makes the same refreshLayout.l() call that finishRefresh makes.
        stateLayout.setErrorClickListener(v -> refreshLayout.l());
        stateLayout.setLoadingIcon(R.drawable.bg_focus_recommend_loading);
        stateLayout.setState(LoadMoreAdapter.STATE_LOADING);
    }

    private void loadFocusList(final int mode) {
        VideoRepository.getService().getRecommendFollows()
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<ApiResponse<List<RecommendFocusInfo>>>() {
                    @Override
                    public void onNext(ApiResponse<List<RecommendFocusInfo>> data) {
                        // A null response leaves the list as it was. Otherwise the list is cleared
                        // and refilled in both modes, because the request takes no cursor.
                        if (data != null) {
                            // The count is reset before the recount so that repeated loads do not
                            // add up.
                            followingCount = 0;
                            recommendList.clear();
                            refreshLayout.s(true);
                            recommendList.addAll(data.getData());
                            for (RecommendFocusInfo model : data.getData()) {
                                // Null entries are still added to the list but are never counted.
                                // Example: three entries with isFollowing 1, 0, 1 give
                                // followingCount 2.
                                if (model != null && model.relationship != null && model.relationship.isFollowing == 1) {
                                    followingCount++;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Because the whole list arrives at once, a non-empty result goes
                            // straight to STATE_NO_MORE and never to a pageable state.
                            if (recommendList.size() == 0) {
                                stateLayout.setState(LoadMoreAdapter.STATE_EMPTY);
                            } else {
                                stateLayout.setState(LoadMoreAdapter.STATE_NO_MORE);
                            }
                            // The banner appears only when followingCount is above zero; the
                            // header text is always updated.
                            setResumed(true);
                        } else {
                            refreshLayout.s(false);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        refreshLayout.s(false);
                        if (mode == MODE_INIT) {
                            stateLayout.setState(LoadMoreAdapter.STATE_ERROR);
                        }
                    }
                });
    }

    @Subscribe
    public void onEvent(FollowChangedEvent event) {
        // A followCount of zero or less only hides the banner and leaves the list untouched.
        if (event.followCount > 0) {
            for (int i = 0; i < recommendList.size(); i++) {
                // Every matching entry is toggled, with no break, so the count moves once per
                // match. Entries with a relationship must have a non-null recommendUser.userId, or
                // the equals call fails.
                if (recommendList.get(i).relationship != null
                        && recommendList.get(i).recommendUser.userId.equals(event.userId)) {
                    if (event.following) {
                        recommendList.get(i).relationship.isFollowing = 1;
                        followingCount++;
                        setResumed(true);
                    } else {
                        recommendList.get(i).relationship.isFollowing = 0;
                        followingCount--;
                        setResumed(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            setResumed(false);
        }
    }

    public void setResumed(boolean showToast) {
        // The count is formatted into R.string.num_my_follow. Example: a count of 2 fills the
        // format with "2".
        String num = String.valueOf(getFollowingCount());
        String str = String.format(getResources().getString(R.string.num_my_follow), num);
        thankNumText.setText(str);
        if (showToast && getFollowingCount() > 0) {
            followToastLayout.setVisibility(View.VISIBLE);
        } else {
            followToastLayout.setVisibility(View.GONE);
        }
    }

    private long getFollowingCount() {
        return followingCount;
    }

    @Override
    public void b(l layout) {
        loadFocusList(MODE_LOAD_MORE);
    }

    /**
     * Public entry point that makes the same refreshLayout.l() call as a tap on the error view.
     */
    public void finishRefresh() {
        refreshLayout.l();
    }

}
