/*
 * Hands out detail views by view type and keeps one instance per type in a SparseArray. Later
 * calls for the same type return the first instance, built with the first call's context.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.content.Context;
import android.util.SparseArray;

import model.Video;

public class CachedVideoDetailViewFactory implements VideoDetailViewFactory {

    private SparseArray<VideoDetailUi> viewCache = new SparseArray<>();

    @Override
    public VideoDetailUi createView(int viewType, Context context) {
        VideoDetailUi detailView = viewCache.get(viewType);
        if (detailView == null) {
            switch (viewType) {
                case Video.TYPE_NORMAL:
                    detailView = new VideoDetailView(context);
                    break;
                case Video.TYPE_YOUTUBE:
                    detailView = new VideoDetailYouTuBeView(context);
                    break;
                // Unknown types get a plain VideoDetailView cached under their own key, so each
                // distinct unknown type gets a separate instance.
                default:
                    detailView = new VideoDetailView(context);
                    break;
            }
            viewCache.put(viewType, detailView);
        }
        return detailView;
    }
}
