/*
 * Publishes a recorded short video: it shows the cover frame, collects a title, and on release
 * uploads the cover image to S3 before handing the post to a background service. start passes the
 * video and cover paths as extras, and initView reads them and wires the listeners. The title
 * watcher keeps videoTitle and the release button's selected state in step. Releasing requests
 * upload credentials and uploads thumbPath with S3Uploader; on the first COMPLETED state it builds
 * an UploadVideoInfo, starts UploadVideoService, routes to the main screen and finishes. Picking
 * another cover replaces thumbPath through onActivityResult, and backing out offers to delete the
 * cover directory and the video file.
 */
package com.cynefen.shortvideo.ui;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.UploadVideoInfo;
import com.cynefen.shortvideo.service.UploadVideoService;
import com.cynefen.utils.image.ImageLoader;

import app.media.S3Uploader;

import model.UploadBucketInfo;

import org.lasque.tusdkvideodemo.custom.CoverSelectActivity;
import org.lasque.tusdkvideodemo.custom.CustomDialog;
import org.lasque.tusdkvideodemo.utils.VideoUtils;

import app.recycler.ToastUtils;

/**
 * 小视频发布
 */
@Route(path = "/video/TTVideoPostActivity")
public class TTVideoPostActivity extends BaseActivity {

    private TextView releaseView;
    private EditText titleEdit;
    private ImageView coverView;
    /**
     * Position of the chosen cover, as returned by the cover picker; it is sent back to
     * CoverSelectActivity on the next pick and stays 0 until a cover is picked.
     */
    private float coverProgress;

    private S3Uploader uploader;
    // 视频标题
    private String videoTitle = "";
    // 上传后的封面图路径
    private String uploadedCoverPath = "";
    // 要上传至S3的视频
    private String videoUploadPath;

    private static final String videoPathKey = "video_path";
    private static final String thumbPathKey = "thumb_path";
    // 视频路径
    private String videoPath;
    // 封面图片路径
    private String thumbPath;
    /**
     * Set once the first COMPLETED callback has been handled, so a repeated COMPLETED state cannot
     * start the service and finish the activity twice; it is cleared at the start of each release.
     */
    private boolean uploadFinished;

    // 加载对话框
    private MaterialDialog loadingDialog;

    // 视频分类id 0=小视频
    private final int classifyId = 0;
    // 视频上传分类名称 视频分类(0=小视频 默认传入0)
    private final String classifyName = "小视频";
    private CustomDialog giveUpDialog;
    private ImageView backView;
    private String tempCover;
    private String tempTitle;
    /**
     * Compared with TransferState's string form to detect a finished transfer.
     */
    private final String uploadDoneState = "COMPLETED";


    /**
     * Callers must supply both paths; onAddClick reads them back under videoPathKey and
     * thumbPathKey.
     */
    public static void start(Context context, String videoPath, String thumbPath) {
        Intent intent = new Intent(context, TTVideoPostActivity.class);

        intent.putExtra(videoPathKey, videoPath);
        intent.putExtra(thumbPathKey, thumbPath);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tt_shortvideo_post;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.back_ico);
        coverView = findViewById(R.id.ivThumb);
        releaseView = findViewById(R.id.release_video_tv);
        titleEdit = findViewById(R.id.video_title_edt);

