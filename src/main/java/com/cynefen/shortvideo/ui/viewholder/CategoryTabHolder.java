/*
 * Binds one category tab in a RecyclerView. It shows the category name and copies the item's
 * isSelected flag into the view's selected state. On click it posts a CategoryWrapper for that
 * category on the default EventBus, so any subscriber can react to the choice.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.CategoryWrapper;
import com.cynefen.shortvideo.model.VideoCategory;

import org.greenrobot.eventbus.EventBus;

public class CategoryTabHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public CategoryTabHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tab_name_tv);
    }

    public void bind(VideoCategory item) {
        // A null item leaves the text, selection state and click listener from the previous bind
        // in place.
        if (item != null) {
            titleView.setText(item.name);
            if (item.isSelected) {
                titleView.setSelected(true);
            } else {
                titleView.setSelected(false);
            }
            titleView.setOnClickListener(v -> EventBus.getDefault().post(new CategoryWrapper(item)));
        }
    }
}
