/*
 * Lists user search results through SearchUserHolder. Each holder receives the context, the user,
 * the current search keyword and the row position. The keyword is kept in the adapter, so every
 * row bound after setKeyword receives the same value.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.SearchUser;
import com.cynefen.shortvideo.ui.viewholder.SearchUserHolder;

import java.util.List;

/**
 * 用户搜索
 */
public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    List<SearchUser> users;

    private String keyword;

    public SearchUserAdapter(Context context, List<SearchUser> users) {
        this.users = users;
        this.context = context;
    }

    /**
     * Only stores the keyword and does not refresh. Rows already on screen keep the old keyword
     * until they are rebound, so set it before notifying the adapter of new results.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_user, viewGroup, false);
        return new SearchUserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchUserHolder) {
            ((SearchUserHolder) viewHolder).bind(context, users.get(i), keyword, i);
        }

    }

    @Override
    public int getItemCount() {
        // This is the same list that was passed to the constructor, and it must not be null.
        return users.size();
    }
}