        onAddClick();
        bindListeners();
    }

    private void onAddClick() {
        uploader = new S3Uploader(this);
        videoPath = getIntent().getStringExtra(videoPathKey);
        thumbPath = getIntent().getStringExtra(thumbPathKey);

        // The first cover shown is the caller's thumbPath. updateReleaseState runs here so the
        // button starts unselected, since videoTitle is still empty.
        ImageLoader.loadImage(this, thumbPath, coverView);
        updateReleaseState();
    }

    private void bindListeners() {
        backView.setOnClickListener((v) -> {
            showGiveUpDialog();
        });

        // The selected state only tracks a non-empty title, so a title of spaces looks ready; the
        // trimmed check here still rejects it with a toast instead of uploading.
        releaseView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(videoTitle.trim())) {
                ToastUtils.shortToast(R.string.un_editor_video_detail_str);
                return;
            }
            uploadVideo();
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit overwrites videoTitle, which is what the release check and
                // UploadVideoInfo read; the EditText itself is not read again.
                videoTitle = s.toString();
                updateReleaseState();
            }
        });

        findViewById(R.id.llCover).setOnClickListener(v -> {
            // Passes the current coverProgress; the picked cover and its progress come back in
            // onActivityResult.
            CoverSelectActivity.start(this, videoPath, coverProgress);
        });
    }

    private void updateReleaseState() {
        if (TextUtils.isEmpty(videoTitle)) {
            releaseView.setSelected(false);
        } else {
            releaseView.setSelected(true);
        }
    }

    /**
     * 确定用户不在发布视频，弹窗提示支持放弃
     */
    private void showGiveUpDialog() {
        // The dialog is built once and reused, but its listener is set again on every show. onOk
        // deletes the cover directory and the recorded video before finishing.
        if (giveUpDialog == null) {
            giveUpDialog = new CustomDialog(this, R.string.give_up_release_video, R.string.give_up);
        }

        giveUpDialog.setDialogListener(new BaseDialog.ActionListener() {
            @Override
            public void onOk(String text) {
                VideoUtils.deleteCoverDir();
                //删除这个未成功的文件
                VideoUtils.deleteVideoFile(videoPath);

                giveUpDialog.dismiss();
                finish();
            }

            @Override
            public void onCancle() {
            }
        });
        giveUpDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The give-up dialog is dismissed only when the activity is finishing, so it is not left
        // attached to a closing window; a plain pause keeps it showing.
        if (isFinishing()) {
            if (giveUpDialog != null) {
                giveUpDialog.dismiss();
            }
        }
    }

    private void uploadVideo() {
        // Reset so that this upload's COMPLETED handler can run. The loading dialog is not
        // cancelable, so it blocks further taps until success or failure dismisses it.
        uploadFinished = false;
        showLoadingDialog();
        VideoRepository
                .getInstance().getStsCredentials("image", "thumb",
                new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The observer delivers an untyped Object, which is cast to
                        // UploadBucketInfo; a null result starts no upload.
                        uploadWithBucket((UploadBucketInfo) o);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        dismissLoadingDialog();
                        ToastHelper.showShortToast(TTVideoPostActivity.this, e.getMessage());
                    }

                    public void uploadWithBucket(final UploadBucketInfo bucketInfo) {
                        if (bucketInfo != null) {
                            // 上传封面
                            uploader.upload(bucketInfo, thumbPath, new TransferListener() {
                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    Log.i("uploadS3", "onStateChanged: " + id + ", " + state);
                                    if (uploadDoneState.equals(state.toString()) && !uploadFinished) {
                                        uploadFinished = true;
                                        // The cover's S3 key is the first entry of the bucket's
                                        // key list, so the credentials response must carry at
                                        // least one key.
                                        String key = bucketInfo.getKeys().get(0);

                                        dismissLoadingDialog();

                                        // 封面上传成功
                                        uploadedCoverPath = key;

                                        // The info carries the local video path, the title, the
                                        // fixed small-video classification, both upload paths and
                                        // the current time in milliseconds.
                                        UploadVideoInfo info = new UploadVideoInfo();
                                        info.setPath(videoPath);
                                        info.setClassifyId(classifyId);
                                        info.setVideoTitleStr(videoTitle);
                                        info.setVideoUpLoadPath(videoUploadPath);
                                        info.setVideoCoverUploadPath(uploadedCoverPath);
                                        info.setClassifyName(classifyName);
                                        info.setTime(System.currentTimeMillis());

                                        // The service receives the info as the "uploadInfo" extra.
                                        // The app then routes to the main screen, and this screen
                                        // finishes without waiting for the service.
                                        Intent intent = new Intent(TTVideoPostActivity.this, UploadVideoService.class);
                                        intent.putExtra("uploadInfo", info);
                                        startService(intent);

                                        ARouter.getInstance().build("/fala/MainActivity").navigation();

                                        finish();
                                    }
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    Log.i("uploadS3", "" + bytesCurrent);
                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    // The dialog is closed, the error logged and shown; the user can
                                    // tap release again.
                                    dismissLoadingDialog();
                                    Log.i("uploadS3", "Error during upload: " + ex);
                                    ToastHelper.showShortToast(TTVideoPostActivity.this, ex.getMessage());
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back does what the back icon does: it asks before discarding instead of simply closing.
        showGiveUpDialog();
    }

    private void showLoadingDialog() {
        // A new indeterminate, non-cancelable dialog replaces the reference on each call, and
        // dismissLoadingDialog closes only the latest one.
        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(com.cynefen.common.R.string.loading)
                .cancelable(false)
                .dismissListener(dialog -> {
                }).show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been created or it is already hidden, so failure paths
        // and onDestroy can call it unconditionally.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data from the cover picker replaces thumbPath and
        // coverProgress; a cancel keeps the previous cover. Progress falls back to 0 if the extra
        // is missing.
        if (requestCode == CoverSelectActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                coverProgress = data.getFloatExtra("selectedProgress", 0);
                thumbPath = data.getStringExtra("coverPath");
                ImageLoader.loadImage(this, thumbPath, coverView);
            }
        }
    }
}
