/*
 * Binds one voice message row of the chat list and plays its audio when the bubble is tapped. bind
 * styles the bubble by sender and compact mode, sizes its width from the duration, loads avatar
 * and nickname, and attaches the click handler. A tap goes through playVoice, which either plays
 * the local recording path or first downloads the SDK sound element into a new audio file, and
 * then playFile streams that file to the shared AudioPlayer while the voice icon's frame animation
 * runs. bind calls super.bindMessage first, and updateSendState and the resend handler read the
 * inherited message field.
 */
package com.cynefen.im.chatview;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.im.R;
import com.cynefen.im.model.AudioMessage;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.AudioPlayer;
import com.cynefen.im.helper.FileUtils;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.StringUtils;
import com.cynefen.utils.image.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;
import java.io.FileInputStream;

public class VoiceViewHolder extends BaseMessageViewHolder {
    private ImageView avatarIv;
    private ImageView sexIv;
    private TextView nicknameTv;
    private View voiceLayout;
    private ImageView voiceIv;
    private TextView durationTv;
    private View nicknameSexLayout;
    /**
     * Progress bar shown while sending; sendFailIv is shown on failure and is also the tap target
     * for resending.
     */
    private ProgressBar sendingIv;
    private ImageView sendFailIv;

    public VoiceViewHolder(View itemView) {
        this(itemView, false);
    }

    public VoiceViewHolder(View itemView, boolean liveChat) {
        super(itemView, liveChat);
        avatarIv = itemView.findViewById(R.id.chat_avatar_iv);
        nicknameSexLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameTv = itemView.findViewById(R.id.chat_nickname_tv);
        sexIv = itemView.findViewById(R.id.chat_sex_iv);
        voiceLayout = itemView.findViewById(R.id.chat_voice_layout);
        durationTv = itemView.findViewById(R.id.chat_duration_tv);
        voiceIv = itemView.findViewById(R.id.chat_voice_iv);
        sendingIv = itemView.findViewById(R.id.chat_sending_iv);
        sendFailIv = itemView.findViewById(R.id.chat_sendfail_iv);
        // Outside live chat the nickname and sex row is hidden once here, so bind never has to
        // toggle it; in live chat it stays visible.
        if (!liveChat) {
            nicknameSexLayout.setVisibility(View.GONE);
        }
    }

    public void bind(AudioMessage message) {
        super.bindMessage(message);
        // Self messages get right-side drawables and others left-side ones; compact mode always
        // uses the right voice icon with the live-chat bubble and skips send-state indicators.
        if (!compact) {
            if (message.isSelf()) {
                durationTv.setText(message.getDuration() + "\"");
                voiceIv.setBackgroundResource(R.drawable.im_right_voice);
                voiceLayout.setBackgroundResource(R.drawable.im_text_right_bubble);
            } else {
                durationTv.setText("\"" + message.getDuration());
                voiceLayout.setBackgroundResource(R.drawable.im_text_left_bubble);
                voiceIv.setBackgroundResource(R.drawable.im_left_voice);
            }
            updateSendState();
        } else {
            durationTv.setText(message.getDuration() + "\"");
            voiceIv.setBackgroundResource(R.drawable.im_right_voice);
            voiceLayout.setBackgroundResource(R.drawable.im_live_chat_bubble);
        }
        // The bubble width is derived from the duration through MessageParser.dpToPx, so the
        // bubble size follows the clip length; the layout params object is changed in place.
        int width = MessageParser.dpToPx(durationTv.getContext(), message.getDuration());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceLayout.getLayoutParams();
        params.width = width;
        // getExtra is used as the avatar source, with the default head drawable for both fallback
        // slots.
        ImageLoader.loadWithCacheStrategy(avatarIv.getContext(), message.getExtra(), avatarIv, R.drawable.icon_default_head, R.drawable.icon_default_head);
        // The nickname comes from the remark, cut by MessageParser.ellipsize at 18.
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));
        // The cast needs the background just set to be an AnimationDrawable, or it throws; the
        // reference is captured once so the tap animates the same drawable.
        final AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIv.getBackground();
        // The listener is replaced on every bind, so a recycled holder plays the message it now
        // shows.
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(message, voiceAnimation);
            }
        });
    }

    @Override
    public void updateSendState() {
        // State 1 shows the progress bar, 2 hides both indicators, 3 shows the failure icon; any
        // other value leaves both as they were, which on a recycled row may be the previous
        // message's state.
        switch (message.getSendState()) {
            case 1: // 发送中
                sendFailIv.setVisibility(View.GONE);
                sendingIv.setVisibility(View.VISIBLE);
                break;
            case 2: // 发送成功
                sendingIv.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.GONE);
                break;
            case 3: // 发送失败
                sendingIv.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * An empty uuid takes the local-path branch; otherwise each tap downloads the sound into a
     * newly created audio file and plays it only after the download succeeds.
     */
    private void playVoice(final AudioMessage message, final AnimationDrawable voiceAnimation) {
        TIMSoundElem soundElem = message.getSoundElem();
        if (StringUtils.isEmpty(soundElem.getUuid())) {
            File file = new File(message.getPath());
            playFile(voiceAnimation, file);
        } else {
            final File file = FileUtils.createFile(FileUtils.FileType.AUDIO);
            // If no audio file can be created the tap silently does nothing.
            if (file == null) {
                return;
            }
            // On a download error nothing is played and the animation never starts.
            soundElem.getSoundToFile(file.getAbsolutePath(), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    playFile(voiceAnimation, file);
                }
            });
        }
    }

    private void playFile(final AnimationDrawable voiceAnimation, File file) {
        try {
            // The stream goes to the shared AudioPlayer singleton, and the animation starts only
            // after play returns without throwing.
            FileInputStream stream = new FileInputStream(file);
            AudioPlayer.getInstance().play(stream);
            voiceAnimation.start();
            AudioPlayer.getInstance().setCompletionListener(new AudioPlayer.CompletionListener() {
                @Override
                public void onComplete() {
                    // Stopping and selecting frame 0 puts the icon back in its idle first frame;
                    // the catch block does the same when opening or playing fails.
                    voiceAnimation.stop();
                    voiceAnimation.selectDrawable(0);
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }
    }

    /**
     * A tap on the failure icon passes the currently bound message to the listener and then
     * refreshes the indicators, so a state the listener sets synchronously shows at once; with a
     * null listener the tap does nothing.
     */
    public void setResendListener(final ResendListener listener) {
        sendFailIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResend(message);
                    updateSendState();
                }
            }
        });
    }
}
