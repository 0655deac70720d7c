/*
 * An end-of-playback overlay offering share, replay, an "up" toggle and a preview of the next
 * video that plays on its own after a countdown. Taps on the inner controls go to a listener held
 * only weakly, and are ignored once it is gone. setNextInfo must come before showNextVideo, which
 * fills the preview, starts a three-second CountDownTimer whose finish calls onNextVideoClick, and
 * marks PlayStateManager as playing. resetCountDown stops it again and is also handed to
 * PlayStateManager as its listener. Margins and the up button's visibility are reapplied for
 * landscape or portrait on window visibility, configuration changes and each showNextVideo.
 */
package com.cynefen.shortvideo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.util.PlayStateManager;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.utils.image.ImageLoader;
import app.news.UrlResolver;
import app.media.HistoryManager;

import java.lang.ref.WeakReference;

import model.Video;

public class EndMenu extends RelativeLayout implements View.OnClickListener{
    public interface OnEndMenuClickListener {
        void onShareClick();
        void onNextVideoClick();
        void onPlayAgainClick();
        void onUpClick();
    }
    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly elsewhere; once
     * it is collected, every click and the auto-play callback are skipped.
     */
    private WeakReference<OnEndMenuClickListener> clickListener;
    private RelativeLayout operatingLayout;
    private LinearLayout shareLayout, contentLayout, upLayout,countDownLayout;
    private LinearLayout playAgainLayout;
    private ImageView coverImage, closeImage, upImage;
    private TextView suffixText, countDownText, contentText,upText;
    /**
     * Remembered so setPortraitLayout can reapply the same up-button visibility and top margin
     * after a rotation.
     */
    private boolean endMenuUpVisible = false;
    private Video nextVideo;
    /**
     * Kept current by onWindowFocusChanged; showNextVideo reads it to stop a countdown that would
     * otherwise run while the window is unfocused.
     */
    private boolean windowFocused = true;
    /**
     * Built lazily on the first countdown and reused after that; cleared on detach so the next
     * countdown builds a fresh one.
     */
    private CountDownTimer countDownTimer;
    public EndMenu(Context context) {
        super(context);
        initViews();
    }

