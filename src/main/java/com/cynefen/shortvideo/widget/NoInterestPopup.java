/*
 * Popup with a single "not interested" entry for one video. The constructor inflates and measures
 * the content and wires the entry's tap to dislikeVideo. dislikeVideo builds an analytics event,
 * sends a not-interested request to the video service, and posts the video's id and type on the
 * EventBus. It then shows a tip and closes the popup. The popup closes without waiting for the
 * request to finish.
 */
package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.HistoryManager;
import app.recycler.ToastUtils;

import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.StringIntPair;
import com.cynefen.shortvideo.api.VideoRepository;

import model.Video;

import org.greenrobot.eventbus.EventBus;

public class NoInterestPopup extends PopupWindow {
    private View contentView;
    private Context context;
    private int contentWidth;
    private android.widget.TextView noInterestText;
    private Video video;

    public NoInterestPopup(@NonNull Context context, Video video) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_no_interest, null);

        noInterestText = (TextView) contentView.findViewById(R.id.tvNoInterest);

        // Touches outside the content are delivered to the popup, so a tap elsewhere can close it.
        setOutsideTouchable(true);
        setContentView(contentView);
        // Measuring with unconstrained specs gives the content's natural width, which is stored in
        // contentWidth before the popup is ever shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentWidth = (contentView.getMeasuredWidth());
        this.setBackgroundDrawable(new ColorDrawable(getContentView().getContext().getResources().getColor(R.color.translate)));
        this.video = video;

        noInterestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislikeVideo();
            }
        });
    }

    public void showAt(View v, int offsetFromLeftAnchor, int topOffset) {
        // Gravity 0 means no gravity, so both offsets are measured from the top-left of the window
        // that holds v.
        showAtLocation(v, 0, offsetFromLeftAnchor, topOffset);
    }

    private void dislikeVideo() {
        Analytics.INSTANCE.newEvent("dislike_video")
                .addParam("video_class", String.valueOf(video.cid))
                .addParam("video_secondary_class", video.tagId)
                .addParam("play_page", HistoryManager.getInstance().getLast());
        // An empty or missing traceId is sent as "0".
        VideoRepository.getService()
                .markNotInterested(video.id, TextUtils.isEmpty(video.traceId) ? "0": video.traceId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver<Void>() {
                    // Both callbacks are empty. Success and failure are ignored, and the event,
                    // tip and dismiss below run whatever the outcome.
                    @Override
                    public void onNext(Void data) {
                    }

                    @Override
                    public void onFailure(ApiException e) {
                    }
                });
        EventBus.getDefault().post(new StringIntPair(video.id, video.type));
        ToastUtils.show(R.string.tip_will_reduce_there);
        dismiss();
    }
}
