/*
 * Shows a list of report reasons, one row per ReportReason, where each reason's isSelect flag
 * drives how its row looks and a tap on a row hands that row's position to an
 * OnReasonClickListener. The list is held by reference and replaced wholesale through setReasons,
 * which redraws every row. The adapter never changes isSelect itself, so a change in selection has
 * to be made on the reasons outside this class and followed by a refresh.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.ReportReason;

import java.util.List;

/**
 * 举报
 */
public class ReportReasonAdapter extends RecyclerView.Adapter {

    private List<ReportReason> reasons;
    private OnReasonClickListener listener;

    public ReportReasonAdapter(List<ReportReason> reasons, OnReasonClickListener listener) {
        this.reasons = reasons;
        this.listener = listener;
    }

    public void setReasons(List<ReportReason> reasons) {
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReportReasonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_report_reason, viewGroup, false);
        return new ReportReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ReportReasonViewHolder holder = (ReportReasonViewHolder) viewHolder;
        // A selected reason shows both the status and select views and marks the text view
        // selected. An unselected one hides both with GONE, so they take no space. Both cases are
        // set on every bind because holders are reused between rows.
        holder.statusView.setVisibility(reasons.get(i).isSelect ? View.VISIBLE : View.GONE);
        holder.selectView.setVisibility(reasons.get(i).isSelect ? View.VISIBLE : View.GONE);
        holder.reasonView.setSelected(reasons.get(i).isSelect);
        holder.reasonView.setText(reasons.get(i).reasonText);
        // The position is captured when the row is bound. setReasons calls notifyDataSetChanged,
        // which rebinds the rows, so the captured index follows the new list.
        holder.contentLayout.setOnClickListener(view -> listener.onItemClick(i));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return reasons != null ? reasons.size() : 0;
    }

    public class ReportReasonViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private TextView statusView;
        private TextView selectView;
        private TextView reasonView;

        public ReportReasonViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        /**
         * Looks up the four child views once per holder, so binding does not search the row layout
         * again.
         */
        private void initViews() {
            contentLayout = itemView.findViewById(R.id.llContent);
            statusView = itemView.findViewById(R.id.tvStatus);
            selectView = itemView.findViewById(R.id.tvSelect);
            reasonView = itemView.findViewById(R.id.tvReason);
        }
    }

    public interface OnReasonClickListener {

        void onItemClick(int index);

    }

}
