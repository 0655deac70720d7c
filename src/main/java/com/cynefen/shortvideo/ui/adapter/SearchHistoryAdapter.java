/*
 * Lists search history entries, each bound by SearchHistoryHolder, with an extra top section shown
 * only on the first row. The list is held by reference from the constructor, so changes to it
 * appear only after the owner notifies the adapter.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.SearchHistory;
import com.cynefen.shortvideo.ui.viewholder.SearchHistoryHolder;

import java.util.List;

/**
 * 历史搜索
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<SearchHistory> searchHistories;

    private Context context;

    public SearchHistoryAdapter(Context context, List<SearchHistory> searchHistories) {
        this.searchHistories = searchHistories;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_history, viewGroup, false);
        return new SearchHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchHistoryHolder) {
            // Only position 0 shows topLayout. The else branch hides it again because a holder
            // that once showed row 0 can be reused for a later row.
            if (i == 0) {
                ((SearchHistoryHolder) viewHolder).topLayout.setVisibility(View.VISIBLE);
            } else {
                ((SearchHistoryHolder) viewHolder).topLayout.setVisibility(View.GONE);
            }
            ((SearchHistoryHolder) viewHolder).bind(searchHistories.get(i));
        }

    }

    @Override
    public int getItemCount() {
        // The list must not be null; there is no null check here.
        return searchHistories.size();
    }
}
