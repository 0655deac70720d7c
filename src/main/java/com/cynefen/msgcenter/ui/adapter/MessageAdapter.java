/*
 * Shows system messages in one RecyclerView with two row kinds, notices and warnings.
 * getItemViewType returns each message's getType, and onCreateViewHolder turns that value into a
 * NoticeViewHolder or WarningViewHolder. onBindViewHolder then casts the message to match the
 * holder it gets. The list changes through setMessages, appendMessages, prependMessage and
 * addMessage, and holders find their message through view tags set at bind time. Deleting a row
 * removes its stored message, except for a DiamondMsg, which clears a preference flag instead;
 * tapping a DiamondMsg row opens NewVersionActivity.
 */
package com.cynefen.msgcenter.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.model.BaseMsg;
import com.cynefen.msgcenter.model.DiamondMsg;
import com.cynefen.msgcenter.model.NoticeMsg;
import com.cynefen.msgcenter.model.WarningMsg;
import com.cynefen.msgcenter.ui.activity.NewVersionActivity;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.image.ImageLoader;
import com.cynefen.utils.storage.PreferenceHelper;

import app.news.UrlResolver;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the holders' click handlers, which find rows by indexOf on the tagged message.
     */
    private List<BaseMsg> messages = new ArrayList<>();

    /**
     * A null message is ignored; otherwise it goes to position 0 and all rows are redrawn.
     */
    public void prependMessage(BaseMsg msg) {
        if (msg == null) {
            return;
        }
        this.messages.add(0, msg);
        notifyDataSetChanged();
    }

    public void setMessages(List<BaseMsg> list) {
        this.messages.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendMessages(List<BaseMsg> messages) {
        if (!CollectionUtils.isEmpty(messages)) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and notifies only that row: with 3 messages, the new one lands at index 3
     * and notifyItemInserted(3) is sent.
     */
    public void addMessage(BaseMsg msg) {
        if (msg == null) {
            return;
        }
        this.messages.add(msg);
        notifyItemInserted(this.messages.size() - 1);
    }

    /**
     * Returns the live list, not a copy; changes made through it need a notify call.
     */
    public List<BaseMsg> getMessages() {
        return messages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // The view type is the message's own getType: 1 inflates the notice layout, while 7 and
        // 100 share the warning layout.
        switch (type) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_msg, parent, false);
                holder = new NoticeViewHolder(view);
                break;
            case 7:
            case 100:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warning_msg, parent, false);
                holder = new WarningViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        // The casts rely on each message's getType matching its class: a type-1 message must be a
        // NoticeMsg and a type-7 or type-100 message a WarningMsg, or a ClassCastException
        // follows.
        if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder) holder).bindNotice((NoticeMsg) messages.get(position));
        } else if (holder instanceof WarningViewHolder) {
            ((WarningViewHolder) holder).bindWarning((WarningMsg) messages.get(position));
        }
    }

    /**
     * RecyclerView calls this before onCreateViewHolder, so the value returned here decides which
     * holder a row gets.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class WarningViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView deleteView;

        public WarningViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            timeView = itemView.findViewById(R.id.tv_time);
            deleteView = itemView.findViewById(R.id.tvDelete);

            deleteView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof WarningMsg) {
                    // The index is found at click time since earlier removals shift rows; a
                    // message already gone returns before any deletion.
                    int index = messages.indexOf(tag);
                    if (index < 0) {
                        return;
                    }
                    // A DiamondMsg has no stored message deleted; instead "key_need_msg" is set to
                    // false in preferences. Every other warning deletes its message.
                    if (tag instanceof DiamondMsg) {
                        PreferenceHelper.putBoolean(itemView.getContext(), "key_need_msg", false);
                    } else {
                        ((WarningMsg) tag).getMessage().deleteMessage();
                    }
                    messages.remove(index);
                    notifyItemRemoved(index);
                }
            });
            // Only DiamondMsg rows respond to a tap, opening NewVersionActivity with the message's
            // create time; other warning rows ignore it.
            itemLayout.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof DiamondMsg) {
                    NewVersionActivity.start(itemView.getContext(), ((DiamondMsg) tag).getCreateTime());
                }
            });
        }

        void bindWarning(WarningMsg msg) {
            itemLayout.setTag(msg);
            deleteView.setTag(msg);
            titleView.setText(msg.getTitle());
            descView.setText(msg.getDescribe());
            timeView.setText(msg.getCreateTime());
        }
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView deleteView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.img_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            timeView = itemView.findViewById(R.id.tv_time);
            deleteView = itemView.findViewById(R.id.tvDelete);

            deleteView.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof NoticeMsg) {
                    final NoticeMsg msg = (NoticeMsg) tag;
                    int index = messages.indexOf(tag);
                    if (index < 0) {
                        return;
                    }
                    // The stored message is null-checked, so a notice without one is still removed
                    // from the list.
                    if (msg.getMessage() != null) {
                        msg.getMessage().deleteMessage();
                    }
                    messages.remove(index);
                    notifyItemRemoved(index);
                }
            });
        }

        void bindNotice(NoticeMsg msg) {
            // Without a video, the cover is cleared and set to the default image, so a recycled
            // row does not keep an earlier notice's cover.
            if (msg.getVideo() != null) {
                ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), UrlResolver.resolveRelativeUrl(msg.getVideo().thumb),
                        coverView, R.drawable.video_background_icon);
            } else {
                ImageLoader.clearView(coverView);
                coverView.setImageResource(R.drawable.video_background_icon);
            }
            deleteView.setTag(msg);
            titleView.setText(msg.getTitle());
            descView.setText(msg.getDescribe());
            timeView.setText(msg.getCreateTime());
        }
    }
}
