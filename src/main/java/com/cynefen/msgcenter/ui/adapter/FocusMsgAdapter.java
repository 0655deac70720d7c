/*
 * Lists follow notifications in a RecyclerView, one row per FocusMsg with avatar, nickname, text
 * and time. The adapter keeps its own list, changed through setFocusMsgs, appendFocusMsgs and
 * prependFocusMsg, and each holder reads its message from view tags set in bindFocusMsg. The only
 * actions are deleting a row, which also deletes the stored message, and tapping the avatar to
 * open that user's profile route with the user id.
 */
package com.cynefen.msgcenter.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.model.FocusMsg;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.image.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class FocusMsgAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the holders' click handlers, which locate rows by indexOf on the tagged message.
     */
    private List<FocusMsg> messages = new LinkedList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindFocusHolder((FocusViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return createFocusHolder(parent, type);
    }

    public void setFocusMsgs(List<FocusMsg> list) {
        this.messages.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setFocusMsgs, a null or empty batch returns without any notify call.
     */
    public void appendFocusMsgs(List<FocusMsg> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * A null message is ignored; otherwise the new item goes to position 0 and all rows are
     * redrawn.
     */
    public void prependFocusMsg(FocusMsg msg) {
        if (msg == null) {
            return;
        }
        this.messages.add(0, msg);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it need a notify call.
     */
    public List<FocusMsg> getFocusMsgs() {
        return messages;
    }

    @NonNull
    public FocusViewHolder createFocusHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_focus_msg, parent, false);
        return new FocusViewHolder(view);
    }

    public void bindFocusHolder(@NonNull FocusViewHolder holder, int position) {
        // An out-of-range position returns without binding, leaving the holder's earlier content.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        holder.bindFocusMsg(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class FocusViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView msgView;
        LinearLayout contentLayout;
        TextView timeView;
        TextView deleteView;

        FocusViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            msgView = itemView.findViewById(R.id.tv_msg);
            contentLayout = itemView.findViewById(R.id.ll_content);
            timeView = itemView.findViewById(R.id.tv_time);
            deleteView = itemView.findViewById(R.id.tvDelete);

            // The position is looked up at click time because earlier removals shift rows; a
            // missing message returns before deleteMessage, so nothing is deleted twice.
            deleteView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof FocusMsg) {
                    int index = messages.indexOf(tag);
                    if (index < 0) {
                        return;
                    }
                    ((FocusMsg) tag).getMessage().deleteMessage();
                    messages.remove(index);
                    notifyItemRemoved(index);
                }
            });
            avatarView.setOnClickListener(v -> {
                // Reads the R.id.msg key, the same key bindFocusMsg sets on the avatar, kept apart
                // from the plain tag.
                Object tag = v.getTag(R.id.msg);
                if (tag instanceof FocusMsg) {
                    ARouter.getInstance().build("/video/OtherInfoActivity")
                            .withString("other_id", ((FocusMsg) tag).getUserId()).navigation();
                }
            });
        }

        /**
         * Sets every shown field and both tags on each bind, so a recycled row shows only the new
         * message.
         */
        void bindFocusMsg(FocusMsg msg) {
            deleteView.setTag(msg);
            avatarView.setTag(R.id.msg, msg);
            ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), msg.getAvatar(), avatarView,
                    R.drawable.icon_default_head);
            nameView.setText(msg.getNickname());
            msgView.setText(msg.getDescribe());
            timeView.setText(msg.getCreateTime());
        }
    }
}
