/*
 * Feeds praise messages to a RecyclerView from its own LinkedList. setMessages replaces the
 * contents, appendMessages adds to the end and addMessageFirst inserts at the top, and each one
 * refreshes the whole list. bind stores the message in view tags, and the click handlers read it
 * back: the avatar opens the user's profile route, the row opens the video detail route when a
 * video is present, and delete removes the underlying message and its row.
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.msgcenter.R;
import com.cynefen.msgcenter.model.PraiseMsg;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.image.ImageLoader;

import app.news.UrlResolver;

import java.util.LinkedList;
import java.util.List;

public class PraiseMsgAdapter extends RecyclerView.Adapter<PraiseMsgAdapter.PraiseViewHolder> {
    /**
     * Items are copied in rather than kept as the caller's list. getMessages hands out this
     * internal list itself.
     */
    private List<PraiseMsg> messages = new LinkedList<>();

    @Override
    @NonNull
    public PraiseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PraiseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_praise_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PraiseViewHolder holder, int position) {
        // Positions outside the list are skipped rather than throwing.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Null or empty input leaves the list cleared.
     */
    public void setMessages(List<PraiseMsg> messages) {
        this.messages.clear();
        if (!CollectionUtils.isEmpty(messages)) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public void appendMessages(List<PraiseMsg> messages) {
        if (!CollectionUtils.isEmpty(messages)) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public void addMessageFirst(PraiseMsg msg) {
        messages.add(0, msg);
        notifyDataSetChanged();
    }

    public List<PraiseMsg> getMessages() {
        return messages;
    }

    class PraiseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView avatarView;
        ImageView coverView;
        TextView titleView;
        TextView timeView;
        TextView descView;
        TextView deleteView;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            itemLayout= itemView.findViewById(R.id.rl_item);
            avatarView =(ImageView) itemView.findViewById(R.id.img_avatar);
            coverView=(ImageView) itemView.findViewById(R.id.img_cover);
            titleView= itemView.findViewById(R.id.tv_title);
            timeView= itemView.findViewById(R.id.tv_time);
            descView= itemView.findViewById(R.id.tv_desc);
            deleteView= itemView.findViewById(R.id.tvDelete);

            deleteView.setOnClickListener(v->{
                // The message comes from the tag set in bind, and its current index is looked up
                // with indexOf, because earlier removals may have shifted positions. A message
                // already gone is ignored. The stored message is deleted first; then only that row
                // is removed and notified.
                Object tag=v.getTag();
                if(tag instanceof PraiseMsg){
                    PraiseMsg msg=(PraiseMsg) tag;
                    int i=messages.indexOf(tag);
                    if(i<0){
                        return;
                    }
                    msg.getMessage().deleteMessage();
                    // Delete UI
                    messages.remove(i);
                    notifyItemRemoved(i);
                }

            });
            avatarView.setOnClickListener(v -> {
                // The avatar uses the keyed tag R.id.msg, while delete and the row use the plain
                // tag, so bind must set both kinds.
                Object msg = v.getTag(R.id.msg);
                if (msg instanceof PraiseMsg) {
                    ARouter.getInstance().build("/video/OtherInfoActivity").withString("other_id", String.valueOf(((PraiseMsg) msg).getUserId())).navigation();
                }
            });
            itemLayout.setOnClickListener(v -> {
                Object msg = v.getTag();
                if (msg instanceof PraiseMsg) {
                    PraiseMsg m = (PraiseMsg) msg;
                    if (m.getVideo() != null) {
                        ARouter.getInstance().build("/video/VideoDetailActivity").withString("param_video_id",((PraiseMsg) msg).getVideo().id).navigation();
                    }
                }
            });
        }

        void bind(PraiseMsg msg) {
            avatarView.setTag(R.id.msg, msg);
            deleteView.setTag( msg);
            itemLayout.setTag(msg);
            // A recycled row with no video clears any pending load and its image, so an earlier
            // row's cover does not stay.
            if (msg.getVideo() != null) {
                ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), UrlResolver.resolveRelativeUrl(msg.getVideo().thumb), coverView,R.drawable.default_icon);
            } else {
                ImageLoader.clearView(coverView);
                coverView.setImageDrawable(null);
            }
            ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), msg.getAvatar(), avatarView, R.drawable.icon_default_head);
            titleView.setText(msg.getNickname());
            descView.setText(msg.getContent());
            timeView.setText(msg.getCreateTime());

        }
    }
}
