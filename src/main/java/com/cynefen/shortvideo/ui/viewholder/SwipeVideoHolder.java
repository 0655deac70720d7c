/*
 * Extends MyVideoHolder for rows whose item view is a SwipeMenuLayout; every cast here assumes
 * that type. bindActions binds the video through the parent and wires the two menu buttons. Each
 * button calls f() on the layout and then reports the item to the listener as followed or clicked.
 * bindActions also logs a show_video analytics event. showSwipeGuide shows an overlay anchored on
 * this row, and dismissing it calls e() on the layout and records swipeLeftShown in preferences.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.adapter.VideoListAdapter;

import app.media.HistoryManager;

import guide.Guide;
import guide.listener.GuideListener;
import guide.model.GuideAnchor;
import guide.model.GuideComponent;
import guide.core.GuideManager;

import model.StoroKey;
import model.Video;

public class SwipeVideoHolder extends MyVideoHolder {


    private ImageView firstButton;
    private ImageView secondButton;


    public SwipeVideoHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
    }

    public void bindActions(Video item, VideoListAdapter.VideoActionListener listener) {
        // The parent bind runs first, so the base views show the item before the menu buttons get
        // their listeners.
        super.bind(item);
        firstButton.setOnClickListener(v -> {
            SwipeMenuLayout menuLayout = (SwipeMenuLayout) itemView;
            menuLayout.f();
            listener.onItemFollowed(item);
        });
        secondButton.setOnClickListener(v -> {
            SwipeMenuLayout menuLayout = (SwipeMenuLayout) itemView;
            menuLayout.f();
            listener.onItemClicked(item);
        });
        // Logged on every bindActions call, so a row that is bound again reports show_video again.
        // video_origin is whatever HistoryManager returns as last.
        Analytics.INSTANCE.newEvent("show_video")
                .addParam("video_class", String.valueOf(item.cid))
                .addParam("video_secondary_class", String.valueOf(item.tagId))
                .addParam("video_origin", HistoryManager.getInstance().getLast())
                .send();
    }

    /**
     * The item view's Context must be an Activity, or the cast fails. The guide is tagged with
     * this class name, and both the guide and its component are set to auto-dismiss.
     */
    public void showSwipeGuide() {
        Guide.with((Activity) itemView.getContext())
                .tag(SwipeVideoHolder.class.getName())
                .setAutoDismiss(true)
                .listener(new GuideListener() {
                    @Override
                    public void onShow(GuideManager guideManager) {

                    }

                    @Override
                    public void onDismiss(GuideManager guideManager) {
                        SwipeMenuLayout menuLayout = (SwipeMenuLayout) itemView;
                        menuLayout.e();
                        // The flag is stored only on dismissal, so a guide that is shown but never
                        // dismissed leaves it unset.
                        PrefUtils.putBoolean(StoroKey.GuideKey.swipeLeftShown, true);
                    }
                }).addComponent(GuideComponent.create()
                        .anchor(itemView, GuideAnchor.Style.CUSTOM6)
                        .layout(R.layout.guide_left_swipe)
                        .setAutoDismiss(true)
                        .onClick(v -> {
                            SwipeMenuLayout menuLayout = (SwipeMenuLayout) itemView;
                            menuLayout.d();
                        })
                        .backgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_b3000000)))
                .show();
        // guide_name is always the fixed value me_tab, whichever row shows the guide.
        Analytics.INSTANCE.newEvent("trigger_guide")
                .addParam("guide_name", "me_tab")
                .send();
    }
}
