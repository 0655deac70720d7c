/*
 * Shows a dice message as a compact chat row with avatar, nickname, an animated dice, a static
 * number image and send-state icons. The constructor asks MessageParser for the dice animation
 * through a callback; when it arrives, the callback keeps it and renders any message already
 * bound. bindDiceMessage sets bubble, avatar, name and which dice view is visible, while
 * reloadDice steps the animation to the progress saved in the message's NumericHolder.
 * DiceAnimCallback writes progress and the finished mark back into that holder, so a later render
 * of the same message continues from the saved point.
 */
package com.cynefen.im.chatview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.NumericHolder;
import com.cynefen.im.model.PayloadMessage;
import com.cynefen.im.callback.AnimationCallback;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.image.ImageLoader;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class DiceMessageViewHolder extends BaseMessageViewHolder {
    private ImageView avatarView;
    private View nicknameLayout;
    private TextView nicknameView;
    private LinearLayout bubbleLayout;
    private SVGAImageView diceAnimView;
    private ImageView numberView;
    private ProgressBar sendingView;
    private ImageView sendFailView;

    /**
     * Null until the animation callback fires; while null, renderDice shows only the number image.
     */
    private SVGAVideoEntity diceEntity;
    /**
     * Created on first render and left registered on the view; each render points it at the
     * current holder.
     */
    private DiceAnimCallback animCallback;

    public DiceMessageViewHolder(View itemView) {
        // Always compact: the bubble uses the compact background.
        super(itemView, true);
        avatarView = itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameView = itemView.findViewById(R.id.chat_nickname_tv);
        bubbleLayout = itemView.findViewById(R.id.chat_msg_layout);
        diceAnimView = itemView.findViewById(R.id.chat_dices_anim);
        numberView = itemView.findViewById(R.id.chat_number_iv);
        sendingView = itemView.findViewById(R.id.chat_sending_iv);
        sendFailView = itemView.findViewById(R.id.chat_sendfail_iv);

        // The callback may fire after bindDiceMessage has run, so it renders the bound row then;
        // with nothing bound yet it only stores the entity.
        MessageParser.loadCrapsAnimation(itemView.getContext(), new AnimationCallback() {
            @Override
            public void onAnimation(SVGAVideoEntity videoEntity) {
                diceEntity = videoEntity;
                SVGADrawable svgaDrawable = new SVGADrawable(videoEntity);
                diceAnimView.setImageDrawable(svgaDrawable);

                if (message != null) {
                    reloadDice();
                }
            }
        });
    }

    /**
     * compact is true for this holder, so bindMessage leaves layout direction alone and the
     * compact background is the one applied.
     */
    public void bindDiceMessage(PayloadMessage message2) {
        super.bindMessage(message2);
        if (compact) {
            bubbleLayout.setBackgroundResource(R.drawable.convention_bg);
        } else {
            if (message2.isSelf()) {
                bubbleLayout.setBackgroundResource(R.drawable.im_text_right_bubble);
                bubbleLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                bubbleLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
                bubbleLayout.setBackgroundResource(R.drawable.im_text_left_bubble);
            }
        }

        ImageLoader.loadWithCacheStrategy(avatarView.getContext(),
                message2.getExtra(), avatarView, R.drawable.icon_default_head,
                R.drawable.icon_default_head);
        nicknameView.setText(MessageParser.ellipsize(message2.getRemark(), 18));
        Object payload = message2.getPayload();
        if (payload instanceof NumericHolder) {
            NumericHolder holder = (NumericHolder) payload;
            int crapsResId = MessageParser.getCrapsResId(avatarView.getContext(), holder.number);

            numberView.setImageResource(crapsResId);
            // intValue 2 marks a finished roll, so only the number shows; any other value shows
            // the animation view instead. Example: a new holder has intValue 0, so the animation
            // view shows and the number is INVISIBLE, keeping its space.
            if (holder.getIntValue() != 2) {
                diceAnimView.setVisibility(View.VISIBLE);
                numberView.setVisibility(View.INVISIBLE);
            } else {
                diceAnimView.clearAnimation();
                diceAnimView.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
            }
        }
        updateSendState();
    }

    /**
     * Both listeners pass the holder's message at click time, not the one bound when the listener
     * was set.
     */
    public void setOnContentClickListener(final MessageConsumer consumer) {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consumer != null) {
                    consumer.accept(message);
                }
            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consumer != null) {
                    consumer.accept(message);
                }
            }
        });
    }

    @Override
    public void updateSendState() {
        if (compact) {
            // Compact rows show the fail icon for state 3, and the progress for state 1.
            if (message.getSendState() == 3) {
                sendingView.setVisibility(View.GONE);
                sendFailView.setVisibility(View.VISIBLE);
            } else if (message.getSendState() == 1 || message.getSendState() == 2) {
                sendFailView.setVisibility(View.GONE);
                sendingView.setVisibility(message.getSendState() == 1 ? View.VISIBLE : View.GONE);
            }
        } else {
            switch (message.getSendState()) {
                case 1:
                    sendFailView.setVisibility(View.GONE);
                    sendingView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    sendingView.setVisibility(View.GONE);
                    sendFailView.setVisibility(View.GONE);
                    break;
                case 3:
                    sendingView.setVisibility(View.GONE);
                    sendFailView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void setOnResendListener(final ResendListener listener) {
        sendFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The icons are refreshed from the message's state as it stands right after
                    // onResend returns.
                    listener.onResend(message);
                    updateSendState();
                }
            }
        });
    }

    /**
     * Casts the bound message to PayloadMessage, so a dice message must be bound first.
     */
    public void reloadDice() {
        renderDice((PayloadMessage) message);
    }

    /**
     * Repeats the number image and visibility choice of bindDiceMessage, and plays the animation
     * only when the entity has loaded and the roll is unfinished.
     */
    private void renderDice(PayloadMessage message2) {
        Object payload = message2.getPayload();

        if (payload instanceof NumericHolder) {
            NumericHolder holder = (NumericHolder) payload;
            int crapsResId = MessageParser.getCrapsResId(avatarView.getContext(), holder.number);

            numberView.setImageResource(crapsResId);

            // 停止现有动画播放
            if (diceAnimView.a()) {
                diceAnimView.a(false);
            }

            if (diceEntity != null) {
                if (holder.getIntValue() != 2) {
                    diceAnimView.setVisibility(View.VISIBLE);
                    numberView.setVisibility(View.INVISIBLE);

                    if (animCallback == null) {
                        animCallback = new DiceAnimCallback();
                        diceAnimView.setCallback(animCallback);
                    }
                    // The callback is pointed at this holder so events from the view update the
                    // message now shown. Example: a holder saved at 0.4 steps the view to 0.4
                    // rather than starting from 0.
                    animCallback.setMessage(holder);
                    diceAnimView.stepToPercentage(holder.getDoubleValue(), true);
                } else {
                    diceAnimView.clearAnimation();
                    diceAnimView.setVisibility(View.GONE);
                    numberView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no entity loaded the static number shows; the constructor's callback calls
                // reloadDice later to switch to the animation.
                diceAnimView.clearAnimation();
                diceAnimView.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void stopDiceAnim() {
        if (diceAnimView.a()) {
            diceAnimView.c();
        }
    }

    /**
     * Writes animation events into the bound NumericHolder; message stays null until the first
     * render with a loaded entity.
     */
    private class DiceAnimCallback implements SVGACallback {
        private NumericHolder message;

        private void setMessage(NumericHolder message) {
            this.message = message;
        }

        @Override
        public void a() {
            if (message != null) {
                if (message.getIntValue() != 2) {
                    message.setIntValue(1);
                }
            }
        }

        @Override
        public void b() {
            if (message != null) {
                message.setIntValue(2);
                message.setDoubleValue(1);
            }
            diceAnimView.clearAnimation();
            numberView.setVisibility(View.VISIBLE);
            diceAnimView.setVisibility(View.GONE);
        }

        @Override
        public void c() {

        }

        @Override
        public void onStep(int frame, double percentage) {
            if (message != null) {
                if (message.getIntValue() != 2) {
                    message.setDoubleValue(percentage);
                }
            }
        }
    }
}
