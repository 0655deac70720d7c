/*
 * Adapts a list of CountryInfo to rows inflated from item_country_list, passing each row's item to
 * CountryViewHolder.bind.
 */
package com.veldatia.fala.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.common.ui.news.base.BaseRecyclerAdapter;
import com.veldatia.fala.R;
import com.veldatia.fala.c.CountryViewHolder;
import com.veldatia.fala.model.CountryInfo;

import java.util.List;

/**
 * 国家列表Adapter
 *
 */

public class CountryAdapter extends BaseRecyclerAdapter<CountryInfo, RecyclerView.ViewHolder> {

    public CountryAdapter(Context context, List<CountryInfo> items) {
        super(context, items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_country_list, null);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when the holder is of another type or the list is null or empty;
        // otherwise position indexes items directly.
        if (holder instanceof CountryViewHolder && items != null && items.size() > 0) {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            countryViewHolder.bind(items.get(position));
        }
    }
}
