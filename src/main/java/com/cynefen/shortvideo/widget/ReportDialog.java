/*
 * Shows a bottom sheet where the user picks up to three report reasons for a user or a video and
 * sends them to the server. Construction builds the views and loads the reason list, first from a
 * JSON copy in preferences and otherwise from the network, which then refreshes that copy. Taps
 * keep selectedReasons in step with each reason's isSelect flag. The action button submits through
 * the request the constructor chose, and dismissing cancels both pending requests.
 */
package com.cynefen.shortvideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.ReportReason;
import com.cynefen.shortvideo.ui.adapter.ReportReasonAdapter;
import com.cynefen.utils.CollectionUtils;

import app.media.HistoryManager;

import app.recycler.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import model.Video;

import rx.Subscription;

public class ReportDialog extends Dialog {
    public static final String TYPE_USER = "TYPE_REPORT_USER";
    public static final String TYPE_VIDEO = "TYPE_REPORT_VIDEO";
    /**
     * Preferences key for the reason list stored as a Gson JSON array; once a non-empty list is
     * stored there, loadReasons uses it without contacting the server.
     */
    public static final String REPORT_CACHE_KEY = "REPORT_KEY";
    private static final int MAX_SELECTED = 3;
    private RecyclerView reasonRecycler;
    private TextView actionView;
    private ReportReasonAdapter reasonAdapter;
    private List<ReportReason> reasons;
    /**
     * Mirror of the reasons whose isSelect is true; its order is the order getReasonIds and the
     * analytics loops use.
     */
    private List<ReportReason> selectedReasons = new ArrayList<>();
    private Subscription reportSubscription;
    private Subscription fetchSubscription;
    /**
     * Either TYPE_USER or TYPE_VIDEO, set by the constructor; submitReport sends a user report
     * only for TYPE_USER and a video report otherwise, so only one of userId and video is used.
     */
    private String reportType;
    private Video video;
    private String userId;
    private Context context;

    public ReportDialog(@NonNull Context context, String userId) {
        super(context, R.style.LiveLibsBottomDialogShare);
        this.context = context;
        this.userId = userId;
        reportType = TYPE_USER;
        initView();
    }

