/*
 * Shows a fixed row of eight beauty levels, 0 to 7, as circles and tracks which one is selected.
 * Binding picks the selected or plain circle background by comparing the row with
 * selectedPosition. A tap stores the new position, rebinds every row so only one circle stays
 * highlighted, and then reports the index to the listener if one is set.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.shortvideo.R;

public class BeautyAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Index into levels. It starts at 4, so level 4 is highlighted before any tap, and only a tap
     * changes it.
     */
    private int selectedPosition = 4;

    private int[] levels = {0, 1, 2, 3, 4, 5, 6, 7};

    private BeautyItemListener listener;

    public BeautyAdapter(Context context) {
        this.context = context;
    }

    public void setListener(BeautyItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public BeautyViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context given to the constructor inflates the item; attachToRoot is false because
        // the RecyclerView adds the view itself.
        BeautyViewHolder holder = new BeautyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_beauty, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        bindItemViewHolder((BeautyViewHolder) holder, position);
    }

    public void bindItemViewHolder(@NonNull BeautyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.label.setText(String.valueOf(levels[position]));
        // Both branches set a background because a recycled holder keeps whatever the row it
        // showed before left on it.
        if (position == selectedPosition) {
            holder.itemLayout.setBackgroundResource(R.drawable.beauty_circle_select);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.beauty_circle);
        }

        // position is captured at bind time; levels never changes, so it still matches the tapped
        // row. A full refresh is needed because the previously selected row must also be rebound
        // to lose its highlight.
        holder.itemLayout.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();

            if (listener != null) {
                // The index passed is the row position; since levels[i] equals i, it is also the
                // level value.
                listener.onSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return levels.length;
    }

    class BeautyViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        View itemLayout;

        public BeautyViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.txt);
            itemLayout = view.findViewById(R.id.beauty_layout);
        }
    }

    public interface BeautyItemListener {
        public void onSelect(int index);
    }
}
