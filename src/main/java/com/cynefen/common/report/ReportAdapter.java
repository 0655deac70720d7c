/*
 * RecyclerView adapter that shows each string in items as a row with one TextView. Tapping a row
 * opens a confirm dialog built from string resources, and only confirming calls the listener's
 * onAgree. The listener is not told which row was tapped. It must be set through setListener
 * before a row is confirmed, because onAgree is called on it without a null check.
 */
package com.cynefen.common.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.common.R;
import com.cynefen.common.ui.widget.CommonDialogs;
import com.cynefen.common.ui.widget.ConfirmRejectListener;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so changes to the list show only after the adapter is
     * notified.
     */
    private List<String> items;
    private LayoutInflater inflater;
    private Context context;
    ConfirmRejectListener listener;

    public ReportAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(ConfirmRejectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders and builds a
        // ReportViewHolder for every viewType.
        bindItem((ReportViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReportViewHolder viewHolder = createItemViewHolder(parent, viewType);
        return viewHolder;
    }


    public void bindItem(final ReportViewHolder vh, int position) {
        // Each bind sets a new click listener that replaces any earlier one, so recycled rows do
        // not stack listeners.
        vh.textView.setText(items.get(position));
        vh.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three strings passed are the sure_to_report, report and btn_cancel
                // resources; only the agree path reaches listener.
                CommonDialogs.showCustomConfirmDialog(context, context.getString(R.string.sure_to_report), context.getString(R.string.report), context.getString(R.string.btn_cancel),
                        new ConfirmRejectListener() {
                            @Override
                            public void onAgree() {
                                listener.onAgree();
                            }

                            @Override
                            public void onReject() {

                            }
                        });

            }
        });
    }

    public ReportViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = inflater.inflate(R.layout.item_report, parent, false);
        ReportViewHolder vh = new ReportViewHolder(v);
        return vh;
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ReportViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }
}
