/*
 * Holds the layout and text of a "clear all" list row, looked up once in the constructor so the
 * adapter can read and wire them through the public fields.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.shortvideo.R;

public class ClearAllViewHolder  extends RecyclerView.ViewHolder {

    public LinearLayout clearAllLayout;

    public TextView clearAllText;

    public ClearAllViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    /**
     * Runs from the constructor, so both public fields are set before the adapter uses the holder.
     */
    protected void initViews() {
        clearAllLayout = itemView.findViewById(R.id.llClearAll);
        clearAllText = itemView.findViewById(R.id.tvClearAll);
    }
}