    public ReportDialog(@NonNull Context context, Video video) {
        super(context, R.style.LiveLibsBottomDialogShare);
        this.context = context;
        this.video = video;
        reportType = TYPE_VIDEO;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_report);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window win = getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
            win.setAttributes(lp);
        }

        // The adapter has to exist before loadReasons runs, because a cache hit or a fetched list
        // is handed to it through setReasons.
        reasonAdapter = new ReportReasonAdapter(reasons, layoutPosition -> {
            // Rebuilt from the flags on each tap, reading the reasons field, so the count reflects
            // the list actually shown even after handleReasons swaps in a new one.
            selectedReasons.clear();
            for (ReportReason reason : reasons) {
                if (reason.isSelect) {
                    selectedReasons.add(reason);
                }
            }
            // With three already selected, tapping an unselected fourth reason only shows a toast
            // and changes nothing; tapping one of the three still goes through and deselects it,
            // leaving two.
            if (selectedReasons.size() == MAX_SELECTED && !reasons.get(layoutPosition).isSelect) {
                ToastUtils.show(R.string.only_allow_three);
                return;
            } else {
                reasons.get(layoutPosition).isSelect = !reasons.get(layoutPosition).isSelect;
                reasonAdapter.notifyItemChanged(layoutPosition);
            }
            // The flag has just been toggled, so a newly selected reason is appended and a
            // deselected one removed, keeping the list equal to the flagged reasons.
            if (reasons.get(layoutPosition).isSelect) {
                selectedReasons.add(reasons.get(layoutPosition));
            } else {
                selectedReasons.remove(reasons.get(layoutPosition));
            }
            if (selectedReasons.size() > 0) {
                actionView.setText(R.string.title_btn_complete);
            } else {
                actionView.setText(R.string.cancel);
            }
        });

        // loadReasons may start a network request here, before the views below are looked up; a
        // fetched list reaches the adapter later, through the callback.
        loadReasons();
        reasonRecycler = findViewById(R.id.rvReason);
        actionView = findViewById(R.id.tvClose);
        reasonRecycler.setLayoutManager(new LinearLayoutManagerEx(getContext(), LinearLayoutManagerEx.VERTICAL, false));
        reasonRecycler.setAdapter(reasonAdapter);
        actionView.setOnClickListener(view -> {
            if (selectedReasons.size() > 0) {
                // Cancels a report still in flight so repeated clicks do not leave several
                // subscriptions, since only the newest is kept in reportSubscription.
                if (reportSubscription != null) {
                    reportSubscription.unsubscribe();
                }
                submitReport();
            } else {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both requests are cancelled once the window goes away, so their callbacks no longer
        // update the list or show toasts for a closed dialog.
        if (reportSubscription != null) {
            reportSubscription.unsubscribe();
        }
        if (fetchSubscription != null) {
            fetchSubscription.unsubscribe();
        }
    }

    /**
     * Joins the selected reason ids with commas in selection order, e.g. ids 4 then 7 give "4,7";
     * with nothing selected it returns an empty string.
     */
    public String getReasonIds() {
        StringBuilder reasonIds = new StringBuilder();
        for (int i = 0; i < selectedReasons.size(); i++) {
            if (i != 0) {
                reasonIds.append(",");
            }
            reasonIds.append(selectedReasons.get(i).reasonId);
        }
        return reasonIds.toString();
    }

    private void loadReasons() {
        reasons = new ArrayList<>();
        String cache = PrefUtils.getStringWithDefault(REPORT_CACHE_KEY, "");
        if (TextUtils.isEmpty(cache)) {
            fetchReasons();
        } else {
            Type listType = new TypeToken<ArrayList<ReportReason>>() {
            }.getType();
            // The TypeToken keeps the element type so Gson builds ReportReason objects; a null or
            // empty result falls back to fetching.
            reasons = new Gson().fromJson(cache, listType);
            if (CollectionUtils.isEmpty(reasons)) {
                fetchReasons();
            } else {
                reasonAdapter.setReasons(reasons);
            }
        }
    }

    private void fetchReasons() {
        if (fetchSubscription != null) {
            fetchSubscription.unsubscribe();
        }
        fetchSubscription = VideoRepository.getService().getReportReasons()
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver<List<ReportReason>>() {
                    @Override
                    public void onFailure(ApiException e) {
                        ToastHelper.showShortToast(getContext(), e.getMessage());
                    }

                    @Override
                    public void onNext(List<ReportReason> t) {
                        handleReasons(t);
                    }

                    public void handleReasons(List<ReportReason> reasons) {
                        // A null or empty response leaves the current list and the cache
                        // untouched.
                        if (!CollectionUtils.isEmpty(reasons)) {
                            ReportDialog.this.reasons = reasons;
                            reasonAdapter.setReasons(ReportDialog.this.reasons);
                            // Writes the fresh list back under REPORT_CACHE_KEY, which later
                            // dialogs read in loadReasons instead of fetching again.
                            PrefUtils.putString(REPORT_CACHE_KEY, new Gson().toJson(ReportDialog.this.reasons));
                        }
                    }
                });
    }

    public void submitReport() {
        // Nothing is sent unless context is a com.trello.rxlifecycle.LifecycleProvider. The user request takes
        // it as an argument, and the video request binds to it.
        if (context instanceof com.trello.rxlifecycle.LifecycleProvider) {
            if (TYPE_USER.equals(reportType)) {
                reportSubscription = VideoRepository.getInstance().reportUser((com.trello.rxlifecycle.LifecycleProvider) context, userId, getReasonIds(), new ApiObserver<Void>() {
                    @Override
                    public void onFailure(ApiException e) {
                        ToastHelper.showShortToast(getContext(), e.getMessage());
                    }

                    @Override
                    public void onNext(Void t) {
                        onReportSuccess(t);
                    }

                    public void onReportSuccess(Void data) {
                        ToastHelper.showShortToast(getContext(), getContext().getString(R.string.toast_report_success));
                        // dismiss also cancels reportSubscription but leaves selectedReasons
                        // intact, so the loop after it still sends one report_user event per
                        // chosen reason.
                        dismiss();
                        for (ReportReason item : selectedReasons) {
                            Analytics.INSTANCE.newEvent("report_user")
                                    .addParam("report_reason_id", String.valueOf(item.reasonId))
                                    .addParam("report_reason", item.reasonText)
                                    .send();
                        }
                    }
                });
            } else {
                // Same request chain as fetchReasons plus a lifecycle binding to context; video.id
                // and the joined ids are the only request data.
                reportSubscription = VideoRepository.getService().reportVideo(video.id, getReasonIds())
                        .compose(RxTransformers.defaultSchedulers())
                        .compose(RxTransformers.errorsToAppException())
                        .compose(RxTransformers.bindLifecycle(context))
                        .subscribe(new ApiObserver<Void>() {
                            @Override
                            public void onFailure(ApiException e) {
                                ToastHelper.showShortToast(getContext(), e.getMessage());
                            }

                            @Override
                            public void onNext(Void t) {
                                onReportSuccess(t);
                            }

                            public void onReportSuccess(Void data) {
                                ToastUtils.show(R.string.toast_report_success);
                                dismiss();
                                // One report_video event per selected reason, each carrying the
                                // video's class and tag ids and the last entry from HistoryManager
                                // as the playing page.
                                for (ReportReason item : selectedReasons) {
                                    Analytics.INSTANCE.newEvent("report_video")
                                            .addParam("video_class", String.valueOf(video.cid))
                                            .addParam("video_secondary_class", String.valueOf(video.tagId))
                                            .addParam("play_page", HistoryManager.getInstance().getLast())
                                            .addParam("report_reason_id", String.valueOf(item.reasonId))
                                            .addParam("report_reason", item.reasonText)
                                            .send();
                                }
                            }
                        });
            }
        }
    }
}
