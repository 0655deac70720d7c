/*
 * Extends VideoAdapter with its own videos list, separate from the parent's. The methods declared
 * here and getVideos all use this list. The type string picks the row layout, and for the
 * favourites type a clear-all row follows the videos while the list is not empty. Single edits use
 * item-level notices whose ranges come from row counts taken before and after the change, so the
 * clear-all row appearing or vanishing is included. Long-pressing an audit row reports its video
 * to the listener as deleted.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.fragment.CollectFragment;
import com.cynefen.shortvideo.ui.viewholder.AuditVideoViewHolder;
import com.cynefen.shortvideo.ui.viewholder.ClearAllViewHolder;
import com.cynefen.shortvideo.ui.viewholder.MyVideoHolder;

import java.util.ArrayList;
import java.util.List;

import model.Video;

/**
 * 视频列表适配器，按页面类型选择条目布局
 */
public class VideoListAdapter  extends VideoAdapter {
    private List<Video> videos = new ArrayList<>();
    /**
     * Must not be null: getItemCount calls equals on it and onCreateViewHolder switches on it, and
     * a switch on a null String throws NullPointerException.
     */
    private String type;
    private VideoActionListener listener;

    public interface VideoActionListener {
        void onItemClicked(Video video);
        void onItemDeleted(Video video);
        void onItemCollected(Video video);
        void onItemFollowed(Video video);
        void onRefresh();
        void onLoadMore();
    }

    public VideoListAdapter(String type,VideoActionListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void setVideos(List<Video> newVideos) {
        // Copies the entries into this adapter's list, so later changes to newVideos don't reach
        // it. A null argument throws in addAll.
        videos.clear();
        videos.addAll(newVideos);
        notifyDataSetChanged();
    }

    @Override
    public void addVideos(List<Video> newVideos) {
        // A full refresh, not a range insert, which also covers the clear-all row appearing on the
        // first add.
        videos.addAll(newVideos);
        notifyDataSetChanged();
    }

    /**
     * An item-level notify lets the new row animate in at the top. The first favourite also brings
     * the clear-all row, so the range covers every row that appeared.
     */
    public void insertVideoAtTop(Video video) {
        int count = getItemCount();
        videos.add(0, video);
        notifyItemRangeInserted(0, getItemCount() - count);
    }

    public void removeVideo(int position) {
        // position must be within 0 to size-1, or the list throws IndexOutOfBoundsException. The
        // last favourite takes the clear-all row with it.
        int count = getItemCount();
        videos.remove(position);
        notifyItemRangeRemoved(position, count - getItemCount());
    }

    public void moveVideoToTop(int position, Video video) {
        // Removal comes first so position refers to the old order. The given video then goes to
        // index 0, so it may be an updated copy. Example with one favourite: removing drops 2 rows
        // (video and clear-all), and inserting adds 2 back.
        removeVideo(position);
        insertVideoAtTop(video);
    }

    public void updateVideoAt(int position, Video video) {
        // No range check here: a position past the end throws IndexOutOfBoundsException.
        videos.set(position, video);
        notifyItemChanged(position);
    }

    public void clearVideos() {
        // Emptying the list also removes the clear-all row, which the full refresh covers.
        videos.clear();
        notifyDataSetChanged();
    }

    @Override
    public List<Video> getVideos() {
        return videos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 is a video row whose layout depends on type. Any other type is the clear-all
        // row.
        if (viewType == 0){
            switch (type){
                case CollectFragment.TYPE_COLLECT:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_video, parent, false);
                    viewHolder = new MyVideoHolder(view1);
                    break;
                case CollectFragment.TYPE_MY_VIDEO:
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_my_video, parent, false);
                    viewHolder = new AuditVideoViewHolder(view2);
                    break;
                default:
                    View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_my_video, parent, false);
                    viewHolder = new MyVideoHolder(view3);
            }
        }else {
            View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_clear, parent, false);
            viewHolder = new ClearAllViewHolder(view3);
            ((ClearAllViewHolder) viewHolder).clearAllLayout.setOnClickListener(v -> listener.onLoadMore());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // AuditVideoViewHolder is tested first, so an audit row gets the long-press handler. The
        // video is captured at bind, and each rebind replaces the handler with the current entry.
        // Returning true consumes the long press.
        if (holder instanceof AuditVideoViewHolder){
            ((AuditVideoViewHolder) holder).bind(videos.get(position));
            Video video = videos.get(position);
            holder.itemView.findViewById(R.id.rlContent).setOnLongClickListener(v -> {
                listener.onItemDeleted(video);
                return true;
            });
        }else if(holder instanceof MyVideoHolder){
            ((MyVideoHolder) holder).bind(videos.get(position));
        }
    }

    /**
     * The favourites list ends with the clear-all row (type 1) while it has videos; every other
     * row is a video (type 0).
     */
    @Override
    public int getItemViewType(int position) {
        return position == videos.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: three favourites give four rows, with clear-all at index 3. Three videos of
        // another type give three rows.
        return videos.size() + (type.equals(CollectFragment.TYPE_COLLECT) && !videos.isEmpty() ? 1 : 0);
    }

}
