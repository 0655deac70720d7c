/*
 * Lets the user preview a recorded video, give it a title and a category, and release it. start()
 * puts the video and thumbnail paths into the Intent; initView binds the views and reads those
 * paths. It then loads the thumbnail, fetches the categories and wires the listeners. Releasing
 * needs a non-blank title: it gets upload credentials, sends the thumbnail to S3 and, once the
 * transfer completes, passes the video details to UploadVideoService and opens the main screen.
 * Playback goes through the shared PlayerManager. Taps on the player, EventBus OrientationEvents
 * and configuration changes switch between the portrait layout and the full-screen player
 * container.
 */
package com.cynefen.shortvideo.ui;

import app.media.HistoryManager;
import app.media.S3Uploader;
import app.news.BaseActivity;
import app.recycler.ToastUtils;
import model.UploadBucketInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.event.CategoryHolder;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.model.UploadVideoInfo;
import com.cynefen.shortvideo.model.VideoCategory;
import com.cynefen.shortvideo.service.UploadVideoService;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.cynefen.shortvideo.widget.CategoryDialog;
import com.cynefen.shortvideo.widget.ExitEditorDialog;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPostActivity extends BaseActivity {
    /**
     * Both keys are written by start() and read back by loadIntentData, so they must stay in step.
     */
    private static final String VIDEO_PATH_KEY = "video_path";
    private static final String THUMB_PATH_KEY = "thumb_path";
    private ImageView backButton;
    private FrameLayout playerFrame;
    private ProgressBar progressBar;
    private ImageView playButton;
    private TextView titleView;
    private LinearLayout playerContainer;
    private TextView descView;
    private ImageView thumbView;
    private TextView releaseButton;
    private EditText titleEdit;
    private RelativeLayout classifyLayout;
    private TextView classifyText;
    private MaterialDialog loadingDialog;
    /**
     * Runs the delayed orientation unlock from restoreOrientationDelayed; its pending callbacks
     * are cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private RelativeLayout playerContent;
    private LinearLayout videoContent;
    private ImageView closeFullButton;
    private ExitEditorDialog exitDialog;
    private CategoryDialog categoryDialog;
    /**
     * Starts as an empty string rather than null because the release click calls trim() on it;
     * afterTextChanged keeps it equal to the edit box.
     */
    private String videoTitle = "";
    private String videoPath;
    private String thumbPath;
    private String videoUploadPath;
    /**
     * Receives the S3 key of the thumbnail once the thumbnail upload reports completion.
     */
    private String coverUploadPath = "";
    private String videoDesc;
    private long playPosition = 0;
    private boolean isPlayerBusy = false;
    private String videoTitleDraft;
    private List<VideoCategory> categories = new ArrayList<>();
    /**
     * 0 means no category; onClassifySelected resets it to 0 whenever it shows the "other" label.
     */
    private int classifyId = 0;
    private S3Uploader uploader;
    /**
     * Compared with TransferState.toString(), so it must match the enum constant's name exactly.
     */
    private final String completedState = "COMPLETED";
    private PlayerManager.PlayerCallback playerListener;
    /**
     * Set when a tap asks for landscape, so that the next landscape change is logged with action
     * "click" instead of "rotate"; it is cleared after that one use.
     */
    private  boolean fullScreenRequested = false;
    /**
     * Keeps a repeated COMPLETED callback from starting the upload service and finishing the
     * activity a second time.
     */
    private boolean uploadDone = false;

    public VideoPostActivity() {
        // The callback is built before initView assigns the views. onStop and onReset check each
        // view for null, while onStart and onPlayingChanged use the views directly.
        playerListener = new PlayerManager.PlayerCallback() {
            @Override public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
            }

            // Once playback has begun, the thumbnail, spinner, play button and description are
            // hidden so the video surface shows through.
            @Override public void onPlayingChanged(boolean sameAsCurrent) {
                isPlayerBusy = false;
                playPosition = PlayerManager.getInstance().getDuration();
                thumbView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                if (descView != null) {
                    descView.setVisibility(View.INVISIBLE);
                }
            }

            @Override public void onStop() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (thumbView != null) {
                    thumbView.setVisibility(View.VISIBLE);
                }
                if (descView != null) {
                    descView.setVisibility(View.VISIBLE);
                }
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onComplete() {
                isPlayerBusy = true;
            }

            @Override public void onReset() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (thumbView != null) {
                    thumbView.setVisibility(View.VISIBLE);
                }
                if (descView != null) {
                    descView.setVisibility(View.VISIBLE);
                }
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }

            // A tap on the player posts type 1, which this activity's onEvent handles by toggling
            // full screen.
            @Override public void onClick() {
                OrientationEvent event = new OrientationEvent();
                event.setType(1);
                EventBus.getDefault().post(event);
            }

            @Override public void onBuffering() {
            }
        };
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_shortvideo_post;
    }

    public static void start(Context context, String path, String thumbPath) {
        Intent intent = new Intent(context, VideoPostActivity.class);
        intent.putExtra(VIDEO_PATH_KEY, path);
        intent.putExtra(THUMB_PATH_KEY, thumbPath);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.back_ico);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        playButton = (ImageView) findViewById(R.id.llPlayLiear);
        playerContainer = (LinearLayout) findViewById(R.id.llExoPlayer);
        descView = (TextView) findViewById(R.id.tvDesc);
        thumbView = (ImageView) findViewById(R.id.ivThumb);
        releaseButton = (TextView) findViewById(R.id.release_video_tv);
        titleEdit = (EditText) findViewById(R.id.video_title_edt);
        classifyLayout = (RelativeLayout) findViewById(R.id.classify_rly);
        classifyText = (TextView) findViewById(R.id.video_classify_tv);
        playerContent = (RelativeLayout) findViewById(R.id.main_playerContent);
        videoContent = (LinearLayout) findViewById(R.id.main_videoContent);
        closeFullButton = (ImageView) findViewById(R.id.main_closeFull);
        // Must run after the findViewById calls, because loadIntentData draws into thumbView and
        // updates releaseButton.
        loadIntentData();
        bindListeners();
    }

    private void loadIntentData() {
        // The uploader is created here, once per activity, and reused by every startUpload
        // attempt.
        uploader = new S3Uploader(this);
        videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
        thumbPath = getIntent().getStringExtra(THUMB_PATH_KEY);
        ImageLoader.loadImage(this, thumbPath, thumbView);
        // The title is still empty at this point, so the release button starts unselected and
        // unclickable.
        updateReleaseButton();
        loadCategories();
    }

    private void bindListeners() {
        backButton.setOnClickListener((view) -> {
            showExitDialog();
        });
        releaseButton.setOnClickListener((view) -> {
            // The button is enabled by any non-empty text, so a title such as "   " enables it but
            // is stopped here with a toast.
            if (TextUtils.isEmpty(videoTitle.trim())) {
                ToastUtils.show(R.string.unEditor_video_title_str);
                return;
            }
            startUpload();
        });
        playButton.setOnClickListener((view) -> {
            PlayerManager.getInstance().setControlsVisible(true);
            // Reset comes before attach so the shared player drops any earlier source and view
            // before this video is attached and loaded.
            PlayerManager.getInstance().reset();
            PlayerManager.getInstance().attachQuietly(playerContainer, playerListener);
            PlayerManager.getInstance().setSource(videoPath);
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Each edit updates the stored title and re-evaluates the button, so the button
            // follows the text as it changes.
            @Override public void afterTextChanged(Editable editable) {
                videoTitle = editable.toString();
                VideoPostActivity.this.updateReleaseButton();
            }
        });
        classifyLayout.setOnClickListener((view) -> {
            showCategoryDialog();
        });
        closeFullButton.setOnClickListener((view) -> {
            // Leaving full screen uses the same portrait-then-unlock path as the back key.
            restoreOrientationDelayed();
        });
    }

    /**
     * Checks only for empty text, not blank text; the release click performs the blank check.
     */
    private void updateReleaseButton() {
        if (TextUtils.isEmpty(videoTitle)) {
            releaseButton.setSelected(false);
            releaseButton.setClickable(false);
        } else {
            releaseButton.setSelected(true);
            releaseButton.setClickable(true);
        }
    }

    private void showExitDialog() {
        // The dialog is built lazily. Both actions cancel it and clear the field, so the next call
        // builds a fresh one.
        if (exitDialog == null) {
            exitDialog = new ExitEditorDialog(this);
            exitDialog.setActionListener(new BaseDialog.ActionListener() {
                @Override public void onCancle() {
                    if (exitDialog != null) {
                        exitDialog.cancel();
                        exitDialog = null;
                    }
                }

                @Override public void onOk(String content) {
                    if (exitDialog != null) {
                        exitDialog.cancel();
                        exitDialog = null;
                    }
                    // Confirming closes the screen without saving the title or category.
                    finish();
                }
            });
        }
        // Skips showing the dialog on a window that is already finishing.
        if (!isFinishing()) {
            exitDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassifySelected(CategoryHolder holder) {
        // A missing holder or category leaves the current label and id unchanged.
        if (holder == null || holder.getCategory() == null)
            return;
        // A selected category sets both the label and the id. A deselected one falls back to the
        // "other" label with id 0, so the label and id never disagree.
        if (holder.getCategory().isSelected) {
            classifyText.setText(holder.getCategory().name);
            classifyId = holder.getCategory().id;
        } else {
            classifyText.setText(getString(R.string.other_str));
            classifyId = 0;
        }
    }

    private void showCategoryDialog() {
        // Retries the fetch when the list is empty. The fetch is asynchronous, so a dialog built
        // later in this same call receives the list held at that moment.
        if (categories != null && categories.size() == 0) {
            loadCategories();
        }
        // onOk does nothing here, so the chosen category arrives only through onClassifySelected.
        if (categoryDialog == null) {
            categoryDialog = new CategoryDialog(this, categories);
            categoryDialog.setActionListener(new BaseDialog.ActionListener() {
                @Override public void onCancle() {
                    if (categoryDialog != null) {
                        categoryDialog.cancel();
                        categoryDialog = null;
                    }
                }

                @Override public void onOk(String content) {
                }
            });
        }
        if (!isFinishing()) {
            categoryDialog.show();
        }
    }

    private void loadCategories() {
        VideoRepository.getInstance().getHomeCategories(this, new ApiObserver<List<VideoCategory>>() {
            @Override public void onNext(List<VideoCategory> categories) {
                // A null or empty response keeps the previously held list instead of replacing it.
                if (categories != null && categories.size() > 0) {
                    VideoPostActivity.this.categories = categories;
                }
            }

            @Override public void onFailure(ApiException e) {
                ToastUtils.show(e.getMessage());
                // Failures are shown to the user and also reported as an "error_net" event tagged
                // with the method name and HTTP and error codes.
                Analytics.INSTANCE.newEvent("error_net").addParam("desc", e.getMessage()).addParam("method", "getVideoClassify").addParam("http_code", e.getHttpCode()).addParam("error_code", e.getErrorCode()).send();
            }
        });

    }

    private void startUpload() {
        // Cleared at the start of each attempt so that a retry after an error can complete.
        uploadDone = false;
        showLoadingDialog();
        // Only the thumbnail is uploaded at this point; the video file goes to UploadVideoService
        // as its local path.
        VideoRepository.getInstance().getStsCredentials("image", "thumb", new ApiObserver<UploadBucketInfo>() {
            @Override public void onNext(UploadBucketInfo bucketInfo) {
                if (bucketInfo != null)

                    uploader.upload(bucketInfo, thumbPath, new TransferListener() {
                        @Override public void onStateChanged(int id, TransferState state) {
                            Log.i("uploadS3", "onStateChanged: " + id + ", " + state);
                            if (completedState.equals(state.toString()) && !uploadDone) {
                                uploadDone = true;
                                // The first key in the bucket info becomes the cover path; this
                                // local name shadows the thumbPath field, which still holds the
                                // local file path.
                                String thumbPath = bucketInfo.getKeys().get(0);
                                dismissLoadingDialog();
                                VideoPostActivity.this.coverUploadPath = thumbPath;
                                UploadVideoInfo uploadVideoInfo = new UploadVideoInfo();
                                uploadVideoInfo.setPath(videoPath);
                                uploadVideoInfo.setClassifyId(classifyId);
                                uploadVideoInfo.setVideoTitleStr(videoTitle);
                                uploadVideoInfo.setVideoUpLoadPath(videoUploadPath);
                                uploadVideoInfo.setVideoCoverUploadPath(coverUploadPath);
                                uploadVideoInfo.setClassifyName(classifyText.getText().toString());
                                uploadVideoInfo.setTime(System.currentTimeMillis());
                                // UploadVideoInfo is passed as an Intent extra, so it has to be
                                // Parcelable or Serializable.
                                Intent intent = new Intent(VideoPostActivity.this, UploadVideoService.class);
                                intent.putExtra("uploadInfo", uploadVideoInfo);
                                startService(intent);
                                // The main screen is opened before this activity finishes, and the
                                // service continues the video upload.
                                ARouter.getInstance().build("/fala/MainActivity").navigation();
                                finish();
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            Log.i("uploadS3", bytesCurrent + "");
                        }

                        // The loading dialog is closed, the error is logged and shown, so the
                        // release button can be tapped again.
                        @Override
                        public void onError(int i, Exception e) {
                            dismissLoadingDialog();
                            Log.i("uploadS3", "Error during upload: " + e);
                            ToastHelper.showShortToast(VideoPostActivity.this, e.getMessage());
                        }
                    });

            }

            // If getting the credentials fails, the loading dialog closes and the message is
            // shown, so the user can tap release again.
            @Override public void onFailure(ApiException e) {
                dismissLoadingDialog();
                ToastHelper.showShortToast(VideoPostActivity.this, e.getMessage());
            }
        });
    }


    @Override public void onBackPressed() {
        // While the full-screen container is visible, back returns to portrait instead of leaving
        // the screen.
        if (playerContent.isShown()) {
            restoreOrientationDelayed();
            return;
        }

        super.onBackPressed();
    }

    @Override public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (PlayerManager.getInstance().getState() == 6) {
            return;
        }
        // Landscape always opens full screen, and exactly one "full_screen" analytics event is
        // sent, as "click" if a tap requested it and "rotate" otherwise.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
            if (fullScreenRequested){
                Analytics.INSTANCE.newEvent("full_screen").addParam("play_origin", HistoryManager.getInstance().getLast()).addParam("action", "click").send();
                fullScreenRequested = false;
                return;
            }
            Analytics.INSTANCE.newEvent("full_screen").addParam("play_origin", HistoryManager.getInstance().getLast()).addParam("action", "rotate").send();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            restorePortrait();
        }
    }

    private void restorePortrait() {
        // Hides the full-screen container and detaches the player from it, then sets the video
        // visibility and system full-screen mode from the state of VideoDetailPresenter2.
        playerContent.setVisibility(View.GONE);
        PlayerManager.getInstance().detachFullscreen();
        // back from full screen
        if (VideoDetailPresenter2.getInstance().hasNextPage()) {
            VideoDetailPresenter2.getInstance().onFollowChanged(true);
            PlayerManager.getInstance().setVideoVisible(false);
            DisplayUtils.enterFullscreen(this);
        } else {
            DisplayUtils.exitFullscreen(this);
            PlayerManager.getInstance().setVideoVisible(true);
        }
    }

    /**
     * The video is made visible and the window goes full screen before the player is moved into
     * the full-screen container.
     */
    private void enterFullScreen() {
        PlayerManager.getInstance().setVideoVisible(true);
        DisplayUtils.enterFullscreen(this);
        playerContent.setVisibility(View.VISIBLE);
        PlayerManager.getInstance().attachFullscreen(videoContent);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sensor rotation is allowed only while the window has focus and the player is active; in
        // every other case the screen is locked to portrait.
        if (hasFocus && PlayerManager.getInstance().isActive()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Subscribe public void onEvent(OrientationEvent event) {
        // Type 1 toggles full screen, type 2 lets the sensor decide, and types 3 and 4 both lock
        // portrait.
        switch (event.getType()) {
            case 1:
                if (PlayerManager.getInstance().isFullscreen()) {
                    restoreOrientationDelayed();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenRequested = true;
                }
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Forces portrait at once, then re-enables sensor rotation 3000 ms later only if the player is
     * still active, so a device still held sideways is not turned straight back to landscape.
     */
    private void restoreOrientationDelayed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler.postDelayed(() -> {
            if (PlayerManager.getInstance().isActive()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    @Override protected void onStop() {
        super.onStop();
        // Playback is paused when the screen is no longer visible so it does not continue in the
        // background.
        if (PlayerManager.getInstance().isActive()) {
            PlayerManager.getInstance().pause();
        }
    }

    private void showLoadingDialog() {
        // The dialog cannot be cancelled, which blocks input while the credentials are fetched and
        // the thumbnail is uploaded; each call builds a new dialog and replaces the stored
        // reference.
        loadingDialog = new MaterialDialog.Builder(this).progress(true, 0).content(com.cynefen.common.R.string.loading).cancelable(false).dismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
            }
        }).show();
    }

    private void dismissLoadingDialog() {
        // The null and isShowing check lets the error paths and onDestroy call this repeatedly
        // without failing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes the pending orientation callback so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        // Resets the shared player so it does not keep this screen's source or views.
        PlayerManager.getInstance().reset();
    }

    @Override protected boolean isOnEventBus() {
        return true;
    }
}
