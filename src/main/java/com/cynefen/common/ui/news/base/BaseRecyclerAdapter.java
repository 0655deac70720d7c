/*
 * Base RecyclerView adapter over a list of items that leaves view-holder creation and data binding
 * to subclasses. It supplies the item count and wires the optional click and long-click listeners
 * onto each bound row. Subclasses overriding onBindViewHolder must call super to keep those
 * listeners.
 */
package com.cynefen.common.ui.news.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 基类Item获取
 * <p>
 *
 * @param <VH> ViewHolder类型
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected LayoutInflater inflater;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show up once the adapter is notified; a null list makes getItemCount throw.
     */
    protected List<T> items = new ArrayList<T>();

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Listeners are attached at bind time only if already set, so a listener set later reaches
        // only rows bound afterwards; the position used is the one passed to this bind.
        if (holder.itemView != null) {
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exceptions from items.get or the listener are printed and swallowed so
                        // they do not propagate out of the click.
                        try {
                            clickListener.onItemClick(v, position, items.get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (longClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(v, position);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
