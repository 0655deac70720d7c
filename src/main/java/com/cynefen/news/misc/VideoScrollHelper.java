/*
 * Builds a RecyclerView scroll listener that resets the shared player when scrolling stops and the
 * playing video is not in any visible row. Rows are looked up by position in currVideos, so that
 * list must match the adapter's order.
 */
package com.cynefen.news.misc;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cynefen.shortvideo.player.PlayerManager;

import java.util.List;

import model.Video;

public class VideoScrollHelper {

    public static RecyclerView.OnScrollListener createAutoPlayListener(List<Video> currVideos) {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when the list comes to rest, not on every scroll frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                long videoId = PlayerManager.getInstance().getCurrentVideoId();
                // A current id of -1 is treated as nothing playing, so there is nothing to reset.
                if (videoId == -1) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager1 = (LinearLayoutManager) layoutManager;
                    int firstItem = layoutManager1.findFirstVisibleItemPosition();
                    int lastItem = layoutManager1.findLastVisibleItemPosition();
                    for (int i = firstItem; i <= lastItem; i++) {
                        Video v = currVideos.get(i);
                        // Video ids are strings and are parsed to long for the comparison. If any
                        // visible row holds the playing video, playback continues.
                        if (Long.parseLong(v.id) == videoId) {
                            return;
                        }
                    }

                    // Reached only when none of the visible rows holds the playing video. Layout
                    // managers other than LinearLayoutManager skip the check entirely.
                    PlayerManager.getInstance().reset();
                }
            }
        };
        return listener;
    }
}
