/*
 * Shows up to four photo paths plus an add cell. The add cell is represented by the sentinel
 * string "click", appended to the same list the caller passed in. Tapping the add cell, a photo or
 * a delete icon reports to a PhotoClickListener.
 */
package com.veldatia.fala.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cynefen.common.ui.news.base.BaseRecyclerAdapter;
import com.cynefen.utils.image.ImageLoader;
import com.veldatia.fala.R;

import java.util.List;

public class ImageListAdapter extends BaseRecyclerAdapter<String, RecyclerView.ViewHolder> {
    private List<String> images;
    /**
     * Sentinel that marks the add cell; a real path equal to "click" would also be shown as the
     * add cell.
     */
    private final String addTag = "click";
    private final int maxCount = 4;
    private PhotoClickListener listener;

    /**
     * The constructor changes the caller's list. With fewer than 4 entries it appends the
     * sentinel, so 2 paths become 3 cells, while 4 paths get no add cell.
     */
    public ImageListAdapter(Context context, List<String> items) {
        super(context, items);
        this.images = items;
        if (images.size() < 4) {
            images.add(addTag);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createImageHolder.
        bindImageHolder((ImageViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @NonNull
    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false);

        return new ImageViewHolder(view);
    }

    public void bindImageHolder(@NonNull ImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // position indexes items, which include the sentinel.
        holder.bind(items.get(position));
    }

    /**
     * Re-adds the sentinel at most once after the list shrinks. The size check counts the
     * sentinel, so 3 photos without one gain it and reach 4 entries. The call refreshes every cell
     * even when nothing changed.
     */
    public void addAddButton() {
        if (images.size() < 4) {
            if (!images.contains(addTag)) {
                images.add(addTag);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Must be set before any tap, since the click handlers call it without a null check.
     */
    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView picView;
        private ImageView deleteView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            picView = itemView.findViewById(R.id.item_pic);
            deleteView = itemView.findViewById(R.id.item_delete);
        }

        public void bind(String picPath) {
            if (picPath.equals(addTag)) {
                // The add cell shows the upload drawable and hides the delete icon; photo cells
                // show the delete icon.
                Glide.with(context).load(R.drawable.ic_report_upload).into(picView);
                deleteView.setVisibility(View.GONE);
            } else {
                ImageLoader.loadImage(context, picPath, picView);
                deleteView.setVisibility(View.VISIBLE);
            }
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picture taps act only while the last entry is the sentinel: the last cell
                    // reports onAddClick and any other cell reports onDeleteClick. With four
                    // photos and no sentinel, tapping a picture does nothing.
                    if (images.get(images.size() - 1).equals(addTag)) {
                        if (getAdapterPosition() == images.size() - 1) {
                            listener.onAddClick();
                        } else {
                            listener.onDeleteClick(getAdapterPosition());
                        }
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so it reflects the current list
                    // rather than the list at bind time.
                    listener.onDeleteClick(getAdapterPosition());
                }
            });
        }
    }

}
