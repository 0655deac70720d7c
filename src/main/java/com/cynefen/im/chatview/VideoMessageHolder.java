/*
 * Shows a video message as a thumbnail with duration, play button and send icons. bind clears the
 * previous thumbnail and play action, then picks sources by send state: local snapshot and video
 * paths while sending, or cached files, downloaded first when missing, once sent. Download
 * callbacks compare the holder's current message with the one they were started for and drop stale
 * results. The play click opens VideoActivity with a full file path.
 */
package com.cynefen.im.chatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.VideoMessage;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.FileUtils;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.im.helper.TimeUtil;
import com.cynefen.im.ui.VideoActivity;
import com.cynefen.utils.image.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideoElem;

public class VideoMessageHolder extends BaseMessageViewHolder {
    private Context context;
    private ImageView avatarIv;
    private View nicknameLayout;
    private TextView nicknameTv;
    private ImageView sexIv;
    private ImageView videoIv;
    private ImageView playIv;
    private TextView durationTv;
    private ProgressBar sendingPb;
    private ImageView sendFailIv;

    public VideoMessageHolder(View itemView) {
        this(itemView, false);
    }

    public VideoMessageHolder(View itemView, boolean compact) {
        super(itemView, compact);

        // The item view's context is kept for cache paths and downloads; the avatar load uses its
        // application context.
        context = itemView.getContext();
        avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameTv = (TextView) itemView.findViewById(R.id.chat_nickname_tv);
        sexIv = (ImageView) itemView.findViewById(R.id.chat_sex_iv);
        videoIv = (ImageView) itemView.findViewById(R.id.chat_video_iv);
        playIv = (ImageView) itemView.findViewById(R.id.chat_video_play);
        durationTv = (TextView) itemView.findViewById(R.id.chat_video_time);
        sendingPb = (ProgressBar) itemView.findViewById(R.id.chat_sending_iv);
        sendFailIv = (ImageView) itemView.findViewById(R.id.chat_sendfail_iv);

        if (!compact) {
            nicknameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter is final so the download callbacks can compare it with the holder's current
     * message.
     */
    public void bind(final VideoMessage message) {
        super.bindMessage(message);

        ImageLoader.loadWithCacheStrategy(context.getApplicationContext(), message.getExtra(), avatarIv,
                R.drawable.icon_default_head, R.drawable.icon_default_head);
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));

        final TIMVideoElem videoElem = message.getVideoElem();

        // The element and its video info are read without null checks, so bind expects both to be
        // present.
        durationTv.setText(TimeUtil.formatDuration(videoElem.getVideoInfo().getDuaration()));

        // A recycled row drops the previous message's thumbnail and play action.
        videoIv.setImageBitmap(null);
        playIv.setOnClickListener(null);

        // 1 发送中, 2 发送成功
        switch (message.getSendState()) {
            // While sending, a null snapshot path is skipped by loadSnapshot, and the video path
            // is marked local so the click uses it as is.
            case 1:
                loadSnapshot(videoElem.getSnapshotPath());
                setVideoClickListener(videoElem.getVideoPath(), true);
                break;
            case 2:
                // Snapshot and video are fetched by uuid independently; the thumbnail download
                // writes to the same cache path that loadSnapshot then decodes.
                final TIMSnapshot snapshot = message.getSnapshot();
                if (FileUtils.isFileCached(context, snapshot.getUuid()))
                    loadSnapshot(FileUtils.getFilePath(context, snapshot.getUuid()));
                else
                    snapshot.getImage(FileUtils.getFilePath(context, snapshot.getUuid()), new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess() {
                            if (VideoMessageHolder.this.message != message) return;
                            loadSnapshot(FileUtils.getFilePath(context, snapshot.getUuid()));
                        }
                    });
                // The play listener is set only once the video file is in the cache. Until then
                // the play button has no listener. The uuid is passed with isLocalPath
                // false, so the click resolves it to the cache path.
                final String uuid = videoElem.getVideoInfo().getUuid();
                if (!FileUtils.isFileCached(context, uuid))
                    videoElem.getVideoInfo().getVideo(FileUtils.getFilePath(context, uuid), new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                        }

                        @Override
                        public void onSuccess() {
                            if (VideoMessageHolder.this.message != message) return;
                            setVideoClickListener(uuid, false);
                        }
                    });
                else setVideoClickListener(uuid, false);
                break;
        }

        // Compact rows skip the send icons entirely on bind.
        if (!compact) {
            updateSendState();
        }
    }

    @Override
    public void updateSendState() {
        // 1 发送中, 2 发送成功, 3 发送失败
        switch (message.getSendState()) {
            case 1:
                sendFailIv.setVisibility(View.GONE);
                sendingPb.setVisibility(View.VISIBLE);
                break;
            case 2:
                sendingPb.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.GONE);
                break;
            case 3:

                sendingPb.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    private void loadSnapshot(String path) {
        // A null path keeps the cleared thumbnail; a file that can't be decoded yields a null
        // bitmap, which also leaves it empty.
        if (path == null) return;
        Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        videoIv.setImageBitmap(bitmap);
    }

    /**
     * Each call replaces the earlier play listener, and the full path is computed inside the click
     * using the clicked view's context.
     */
    private void setVideoClickListener(final String path, final boolean isLocalPath) {
        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), VideoActivity.class);
                String fullPath = isLocalPath ? path : FileUtils.getFilePath(v.getContext(), path);
                intent.putExtra("path", fullPath);
                v.getContext().startActivity(intent);
            }
        });
    }

    public void setOnSendFailClickListener(final ResendListener listener) {
        sendFailIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener; otherwise the icons refresh after onResend
                // with whatever state the message then has, even in compact rows.
                if (listener != null) {
                    listener.onResend(message);
                    updateSendState();
                }
            }
        });
    }

}
