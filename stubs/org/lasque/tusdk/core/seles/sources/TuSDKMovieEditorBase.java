// Stand-in for TuSDK's movie editor base (org.lasque.tusdk video SDK): keeps source, cut range,
// output settings and play state, and runs a clock on the main Looper that reports progress and
// completion and brings the effects up to time. It decodes and renders nothing.
package org.lasque.tusdk.core.seles.sources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.IntBuffer;

import org.lasque.tusdk.api.video.preproc.filter.TuSDKFilterEngine;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.decoder.TuSDKMediaDecoder;
import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.secret.SdkValid;
import org.lasque.tusdk.core.seles.tusdk.FilterLocalPackage;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public abstract class TuSDKMovieEditorBase
{
    private static final long FRAME_INTERVAL_MS = 40;

    protected TuSDKFilterEngine mFilterEngine;
    protected TuSDKMediaDecoder mDecoder = new TuSDKMediaDecoder();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TuSDKVideoEncoderSetting mVideoEncoderSetting = new TuSDKVideoEncoderSetting();
    private TuSDKMediaDataSource mVideoDataSource;
    private TuSDKVideoInfo mVideoInfo;
    private TuSDKTimeRange mTimeRange;
    private TuSdkSize mOutputSize;
    private RectF mOutputRegion;
    private boolean mLooping;
    private boolean mVideoLoaded;
    private boolean mProcessing;
    private boolean mProcessPaused;
    /** Play position, counted from the cut start. */
    private long mCurrentSampleTimeUs;
    private long mLastFrameMs;

    private final Runnable mFrameClock = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mProcessing || mProcessPaused) return;
            long now = SystemClock.uptimeMillis();
            mCurrentSampleTimeUs += (now - mLastFrameMs) * 1000;
            mLastFrameMs = now;
            long duration = getPlayDurationUs();
            if (mCurrentSampleTimeUs < duration)
            {
                reportFrame();
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
                return;
            }
            // end of the range: report it, then start over when looping
            mCurrentSampleTimeUs = duration;
            reportFrame();
            if (mLooping && duration > 0)
            {
                mCurrentSampleTimeUs = 0;
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
            else
            {
                mProcessing = false;
            }
            onDecoderComplete();
        }
    };

    /** holderView is where the preview would be drawn; the stand-in adds nothing to it. */
    public TuSDKMovieEditorBase(Context context, RelativeLayout holderView)
    {
        mContext = context;
        mFilterEngine = new TuSDKFilterEngine(context, true);
        mFilterEngine.setDelegate(new TuSDKFilterEngine.TuSDKFilterEngineDelegate()
        {
            @Override
            public void onPictureDataCompleted(IntBuffer buffer, TuSdkSize bufferSize)
            {
            }

            @Override
            public void onPreviewScreenShot(Bitmap bitmap)
            {
            }

            @Override
            public void onFilterChanged(FilterWrap wrap)
            {
                TuSDKMovieEditorBase.this.onFilterChanged(wrap);
            }
        });
    }

    public Context getContext()
    {
        return mContext;
    }

    // MARK: - source and output

    public void setMoviePath(String moviePath)
    {
        setVideoDataSource(moviePath == null ? null : TuSDKMediaDataSource.create(moviePath));
    }

    public void setVideoDataSource(TuSDKMediaDataSource videoDataSource)
    {
        mVideoDataSource = videoDataSource;
        mVideoInfo = null;
        mVideoLoaded = false;
    }

    public TuSDKMediaDataSource getVideoDataSource()
    {
        return mVideoDataSource;
    }

    /** Read from the source's metadata on first use; never null. */
    public TuSDKVideoInfo getVideoInfo()
    {
        if (mVideoInfo == null)
        {
            mVideoInfo = TuSDKVideoInfo.createWithPath(mVideoDataSource == null ? null : mVideoDataSource.getFilePath());
        }
        return mVideoInfo;
    }

    public long getVideoActuralDurationTimeUS()
    {
        return getVideoInfo().durationTimeUs;
    }

    public void setTimeRange(TuSDKTimeRange timeRange)
    {
        mTimeRange = timeRange;
    }

    public TuSDKTimeRange getTimeRange()
    {
        return mTimeRange;
    }

    public void setLooping(boolean looping)
    {
        mLooping = looping;
    }

    public boolean isLooping()
    {
        return mLooping;
    }

    public void setOutputSize(TuSdkSize outputSize)
    {
        mOutputSize = outputSize;
    }

    /** The size set, else the video's own size. */
    public TuSdkSize getOutputSize()
    {
        if (mOutputSize != null && mOutputSize.width > 0 && mOutputSize.height > 0) return mOutputSize;
        return TuSdkSize.create(getVideoInfo().width, getVideoInfo().height);
    }

    public void setOutputRegion(RectF outputRegion)
    {
        mOutputRegion = outputRegion;
    }

    public RectF getCropRegion()
    {
        return mOutputRegion;
    }

    public TuSDKVideoEncoderSetting getVideoEncoderSetting()
    {
        return mVideoEncoderSetting;
    }

    /** The stand-in has no time effects. */
    public TuSDKMediaDecoder.TimeEffectMode getTimeEffectModeController()
    {
        return TuSDKMediaDecoder.TimeEffectMode.None;
    }

    /** The stand-in reads frames in order only. */
    public TuSDKMediaDecoder.PlayMode getPlayMode()
    {
        return TuSDKMediaDecoder.PlayMode.Normal;
    }

    /** No watermark is set in the stand-in. */
    public Bitmap getWaterMarkImage()
    {
        return null;
    }

    /** Gravity of the watermark; 0 as none is set. */
    public int getWaterMarkPosition()
    {
        return 0;
    }

    public abstract boolean isSaveToAlbum();

    public abstract void setSaveToAlbum(boolean saveToAlbum);

    public abstract String getSaveToAlbumName();

    public abstract void setSaveToAlbumName(String saveToAlbumName);

    public abstract boolean isRecording();

    public abstract File getMovieOutputPath();

    // MARK: - loading and play state

    /** Opens the source: onFirstFrameRendered follows on the main Looper, or onDecoderError if the file is missing. */
    public void loadVideo()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String path = mVideoDataSource == null ? null : mVideoDataSource.getFilePath();
                if (path == null || !new File(path).isFile())
                {
                    onDecoderError(TuSDKMediaDecoder.TuSDKMediaDecoderError.InvalidDataSource);
                    return;
                }
                getVideoInfo();
                mVideoLoaded = true;
                onFirstFrameRendered();
            }
        });
    }

    public boolean isVideoLoaded()
    {
        return mVideoLoaded;
    }

    public long getCurrentSampleTimeUs()
    {
        return mCurrentSampleTimeUs;
    }

    /** Starts, or resumes after a pause, from the current position. */
    protected void startProcessing()
    {
        if (!mVideoLoaded) return;
        mProcessing = true;
        mProcessPaused = false;
        mLastFrameMs = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mFrameClock);
        mHandler.post(mFrameClock);
    }

    public void pauseProcessing()
    {
        if (!mProcessing) return;
        mProcessPaused = true;
        mHandler.removeCallbacks(mFrameClock);
    }

    /** Stops and goes back to the start. */
    protected void stopProcessing()
    {
        mProcessing = false;
        mProcessPaused = false;
        mHandler.removeCallbacks(mFrameClock);
        mCurrentSampleTimeUs = 0;
    }

    public boolean isProcessing()
    {
        return mProcessing;
    }

    public boolean isProcessPaused()
    {
        return mProcessing && mProcessPaused;
    }

    /** Moves to the time (µs from the cut start), reporting it at once. */
    public void seekTimeUs(long timeUs)
    {
        long duration = getPlayDurationUs();
        mCurrentSampleTimeUs = Math.max(0, duration > 0 ? Math.min(timeUs, duration) : timeUs);
        mLastFrameMs = SystemClock.uptimeMillis();
        reportFrame();
    }

    /** Runs the task on the main Looper, where the frame clock runs. */
    protected void runOnDraw(Runnable runnable)
    {
        mHandler.post(runnable);
    }

    /** Refused unless the licence allows editor particle effects. */
    public void switchParticleEffect(String code)
    {
        if (!SdkValid.shared.videoEditorParticleEffectsFilterEnabled())
        {
            TLog.e("You are not allowed to use editor particle effect");
            return;
        }
        onFilterChanged(FilterWrap.creat(FilterLocalPackage.shared().option(code)));
    }

    /** No render targets are attached in the stand-in. */
    public void removeAllTargets()
    {
    }

    public void destroy()
    {
        stopProcessing();
        mHandler.removeCallbacksAndMessages(null);
        onDestroy();
    }

    protected void onDestroy()
    {
        mVideoLoaded = false;
        mFilterEngine.destroy();
    }

    private long getPlayDurationUs()
    {
        if (mTimeRange != null && mTimeRange.isValid()) return mTimeRange.getEndTimeUS() - mTimeRange.getStartTimeUS();
        return getVideoActuralDurationTimeUS();
    }

    private void reportFrame()
    {
        TuSdkSize size = getOutputSize();
        mFilterEngine.processFrame(0, size.width, size.height, mCurrentSampleTimeUs);
        long duration = getPlayDurationUs();
        onProgressChanged(mCurrentSampleTimeUs, duration > 0 ? Math.min(1f, (float) mCurrentSampleTimeUs / duration) : 0);
    }

    // MARK: - hooks for the editor

    protected void onFilterChanged(FilterWrap filterWrap)
    {
    }

    public void onFirstFrameRendered()
    {
    }

    public void onProgressChanged(long timeUs, float progress)
    {
    }

    public void onDecoderComplete()
    {
    }

    public void onDecoderError(TuSDKMediaDecoder.TuSDKMediaDecoderError error)
    {
    }
}
