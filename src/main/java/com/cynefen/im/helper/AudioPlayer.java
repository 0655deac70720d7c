/*
 * Plays voice clips through one shared MediaPlayer held by an eagerly built singleton, so only one
 * clip plays at a time. A registered CompletionListener is hooked to the player's completion event
 * and is also fired at the start of every play call. play then resets the player, loads the file
 * descriptor, prepares it synchronously and starts it. loadDuration uses a separate temporary
 * player.
 */
package com.cynefen.im.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {
    /**
     * Built when the class loads, so getInstance never returns null and every caller shares the
     * same player.
     */
    private static AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private CompletionListener completionListener;
    private static final String TAG = "MediaUtil";

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }


    private AudioPlayer(){
        player = new MediaPlayer();
    }


    public MediaPlayer getPlayer() {
        return player;
    }

    public void setCompletionListener(CompletionListener callback) {
        if(player!=null){
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    callback.onComplete();
                }
            });
        }

        completionListener = callback;
    }


    /**
     * Fires the stored listener before the reset, so a clip cut off by a new one still gets its
     * completion signal. IO failures are only logged.
     */
    public void play(FileInputStream fis)  {
        try {
            if (completionListener != null) {
                completionListener.onComplete();
            }

            player.reset();
            player.setDataSource(fis.getFD());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "play error:" + e);
        }
    }

    public void stop() {
        if (player != null){
            if (player.isPlaying())
                player.stop();
        }
    }


    /**
     * Returns 0 when MediaPlayer.create cannot open the path. Otherwise it returns the duration in
     * milliseconds and releases the temporary player.
     */
    public long loadDuration(Context context, String filePath) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
        if (mp == null) {
            return 0;
        }
        long duration = mp.getDuration();
        mp.release();
        return duration;
    }

    public interface CompletionListener {
        void onComplete();
    }
}
