/*
 * Shows one search-history keyword with three actions: tap to search, delete this entry and delete
 * all. Tapping the row posts a FlaggedText with the keyword on EventBus. Both delete actions call
 * VideoRepository, and only on success do they send an analytics event and post
 * SearchHistoryChangedEvent. The holder never removes rows itself, and failures only print the
 * stack trace.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.event.FlaggedText;
import com.cynefen.shortvideo.event.SearchHistoryChangedEvent;
import com.cynefen.shortvideo.model.SearchHistory;

import org.greenrobot.eventbus.EventBus;

public class SearchHistoryHolder extends RecyclerView.ViewHolder {

    public TextView keywordView;
    public TextView deleteAllButton;
    public ImageView deleteButton;
    public RelativeLayout topLayout;
    public RelativeLayout searchLayout;

    public SearchHistoryHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    protected void initViews(View itemView) {
        keywordView = (TextView) itemView.findViewById(R.id.keyword);
        deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        deleteAllButton = (TextView) itemView.findViewById(R.id.delete_all);
        topLayout = (RelativeLayout) itemView.findViewById(R.id.top);
        searchLayout = (RelativeLayout) itemView.findViewById(R.id.search);
    }

    public void bind(SearchHistory item) {
        keywordView.setText(item.keyword);
        // Every bind replaces all three listeners. Delete captures this item's id and search
        // captures its keyword, while delete-all does not depend on the item.
        deleteButton.setOnClickListener(v -> deleteHistory(item.id));
        deleteAllButton.setOnClickListener(v -> clearAllHistory());
        // Posts the keyword with a false flag as a FlaggedText; the holder starts no search of its
        // own.
        searchLayout.setOnClickListener(v -> EventBus.getDefault().post(new FlaggedText(false, item.keyword)));
    }

    private void clearAllHistory() {
        // The call passes through defaultSchedulers and then errorsToAppException before
        // subscribing, and errors reach onFailure as an ApiException.
        VideoRepository.getService().clearSearchHistory()
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onNext(Object object) {
                        // The result is cast to Void and is not used.
                        onSuccess((Void) object);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // No toast and no event on failure, so the shown history stays as it was.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    public void onSuccess(Void result) {

                        // Clear-all posts the change event before sending analytics with amount
                        // all. The single delete does the opposite order with amount single, under
                        // the same event name.
                        EventBus.getDefault().post(new SearchHistoryChangedEvent());
                        Analytics.INSTANCE.newEvent("clear_search_history")
                                .addParam("clear_amount", "all")
                                .send();
                    }

                });
    }

    private void deleteHistory(String id) {
        // The id is the one captured from the item at bind time.
        VideoRepository.getService().deleteSearchHistory(id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((Void) object);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    public void onSuccess(Void result) {
                        Analytics.INSTANCE.newEvent("clear_search_history")
                                .addParam("clear_amount", "single")
                                .send();

                        EventBus.getDefault().post(new SearchHistoryChangedEvent());
                    }
                });
    }

}
