/*
 * Base adapter that appends one "no more" footer row after a subclass's data rows. Subclasses
 * supply the data count, view types, holders and binding. This class adds the footer only when
 * showFooter is on and there is data, reserves view type -1 for it, and leaves footer rows
 * unbound.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.viewholder.PlaceholderHolder;

public abstract class LoadMoreAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean showFooter = false;

    public void setShowFooter(boolean showFooter) {
        // Skips the full refresh when the flag is unchanged, so repeated calls with the same value
        // don't rebind every row.
        if (this.showFooter == showFooter) {
            return;
        }

        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 10 data rows with the footer on gives 11 rows. With 0 data rows it gives 0, so
        // an empty list never shows the footer alone.
        return (showFooter && getDataCount() > 0) ? getDataCount() + 1 : getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index getDataCount(). getDataViewType must never return -1, or a data
        // row would be inflated as a footer.
        return (showFooter && position > 0 && position == getDataCount()) ? -1 : getDataViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            return new PlaceholderHolder(view);
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows are PlaceholderHolder and skip binding. Every other holder came from
        // onCreateDataViewHolder and is cast to T without a check.
        if (!(holder instanceof PlaceholderHolder)) {
            bindDataViewHolder((T) holder, position);
        }
    }

    public abstract int getDataCount();

    public abstract T onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(T holder, int position);

    public abstract int getDataViewType(int position);
}
