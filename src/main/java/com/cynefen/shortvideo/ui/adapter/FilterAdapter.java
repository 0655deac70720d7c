/*
 * Lists nine filters, each as an icon with a name, and marks the chosen one with a visible mark
 * and a different text colour. nameResIds and iconResIds are parallel arrays read at the same
 * index, and the item count comes from nameResIds alone. Colours are loaded when a holder is
 * created, which always happens before that holder is bound, so binding finds them set. A tap on
 * an icon stores the position, refreshes all rows and passes the index to the listener.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.shortvideo.R;

public class FilterAdapter extends RecyclerView.Adapter {

    private Context context;

    private FilterItemListener listener;

    /**
     * Starts at 0, the first entry in both arrays, so the first filter is marked before any tap.
     */
    private int selectedPosition = 0;
    private int normalTextColor;
    private int selectedTextColor;

    /**
     * Must stay the same length as iconResIds: getItemCount uses this array, so a shorter icon
     * array would make bind throw ArrayIndexOutOfBoundsException.
     */
    private int[] nameResIds = {
            R.string.fitter_none,
            R.string.fitter_langman,
            R.string.fitter_qingxin,
            R.string.fitter_weimei,
            R.string.fitter_fennen,
            R.string.fitter_huaijiu,
            R.string.fitter_landiao,
            R.string.fitter_qingliang,
            R.string.fitter_rixi};

    private int[] iconResIds = {
            R.drawable.fitter_none,
            R.drawable.fitter_langman,
            R.drawable.fitter_qingxin,
            R.drawable.fitter_weimei,
            R.drawable.fitter_fenneng,
            R.drawable.fitter_huaijiu,
            R.drawable.fitter_landiao,
            R.drawable.fitter_qingliang,
            R.drawable.fitter_rixi};

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void setListener(FilterItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public FilterViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        FilterViewHolder holder = new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fitter, parent, false));
        // Loaded again for each new holder from the same resources, so repeating it only costs a
        // lookup. normalTextColor is for unselected rows and white for the selected one.
        normalTextColor = ContextCompat.getColor(context, R.color.fitter_select);
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        bindItemViewHolder((FilterViewHolder) holder, position);
    }

    public void bindItemViewHolder(@NonNull FilterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.nameText.setText(context.getString(nameResIds[position]));
        holder.iconView.setImageResource(iconResIds[position]);
        // Both branches set the colour and the mark, because a recycled holder keeps whatever the
        // previous row left. INVISIBLE rather than GONE keeps the mark's space, so the name does
        // not shift when selection changes.
        if (selectedPosition == position) {
            holder.nameText.setTextColor(selectedTextColor);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setTextColor(normalTextColor);
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }

        // Only the icon takes taps, not the name. The whole list is refreshed so the previously
        // selected row loses its mark before the listener hears of the new one.
        holder.iconView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();

            if (listener != null) {
                listener.onSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nameResIds.length;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameText;
        ImageView selectedMark;

        public FilterViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt);
            iconView = (ImageView) view.findViewById(R.id.img);
            selectedMark = (ImageView) view.findViewById(R.id.select);
        }
    }

    public interface FilterItemListener {
        public void onSelect(int index);
    }
}
