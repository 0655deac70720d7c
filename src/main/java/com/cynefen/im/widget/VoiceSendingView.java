/*
 * Shows the voice-recording overlay from chat_voice_sending, switching between an animated
 * microphone with a release hint and a cancel image with a cancel hint.
 */
package com.cynefen.im.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.im.R;

public class VoiceSendingView extends RelativeLayout {

    private ImageView microphoneView;

    private ImageView cancelView;

    private TextView tipsView;

    private AnimationDrawable animation;


    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.chat_voice_sending, this);
        microphoneView = (ImageView) findViewById(R.id.voice_microphone);
        cancelView = (ImageView) findViewById(R.id.voice_cancel);
        tipsView = (TextView) findViewById(R.id.voice_tips);
        microphoneView.setBackgroundResource(R.drawable.im_voice_recording_animation);
        cancelView.setBackgroundResource(R.drawable.im_voice_canceling_bg);
        // The background set just above is cast to AnimationDrawable, so that drawable resource
        // must be an animation or this constructor throws ClassCastException.
        animation = (AnimationDrawable) microphoneView.getBackground();
    }

    //显示录音动画
    public void showRecording() {
        tipsView.setText(R.string.chat_up_finger);
        microphoneView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        animation.start();
    }

    //显示取消动画
    public void showCancel() {
        microphoneView.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        tipsView.setText(R.string.chat_cancel_finger);
    }


    public void stopAnimation(){
        animation.stop();
    }

    public void cancelAnimation(){
        animation.stop();
    }

}
