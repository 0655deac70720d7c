package com.cynefen.im.helper;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records one voice clip at a time from the microphone into a new audio file (AMR). The duration
 * counts whole seconds from start to stop; a clip that failed to record has duration 0.
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    private final Context context;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long duration;

    public VoiceRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startRecording() {
        stopRecording();
        duration = 0;
        File file = FileUtils.createFile(FileUtils.FileType.AUDIO);
        if (file == null) {
            file = new File(FileUtils.getFilePath(context, "voice_" + System.currentTimeMillis() + ".amr"));
        }
        filePath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            duration = (System.currentTimeMillis() - startTime) / 1000;
        } catch (RuntimeException e) {
            // stopped before any audio was captured: no clip
            duration = 0;
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Seconds recorded by the last start/stop.
     */
    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }
}
