/*
 * Builds a bottom-sheet grid in code and hears about tab taps through the EventBus, which it joins
 * only while it is shown. The selected state is kept on the VideoCategory objects passed in. The
 * caller's list is changed in place, so the choice remains after the dialog closes.
 */
package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.shortvideo.event.CategoryHolder;
import com.cynefen.shortvideo.event.CategoryWrapper;
import com.cynefen.shortvideo.model.VideoCategory;
import com.cynefen.shortvideo.ui.adapter.VideoClassifyAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the user pick the category of the video to post. A tapped tab (CategoryWrapper) becomes
 * the only selected one, or is deselected if it already was; the choice is posted as a
 * CategoryHolder, reported to onOk with the category's name, and the dialog closes. Cancelling
 * reports onCancle.
 */
public class CategoryDialog extends BaseDialog {
    /**
     * The number of tabs in each grid row.
     */
    private static final int COLUMNS = 3;

    private final List<VideoCategory> categories;
    private VideoClassifyAdapter adapter;

    public CategoryDialog(Context context, List<VideoCategory> categories) {
        super(context);
        this.categories = categories;
    }

    @Override
    protected void initViews() {
        RecyclerView list = new RecyclerView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        adapter = new VideoClassifyAdapter(context, categories);
        list.setAdapter(adapter);

        Window window = getWindow();
        if (window != null) {
            // A window feature must be requested before setContentView, or the window throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(list);
        if (window != null) {
            // Placed at the bottom at full width, it looks like a sheet rising from the lower
            // edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // Fires on back or an outside tap. The dismiss() after a pick does not fire it, so
        // onCancle is not reported after a choice.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancle();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run again after a stop, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the bus when stopped means a hidden dialog no longer reacts to CategoryWrapper
        // events posted elsewhere.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryClicked(CategoryWrapper wrapper) {
        VideoCategory picked = wrapper.getCategory();
        if (picked == null) {
            return;
        }
        // The new state is read before every flag is cleared, since clearing would also reset the
        // picked tab's flag. For example, tapping the tab that is already selected gives false, so
        // after clearing it stays deselected.
        boolean select = !picked.isSelected;
        for (VideoCategory category : categories) {
            category.isSelected = false;
        }
        picked.isSelected = select;
        adapter.notifyDataSetChanged();

        // The holder and onOk are sent even when the tap deselected the tab. Receivers must check
        // isSelected to tell the two cases apart.
        EventBus.getDefault().post(new CategoryHolder(picked));
        if (listener != null) {
            listener.onOk(picked.name);
        }
        // Dismissing the dialog runs onStop, which takes it off the bus.
        dismiss();
    }
}
