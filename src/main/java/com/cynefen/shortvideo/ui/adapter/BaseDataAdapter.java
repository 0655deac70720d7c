package com.cynefen.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose rows all come from the subclass's data: it hands the adapter calls
 * on to the data methods. A position past the data gets the default view type.
 */
public abstract class BaseDataAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(VH holder, int position);

    public abstract int getDataViewType(int position);

    public abstract int getDataCount();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindDataViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getDataCount()) {
            return getDataViewType(position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }
}
