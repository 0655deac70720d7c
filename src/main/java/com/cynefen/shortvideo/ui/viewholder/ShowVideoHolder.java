/*
 * Extends MyVideoHolder to send a show_video analytics event each time a non-null video is bound;
 * the superclass handles the display.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.cynefen.common.analytics.Analytics;

import app.media.HistoryManager;

import model.Video;

public class ShowVideoHolder extends MyVideoHolder {
    private ImageView leftImage;
    private ImageView rightImage;

    public ShowVideoHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
    }

    @Override
    public void bind(Video item) {
        super.bind(item);
        // super.bind runs even for a null item, and only the event is skipped. The class,
        // secondary class and origin come from cid, tagId and HistoryManager's last entry.
        if (item == null) {
            return;
        }
        Analytics.INSTANCE.newEvent("show_video")
            .addParam("video_class", String.valueOf(item.cid))
            .addParam("video_secondary_class", String.valueOf(item.tagId))
            .addParam("video_origin", HistoryManager.getInstance().getLast())
            .send();
    }
}
