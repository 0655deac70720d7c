/*
 * Shows a list of ArticleInfo as clickable rows in a RecyclerView. Each row is inflated from
 * item_choose_country, and its holder finds the container, icon and name views once. Binding loads
 * the icon image from the item's summary field and puts its url field in the name text. A tap on
 * the row's container sends that row's position to the listener given to the constructor.
 */
package com.cynefen.common.ui.news.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.R;
import com.cynefen.news.netsdk.model.ArticleInfo;
import com.cynefen.utils.image.ImageLoader;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private List<ArticleInfo> items;

    /**
     * Keeps the list as passed in, not a copy, so changes the caller makes to it show up only
     * after the adapter is told to refresh.
     */
    public CountryAdapter(Context context, List<ArticleInfo> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false with the parent gives the row the parent's layout params without attaching
        // it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_country, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast always holds because onCreateViewHolder only ever creates CountryViewHolder, as
        // there is one view type.
        CountryViewHolder viewHolder = (CountryViewHolder) holder;
        ImageLoader.loadImage(context, items.get(position).summary, viewHolder.iconView);
        viewHolder.nameView.setText(items.get(position).url);
        // A new listener is set on every bind, so a recycled row reports the position it was last
        // bound to, not the one it had before.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        return items == null ? 0 : items.size();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout contentLayout;
        private ImageView iconView;
        private TextView nameView;

        public CountryViewHolder(View view) {
            super(view);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            iconView = (ImageView) view.findViewById(R.id.iv_country_icon);
            nameView = (TextView) view.findViewById(R.id.tv_country_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
