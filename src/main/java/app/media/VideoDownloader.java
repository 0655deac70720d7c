/*
 * Downloads a URL into an .mp4 file under the SD-card video directory after the storage write
 * permission is granted, while showing a horizontal progress dialog. The work runs in a background
 * Job, which talks to the UI thread through shared fields (inputStream, progress, tempFilePath,
 * cancelled) and a Handler that receives progress, finished and failed messages. The dialog's
 * cancel button closes the stream so the read loop ends with an IOException. When the download
 * finishes, the file is passed to the media scanner.
 */
package app.media;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.common.data.Job;
import com.cynefen.common.data.RxUtils;
import com.cynefen.common.util.DeviceUtils;
import com.cynefen.fala.common.R;
import com.cynefen.utils.FileUtils;
import com.cynefen.utils.TimeUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import app.recycler.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoDownloader {

  private HttpURLConnection connection;
  private InputStream inputStream;
  private FileOutputStream outputStream;
  private String savePath;
  private ProgressDialog progressDialog;
  private Thread downloadThread;
  /**
   * Percent from 0 to 100, written by the background job and read by the handler.
   */
  private int progress;
  private final int MSG_PROGRESS = 1;
  private final int MSG_FINISHED = 2;
  private final int MSG_FAILED = 3;
  /**
   * 600000 ms, that is ten minutes, used for both the connect and read timeouts.
   */
  private final int TIMEOUT_MS = 600000;
  private final int MAX_PROGRESS = 100;

  private String tempFilePath = "";
  private String fileName;
  private String url;
  private WeakReference<Activity> activityRef;
  /**
   * Set by the cancel button so the IOException caused by closing the stream does not show the
   * failure toast.
   */
  private boolean cancelled = false;

  /**
   * Holds the activity weakly, so get() can return null once the activity is gone.
   */
  public VideoDownloader(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  public void downloadVideo(String url) {
    // A denied permission only shows a toast; errors from the request are logged.
    new RxPermissions(activityRef.get()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
      if (granted) {
        startDownload(url);
      } else{
        ToastUtils.show(R.string.permission_save_str);
      }
    }, ThrowableExtension::printStackTrace);
  }

  private void startDownload(String url) {
    progress = 0;
    progressDialog = new ProgressDialog(activityRef.get());
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setTitle(activityRef.get().getResources().getString(R.string.livelibs_downloading));
    progressDialog.setMax(MAX_PROGRESS);
    progressDialog.setButton(progressDialog.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if(inputStream != null) {
          try {
            // Set before the stream is closed, so the background read that fails afterwards
            // already sees a cancel.
            cancelled = true;
            inputStream.close();
            inputStream = null;
          } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
          }
        }
        // tempFilePath is empty until the output file exists, so a cancel before that point
        // deletes nothing.
        if(!TextUtils.isEmpty(tempFilePath)) {
          FileUtils.deleteFile(tempFilePath);
        }
        dialog.dismiss();
      }
    });
    // The back key cannot dismiss the dialog; only the cancel button can, and that also stops the
    // download.
    progressDialog.setCancelable(false);
    progressDialog.show();

    // The ".mp4" suffix is added later, when the file is created and when the scanner is notified.
    fileName = "fala__" + TimeUtils.getCurrentTimestamp();
    this.url = url;
    RxUtils.subscribeInBackground(new Job() {
      @Override
      public void execute() {
        if (Looper.myLooper() == null) {
          Looper.prepare();
        }
        try {
          URL vdUrl = new URL(VideoDownloader.this.url);
          connection = (HttpURLConnection) vdUrl.openConnection();
          connection.setConnectTimeout(TIMEOUT_MS);
          connection.setReadTimeout(TIMEOUT_MS);

          // getContentLength returns -1 when the server sends no length; the progress computed
          // from it is then negative and the handler ignores it.
          long length = connection.getContentLength();
          InputStream in = connection.getInputStream();
          // Kept in a field so the cancel button on the UI thread can close it.
          inputStream = in;
          if (in != null) {
            savePath = DeviceUtils.getSdCardRoot();
            File dir = new File(savePath + DeviceUtils.falaVideoPath);
            if (!dir.exists()) {
              dir.mkdirs();
            }
            if (TextUtils.isEmpty(fileName)) {
              fileName = System.currentTimeMillis() + ".mp4";
            }
            File video = new File(savePath + DeviceUtils.falaVideoPath, "/" + fileName + ".mp4");
            outputStream = new FileOutputStream(video);
            // Recorded only after the file is opened, so the cancel button deletes a file that
            // exists.
            tempFilePath = video.getAbsolutePath();
            int bytesRead;
            int total = 0;
            byte[] buffer = new byte[1024];

            while (true) {
              bytesRead = in.read(buffer);
              total += bytesRead;
              // Example: 1,024,000 of 2,048,000 bytes read gives (1024000 / 2048000) * 100 = 50.
              progress = (int) (((float) total / (float) length) * 100);
              // A progress message is posted for every 1024-byte read.
              handler.sendEmptyMessage(MSG_PROGRESS);
              if (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
              } else {
                break;
              }
            }
            handler.sendEmptyMessage(MSG_FINISHED);

          }
          outputStream.flush();
          if (outputStream != null) {
            outputStream.close();
          }
        } catch (MalformedURLException e) {
          progressDialog.dismiss();
          handler.sendEmptyMessage(MSG_FAILED);
          ThrowableExtension.printStackTrace(e);
        } catch (final IOException e) {
          progressDialog.dismiss();
          if (!cancelled) {
            handler.sendEmptyMessage(MSG_FAILED);
          }
          ThrowableExtension.printStackTrace(e);
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
          if (outputStream != null) {
            try {
              outputStream.close();
            } catch (IOException e) {
              ThrowableExtension.printStackTrace(e);
            }
          }
        }

        Looper.myLooper().quit();
        Looper.loop();
      }
    });
  }

  /**
   * A Handler built with no arguments binds to the Looper of the constructing thread, so
   * handleMessage runs on that thread, and construction fails on a thread without a Looper.
   */
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_PROGRESS:
          // Only values from 1 to 99 move the bar; 0, unknown lengths and overshoot are skipped.
          if (progressDialog != null && progress > 0 && progress < MAX_PROGRESS) {
            progressDialog.setProgress(progress);
          }
          break;

        case MSG_FINISHED:
          notifyMediaScanner();
          ToastUtils.show(R.string.livelibs_download_finish);
          progressDialog.dismiss();
          break;
        case MSG_FAILED:
          ToastUtils.show(R.string.str_down_fail);
          break;
        default:
          break;
      }
    }
  };

  private void notifyMediaScanner() {
    MediaScannerConnection.scanFile(activityRef.get(),
            new String[]{DeviceUtils.getSdCardRoot() + DeviceUtils.falaVideoPath + "/" + fileName + ".mp4"}, null, null);
  }

}
