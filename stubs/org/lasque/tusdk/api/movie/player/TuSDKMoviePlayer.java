// Stand-in for TuSDK's movie player (org.lasque.tusdk video SDK): keeps source, position and
// state and reports them to its delegate on the main Looper; draws no frames.
package org.lasque.tusdk.api.movie.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;

public class TuSDKMoviePlayer
{
    public enum PlayerState
    {
        IDLE, INITIALIZED
    }

    public interface OnSeekToPreviewListener
    {
        void onSeekToComplete();
    }

    public interface TuSDKMoviePlayerDelegate
    {
        void onStateChanged(PlayerState playerState);

        void onVideSizeChanged(MediaPlayer mp, int width, int height);

        /** Position in milliseconds. */
        void onProgress(int time);

        void onSeekComplete();

        void onCompletion();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TuSDKMoviePlayerDelegate mDelegate;
    private PlayerState mState = PlayerState.IDLE;
    private boolean mLooping;
    private int mPositionMs;

    public static TuSDKMoviePlayer createMoviePlayer()
    {
        return new TuSDKMoviePlayer();
    }

    public void setDelegate(TuSDKMoviePlayerDelegate delegate)
    {
        mDelegate = delegate;
    }

    /**
     * Looping is only stored and never read; nothing plays here, so nothing repeats.
     */
    public void setLooping(boolean looping)
    {
        mLooping = looping;
    }

    /** Opens the file; the delegate then gets INITIALIZED and, when known, the video size. */
    public void initVideoPlayer(Context context, Uri uri, SurfaceView surfaceView)
    {
        // The context and surface are ignored and no frames are drawn, and the size callback gets
        // a null MediaPlayer.
        final TuSDKVideoInfo info = TuSDKVideoInfo.createWithPath(uri == null ? null : uri.getPath());
        mPositionMs = 0;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mState = PlayerState.INITIALIZED;
                if (mDelegate == null) return;
                mDelegate.onStateChanged(mState);
                if (info.width > 0 && info.height > 0) mDelegate.onVideSizeChanged(null, info.width, info.height);
            }
        });
    }

    /** Moves the preview to the time in milliseconds. */
    public void seekToPreview(final int timeMs, final OnSeekToPreviewListener listener)
    {
        if (mState == PlayerState.IDLE) return;
        mPositionMs = Math.max(0, timeMs);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDelegate != null)
                {
                    mDelegate.onProgress(mPositionMs);
                    mDelegate.onSeekComplete();
                }
                if (listener != null) listener.onSeekToComplete();
            }
        });
    }

    /**
     * Only drops pending posts and the delegate; nothing else is held to release.
     */
    public void destory()
    {
        mHandler.removeCallbacksAndMessages(null);
        mState = PlayerState.IDLE;
        mDelegate = null;
    }
}
