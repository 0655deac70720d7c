/*
 * Hosts a horizontal list of landscape video cards. One LandscapeVideoAdapter is created at
 * construction and kept; setVideos stores the list for the spacing decoration and hands the same
 * list to the adapter.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.adapter.LandscapeVideoAdapter;

import guide.util.DensityUtils;

import java.util.List;

import model.Video;

public class RecommendVideosHolder extends RecyclerView.ViewHolder {

    private List<Video> videos;
    private RecyclerView recyclerView;
    private final int spacing = 6;

    private LandscapeVideoAdapter videoAdapter;

    public RecommendVideosHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        recyclerView = (RecyclerView) itemView.findViewById(R.id.rvRecommendVideo);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManagerEx(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        videoAdapter = new LandscapeVideoAdapter();

        recyclerView.setAdapter(videoAdapter);

        // onDraw runs before the item views are drawn, so the whole list area is painted white
        // beneath them.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                c.drawColor(recyclerView.getContext().getResources().getColor(R.color.white));

            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only items that are neither first nor last get a right gap of spacing dp
                // converted to pixels. With 4 videos, positions 1 and 2 get it and 0 and 3 do not.
                // Every item gets a bottom offset of spacing. videos must be set before layout,
                // because its size is read here.
                int position = parent.getChildAdapterPosition(view);

                if (position != 0 && position != videos.size() - 1) {
                    outRect.right = DensityUtils.dpToPx(recyclerView.getContext(), spacing);
                }
                outRect.bottom = spacing;
            }


        });
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
        videoAdapter.setVideos(this.videos);
    }

}
