/*
 * Shows one followed user in a list, with avatar, nickname and a tap on the avatar that opens that
 * user's profile. The constructor looks up the views and keeps the item's context for image
 * loading. bind either hides the whole row when isHintDate is set, or fills it from userinfo.user.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.utils.image.ImageLoader;

import model.UserCenterFollowInfo;

public class FollowUserViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;

    private TextView nameView;

    /**
     * Captured from the item view once, so bind loads avatars without looking up a context each
     * time.
     */
    private Context context;

    private RelativeLayout contentLayout;

    public FollowUserViewHolder(View view) {
        super(view);
        avatarView= view.findViewById(R.id.avater);
        nameView = view.findViewById(R.id.name);
        contentLayout= view.findViewById(R.id.use_all);
        context = view.getContext();
    }

    public void bind(UserCenterFollowInfo userinfo) {

        // A hint entry collapses the content layout to GONE and sets no listeners. Its old avatar
        // listener from an earlier binding stays attached to the hidden view.
        if (userinfo.isHintDate) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            // Without an avatar URL the default head image is set directly, which also replaces a
            // recycled row's previous picture.
            if (!TextUtils.isEmpty(userinfo.user.getAvatar())) {
                ImageLoader.loadDefaultWithPlaceholder(context, userinfo.user.getAvatar(),
                        avatarView, R.drawable.icon_default_head);
            }else {
                avatarView.setImageResource(R.drawable.icon_default_head);
            }
            if (!TextUtils.isEmpty(userinfo.user.getNickname())) {
                nameView.setText(userinfo.user.getNickname());
            }else {
                // Set explicitly to empty so a recycled row doesn't keep the previous user's
                // nickname.
                nameView.setText("");
            }

            // The lambda captures this userinfo, so it must be set again on every bind to follow
            // the row's current user.
            avatarView.setOnClickListener(view -> OtherInfoActivity.start(view.getContext(), userinfo.user.getUserId()));
        }
    }
}
