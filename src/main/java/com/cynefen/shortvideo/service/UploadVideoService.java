/*
 * Background service that uploads a recorded video to S3 and then publishes it. onStartCommand
 * copies the UploadVideoInfo extra into fields. startUpload then fetches upload credentials, and
 * uploadFile sends the file while posting progress events. On completion, submitRelease publishes
 * the video with its title, cover and location. Every failure path and the success path call
 * stopSelf; upload errors, publish failures and success also send an analytics event. An
 * OpenUploadEvent on EventBus reruns the credential and upload flow.
 */
package com.cynefen.shortvideo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.config.AppConfig;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.NetworkUnavailableEvent;
import com.cynefen.shortvideo.event.OpenUploadEvent;
import com.cynefen.shortvideo.event.ToggleCounter;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.ReleaseInfo;
import com.cynefen.shortvideo.model.UploadVideoInfo;

import event.MyVideoDeleteEvent;

import app.media.HistoryManager;
import app.media.S3Uploader;

import app.recycler.NetworkUtils;
import app.recycler.ToastUtils;

import model.UploadBucketInfo;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadVideoService extends Service {
    private NetworkChangeReceiver networkReceiver;
    private S3Uploader uploader;
    private String videoPath;
    private String videoUploadPath;
    private String coverUploadPath;
    private String videoTitle;
    private int classifyId;
    private String extraText;
    /**
     * Compared with the string form of the transfer state to detect a finished transfer.
     */
    private final String completedStatus = "COMPLETED";
    /**
     * Set on each start command; the success path divides the file size by the time elapsed since
     * this value.
     */
    private long uploadStartTime = 0;
    private long uploadedBytes = 0;
    /**
     * Lets only the first completed report go on to publishing; it is reset when a start command
     * carries upload info.
     */
    private boolean uploadFinished = false;
    private long recordTime;
    private String videoClass;
    private final String uploadInfoKey = "uploadInfo";

    @Override
    public void onCreate() {
        super.onCreate();
        uploader = new S3Uploader(getBaseContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart can deliver a null intent. Without the extra, no upload starts and the fields
        // keep their earlier values.
        if (intent != null && intent.hasExtra(uploadInfoKey)) {
            uploadFinished = false;
            UploadVideoInfo uploadVideoInfo = (UploadVideoInfo) intent.getSerializableExtra(uploadInfoKey);
            videoPath = uploadVideoInfo.getPath();
            videoUploadPath = uploadVideoInfo.getVideoUpLoadPath();
            coverUploadPath = uploadVideoInfo.getVideoCoverUploadPath();
            videoTitle = uploadVideoInfo.getVideoTitleStr();
            classifyId = uploadVideoInfo.getClassifyId();
            recordTime = uploadVideoInfo.getTime();
            uploadStartTime = System.currentTimeMillis();
            startUpload();
        }
        // The base Service returns a sticky start mode, so the system may restart the service with
        // a null intent after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // Fetches credentials first; the upload starts only from onNext, and only when the bucket
        // info is non-null.
        VideoRepository.getInstance().getStsCredentials("video", "user",
                new ApiObserver<UploadBucketInfo>() {
                    @Override
                    public void onNext(UploadBucketInfo bucketInfo) {
                        handleBucketInfo(bucketInfo);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A credential failure ends the service without sending an analytics
                        // event.
                        stopSelf();
                        ToastHelper.showShortToast(getBaseContext(), e.getMessage());

                    }

                    public void handleBucketInfo(UploadBucketInfo bucketInfo) {
                        if (bucketInfo != null) {
                            uploadFile(bucketInfo);
                        }
                    }
                });
    }

    private void uploadFile(final UploadBucketInfo bucketInfo) {
        uploader.upload(bucketInfo, videoPath, new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.i("uploadS3", "onStateChanged: " + id + ", " + state);
                if (completedStatus.equals(state.toString()) && !uploadFinished) {
                    uploadFinished = true;
                    // Replaces the path taken from the intent with the first key of the credential
                    // response; that key is what submitRelease publishes.
                    videoUploadPath = bucketInfo.getKeys().get(0);
                    submitRelease();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.i("uploadS3", bytesCurrent + "");
                uploadedBytes = bytesTotal;
                // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. The
                // multiplication is done in long, so large files do not overflow it.
                int progress = (int) (bytesCurrent * 100 / bytesTotal);
                // The second argument is false here and true in onError, where the progress is
                // sent as 0.
                EventBus.getDefault().post(new ToggleCounter(progress, false));
            }

            @Override
            public void onError(int id, Exception ex) {
                Analytics.INSTANCE.newEvent("uploading_video")
                        .addParam("uploading_origin", HistoryManager.getInstance().getLast())
                        .addParam("video_class", videoClass)
                        .addParam("result", "fail")
                        .addLongParamWithDuration("video_duration", System.currentTimeMillis() - recordTime)
                        .send();

                EventBus.getDefault().post(new ToggleCounter(0, true));
                Log.i("uploadS3", "Error during upload: " + ex);
                stopSelf();
            }
        });
    }

    /**
     * Runs on the main thread and reuses the fields and the uploadFinished state left by the last
     * start command.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadRequested(OpenUploadEvent openUploadEvent) {
        startUpload();
    }

    private void submitRelease() {
        final ReleaseInfo releaseInfo = new ReleaseInfo();
        releaseInfo.setVideo(videoUploadPath);
        releaseInfo.setThumb(coverUploadPath);
        // TextUtils.isEmpty covers both null and empty, so a missing stored coordinate is sent as
        // "0".
        if (TextUtils.isEmpty(AppConfig.getInstance().getLatitude(getBaseContext()))) {
            releaseInfo.setLatitude("0");
        } else {
            releaseInfo.setLatitude(AppConfig.getInstance().getLatitude(getBaseContext()));
        }
        if (TextUtils.isEmpty(AppConfig.getInstance().getLongitude(getBaseContext()))) {
            releaseInfo.setLongitude("0");
        } else {
            releaseInfo.setLongitude(AppConfig.getInstance().getLongitude(getBaseContext()));
        }

        releaseInfo.setTitle(videoTitle);
        // Called only from the upload's completed state, after videoUploadPath holds the S3 key.
        VideoRepository.getInstance().publishVideo(new ApiObserver<Void>() {
            @Override
            public void onNext(Void aVoid) {
                onReleaseSuccess(aVoid);
            }

            @Override
            public void onFailure(ApiException e) {
                long costTime = System.currentTimeMillis() - uploadStartTime;
                Analytics.INSTANCE.newEvent("uploading_video")
                        .addParam("uploading_origin", HistoryManager.getInstance().getLast())
                        .addParam("video_class", videoClass)
                        .addParam("result", "fail")
                        .addLongParamWithDuration("video_duration", System.currentTimeMillis() - recordTime)
                        .send();

                ToastUtils.showToast(e.getMessage());
                stopSelf();
            }


            public void onReleaseSuccess(Void aVoid) {
                // Whole seconds since recordTime, multiplied back to milliseconds below: 5750 ms
                // becomes 5, then 5000.
                long timeCost = (System.currentTimeMillis() - recordTime) / 1000;
                File file = new File(videoPath);
                // at least one second, so a fast upload does not divide by zero
                double videoSize = file.length() / 1024.0
                        / Math.max((System.currentTimeMillis() - uploadStartTime) / 1000.0, 1);
                DecimalFormat df = new DecimalFormat("0.00");
                Analytics.INSTANCE.newEvent("uploading_video")
                        .addParam("uploading_origin", HistoryManager.getInstance().getLast())
                        .addParam("video_class", videoClass)
                        .addParam("result", "success")
                        .addLongParamWithDuration("video_duration", timeCost * 1000)
                        .addParam("speed", df.format(videoSize))
                        .send();

                // Posted with a null item and the new-video tag so that subscribers to this event
                // can react to the new upload.
                EventBus.getDefault().post(new MyVideoDeleteEvent(null, "UPLOAD_NEW_VIDEO"));
                ToastUtils.showToast(R.string.uoload_success);
                stopSelf();
            }
        }, releaseInfo);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate; without it, EventBus would keep delivering events
        // to the destroyed service.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding returns no interface.
        return null;
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                EventBus.getDefault().post(new NetworkUnavailableEvent());
            }
        }
    }
}