    public EndMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EndMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called by every constructor. The layout is inflated into this view itself, so the IDs below
     * resolve to its children; only five of them get this as click handler, the countdown and
     * content layouts get none.
     */
    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_end_menu, this);
        shareLayout = findViewById(R.id.endMenu_share);
        operatingLayout = findViewById(R.id.rlOperating);
        upLayout = findViewById(R.id.endMenu_up);
        upImage = findViewById(R.id.img_up);
        upText = findViewById(R.id.tv_up);
        playAgainLayout = findViewById(R.id.endMenu_playAgain);
        contentLayout = findViewById(R.id.endMenu_videoContent);
        countDownLayout = findViewById(R.id.ll_countDown);
        coverImage = findViewById(R.id.endMenu_cover);
        suffixText = findViewById(R.id.endMenuSuffix);
        countDownText = findViewById(R.id.endMenu_countDown);
        contentText = findViewById(R.id.endMenu_content);
        closeImage = findViewById(R.id.endMenu_close);

        shareLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        playAgainLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only reacts when the window becomes visible, taking the orientation from the current
        // resources rather than from the player.
        if (visibility == VISIBLE){
           if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
               setLandscapeLayout();
           } else {
               setPortraitLayout();
           }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.windowFocused = hasWindowFocus;
    }

    private void startCountDown() {
        if (countDownTimer == null){
            // 3000 ms in total with a tick every 1000 ms, giving a short run of "next video in N"
            // updates before onFinish.
            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies to millisUntilFinished before the division, so the seconds
                    // are truncated: 2950 ms remaining shows 2, not 3.
                    int second = (int) millisUntilFinished / 1000;
                    String text = getContext().getString(R.string.after_play_next_video, String.valueOf(second));
                    countDownText.setText(text);
                }

                @Override
                public void onFinish() {
                // The playing flag is cleared before the listener switches videos, and the preview
                // is hidden after, whether or not a listener was present.
                PlayStateManager.getInstance().setPlaying(false);
                if (clickListener != null && clickListener.get() != null) {
                    clickListener.get().onNextVideoClick();
                }
                contentLayout.setVisibility(GONE);
                    Analytics.INSTANCE.newEvent("next_video")
                            .addParam("play_origin", HistoryManager.getInstance().getLast())
                            .addParam("action", "auto_play")
                            .send();
                }
            };
        }
        // Cancelling first means a second call while a countdown runs restarts it from three
        // seconds instead of running two tick sequences.
        countDownTimer.cancel();
        countDownTimer.start();

    }

    @Override
    public void onClick(View v) {
        // When the listener is missing or collected, every click is dropped, including close,
        // whose branch never uses the listener.
        if (clickListener == null || clickListener.get() == null){
            return;
        }
        int i = v.getId();
        if (i == R.id.endMenu_share){
            clickListener.get().onShareClick();

        } else if (i == R.id.endMenu_playAgain){
            clickListener.get().onPlayAgainClick();


        } else if (i == R.id.endMenu_cover){
            // A tap on the cover plays the next video right away and is logged as a manual play,
            // unlike the timer's auto_play.
            clickListener.get().onNextVideoClick();
            Analytics.INSTANCE.newEvent("next_video")
                    .addParam("play_origin", HistoryManager.getInstance().getLast())
                    .addParam("action", "manual_play")
                    .send();
        } else if (i == R.id.endMenu_close) {
            // Close stops the countdown and hides the preview without telling the listener, so
            // playback does not advance.
            resetCountDown();
            contentLayout.setVisibility(GONE);
            Analytics.INSTANCE.newEvent("next_video")
                    .addParam("play_origin", HistoryManager.getInstance().getLast())
                    .addParam("action", "close")
                    .send();
        } else if (i == R.id.endMenu_up) {
            clickListener.get().onUpClick();

        }
    }

    public void setClickListen(OnEndMenuClickListener listen){
        clickListener = new WeakReference<>(listen);
    }

    /**
     * Margins are dp times density, truncated to whole pixels: at density 3, 80 dp is 240 px and
     * 49 dp is 147 px. These 80 dp sides differ from the 96 or 176 dp set by the orientation
     * layouts, so whichever ran last decides the sides.
     */
    public void setEndMenuUpVisible(boolean visible) {
        endMenuUpVisible = visible;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operatingLayout.getLayoutParams();
        float density = getContext().getResources().getDisplayMetrics().density;
        if (endMenuUpVisible) {
            params.setMargins((int) (80 * density), (int) (49 * density), (int) (80 * density), 0);
            upLayout.setVisibility(VISIBLE);
        } else {
            params.setMargins((int) (80 * density), (int) (32 * density), (int) (80 * density), 0);
            // In landscape the up button stays visible even when the flag is false, matching
            // setLandscapeLayout.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                upLayout.setVisibility(VISIBLE);
            } else {
                upLayout.setVisibility(GONE);
            }
        }
       operatingLayout.setLayoutParams(params);
    }

    public void setIsUp(boolean isUp) {
        // Icon and label get the same selected state so they never disagree.
        upImage.setSelected(isUp);
        upText.setSelected(isUp);
    }

    public void setNextInfo(Video nextInfo) {
        this.nextVideo = nextInfo;
    }

    /**
     * reset the count down operation
     */
    public void resetCountDown() {
        // Safe to call before any countdown has started; the timer, if any, is kept for reuse and
        // the title and hidden countdown text return to their idle form.
        PlayStateManager.getInstance().setPlaying(false);
        suffixText.setText(R.string.title_next_video);
        countDownText.setVisibility(GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            setPortraitLayout();
        }
    }


    public void setLandscapeLayout(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operatingLayout.getLayoutParams();
        // Landscape uses 176 dp sides and a 128 dp top margin and always shows the up button,
        // ignoring endMenuUpVisible.
        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,176,getContext().getResources().getDisplayMetrics());
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,176,getContext().getResources().getDisplayMetrics());
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, getContext().getResources().getDisplayMetrics());
        operatingLayout.setLayoutParams(params);
        upLayout.setVisibility(View.VISIBLE);
    }

    public void setPortraitLayout(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operatingLayout.getLayoutParams();
        // Portrait keeps 96 dp sides either way; the flag only picks the up button's visibility
        // and a 32 or 49 dp top margin.
        if (!endMenuUpVisible) {
            upLayout.setVisibility(GONE);
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getContext().getResources().getDisplayMetrics());
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getContext().getResources().getDisplayMetrics());
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
        } else {
            upLayout.setVisibility(View.VISIBLE);
            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getContext().getResources().getDisplayMetrics());
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getContext().getResources().getDisplayMetrics());
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getContext().getResources().getDisplayMetrics());
        }
        operatingLayout.setLayoutParams(params);
    }

    /**
     * Shows the cover and title of the next video and starts the auto-play countdown.
     */
    public void showNextVideo(){
        // Without setNextInfo nothing is shown and no countdown starts.
        if (nextVideo == null){
            return;
        }
        contentLayout.setVisibility(VISIBLE);
        ImageLoader.loadImage(getContext().getApplicationContext(), UrlResolver.resolveRelativeUrl(nextVideo.thumb), coverImage);
        contentText.setText(nextVideo.title);
        suffixText.setText(R.string.play_count_down_tip);
        countDownText.setVisibility(VISIBLE);
        // The countdown starts and the flag is set first; an unfocused window then undoes both at
        // once through resetCountDown.
        startCountDown();
        PlayStateManager.getInstance().setPlaying(true);

        if (!windowFocused) {
            // Stop the countdown again while the window has no focus
            resetCountDown();
            PlayStateManager.getInstance().setPlaying(false);
        }
        // Registered on every call so PlayStateManager can stop this countdown from elsewhere.
        PlayStateManager.getInstance().setListener(this::resetCountDown);

        // Here the layout follows the player's fullscreen state rather than the device
        // orientation.
        if (PlayerManager.getInstance().isFullscreen()) {
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach keeps onFinish from switching videos after the view has left the
        // window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the overlay is consumed, so it never falls through to views
        // beneath; children with click listeners still handle their own taps first.
        return true;
    }

}
