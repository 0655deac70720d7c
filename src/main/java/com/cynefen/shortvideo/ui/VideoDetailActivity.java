/*
 * Hosts full-screen video playback for a Video object or a video id from the launching intent,
 * delegating playback and detail actions to VideoDetailPresenter2 and the shared PlayerManager.
 * Much of the code governs screen orientation: while the player is active the sensor decides,
 * otherwise the screen is held in portrait. OrientationEvent messages from the event bus switch
 * between these modes. Unless the player state is 6, a change to landscape attaches the player to
 * videoContent and logs a full_screen analytics event, and a change to portrait hides
 * playerContent and detaches it. onDestroy clears pending orientation tasks and resets the player.
 */
package com.cynefen.shortvideo.ui;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.util.PlayStateManager;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.cynefen.utils.DisplayUtils;

import app.media.HistoryManager;

import model.Video;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/video/VideoDetailActivity")
public class VideoDetailActivity extends BaseActivity {
    /**
     * Equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and is passed straight to
     * setRequestedOrientation.
     */
    private final int portraitOrientation = 1;
    private static final String PARAM_VIDEO = "param_video";
    private static final String PARAM_VIDEO_ID = "param_video_id";
    private VideoDetailPresenter2 playerController;
    private View playerContent;
    private LinearLayout videoContent;
    private ImageView closeFull;
    private Video video;
    private String videoId;
    /**
     * Set when a type 1 event requests landscape, so the next landscape change is logged as a
     * click rather than a rotation; it is cleared once logged.
     */
    private boolean fullScreenClicked = false;
    /**
     * Runs the delayed return to sensor orientation; it is cleared and set to null in onDestroy.
     */
    private Handler handler = new Handler();

    public static void start(Context context, Video video) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(PARAM_VIDEO, video);
        context.startActivity(intent);
    }

    public static void start(Context context, String videoId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(PARAM_VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    public static void startWithFlags(Context context, String videoId, int flags) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(PARAM_VIDEO_ID, videoId);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayUtils.enterFullscreen(this);

        readIntent();
        initViews();
        initPlayer();
    }

    private void readIntent() {
        if (getIntent() != null) {
            video = getIntent().getParcelableExtra(PARAM_VIDEO);
            videoId = getIntent().getStringExtra(PARAM_VIDEO_ID);

        }
    }

    private void initPlayer() {
        playerController = new VideoDetailPresenter2(this, false);

        // A parcelled Video takes priority. Otherwise the id goes to onUrlClicked, even when it is
        // null because neither extra was sent.
        if (video != null) {
            playerController.onVideoClicked(video);
        } else {
            playerController.onUrlClicked(videoId);
        }
        playerController.onPlayStateChanged(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (PlayerManager.getInstance().isActive()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(portraitOrientation);
            }
        } else {
            setRequestedOrientation(portraitOrientation);
        }
    }

    private void initViews() {
        playerContent = findViewById(R.id.main_playerContent);
        videoContent = findViewById(R.id.main_videoContent);

        closeFull = findViewById(R.id.main_closeFull);
        closeFull.setOnClickListener(v -> onBackPressed());
    }


    public void onAddClick() {
        // Forces portrait at once, then after 3 seconds hands orientation back to the sensor if
        // the player is still active. The delay keeps a device held sideways from rotating
        // straight back to landscape.
        setRequestedOrientation(portraitOrientation);
        handler.postDelayed(() -> {
            if (PlayerManager.getInstance().isActive()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        // A visible playerContent means the landscape player view is up, so back first returns to
        // portrait. Next, a logged-in presenter closes its detail; only otherwise does the
        // activity finish and pause playback.
        if (playerContent.isShown()) {
            onAddClick();
        } else if (playerController != null && playerController.isLoggedIn()) {
            playerController.onCloseDetail();
        } else {
            super.onBackPressed();
            if (playerController != null) {
                playerController.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback pauses whenever the activity stops being visible.
        if (PlayerManager.getInstance().isActive()) {
            PlayerManager.getInstance().pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // no orientation handling while the player is in state 6
        if (PlayerManager.getInstance().getState() == 6) {
            return;
        }

        // Landscape calls exitFullScreen, which shows playerContent and attaches the player's
        // full-screen view to videoContent; portrait calls enterFullScreen, which reverses that.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            exitFullScreen();
            // fullScreenClicked separates a landscape switch requested by a type 1 event (action
            // click) from one caused by turning the device (action rotate). Both record
            // HistoryManager's last entry as play_origin.
            if (fullScreenClicked) {
                Analytics.INSTANCE.newEvent("full_screen")
                        .addParam("play_origin", HistoryManager.getInstance().getLast())
                        .addParam("action", "click")
                        .send();
                fullScreenClicked = false;
            } else {
                Analytics.INSTANCE.newEvent("full_screen")
                        .addParam("play_origin", HistoryManager.getInstance().getLast())
                        .addParam("action", "rotate")
                        .send();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            enterFullScreen();
        }
    }

    private void enterFullScreen() {
        playerContent.setVisibility(View.GONE);
        playerController.onFollowChanged(true);
        PlayerManager.getInstance().detachFullscreen();
    }

    private void exitFullScreen() {
        playerContent.setVisibility(View.VISIBLE);
        playerController.onFollowChanged(false);
        PlayerManager.getInstance().attachFullscreen(videoContent);
    }

    @Subscribe
    public void onEvent(OrientationEvent event) {
        // Type 1 toggles orientation: from landscape it returns to portrait through onAddClick,
        // and from portrait it requests landscape and marks the switch as a click. Type 2 follows
        // the system auto-rotate setting, types 3 and 4 lock portrait, and other types are
        // ignored.
        switch (event.getType()) {
            case 1:
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    onAddClick();
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenClicked = true;
                }
                break;
            case 2:
                boolean autoRotateOn = false;
                try {
                    // An unreadable auto-rotate setting is treated as on, so the sensor is used.
                    autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    autoRotateOn = true;
                }

                if (autoRotateOn) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(portraitOrientation);
                }
                break;
            case 3:
                setRequestedOrientation(portraitOrientation);
                break;
            case 4:
                setRequestedOrientation(portraitOrientation);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While PlayStateManager reports isPlaying, any touch calls cancelNext and is consumed, so
        // no view on this screen receives it.
        if (PlayStateManager.getInstance().isPlaying()) {
            PlayStateManager.getInstance().cancelNext();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removing all callbacks drops a pending onAddClick task, so it cannot change
            // orientation after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Resets the shared player once this screen is gone.
        PlayerManager.getInstance().reset();
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

}
