// Stand-in for TuSDK's effects recorder (org.lasque.tusdk video SDK). It applies no effects and
// encodes nothing: it copies the source file to the output file on a worker thread, reporting
// progress in tenths and the result through the main Looper.
package org.lasque.tusdk.video.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.decoder.TuSDKMediaDecoder;
import org.lasque.tusdk.core.delegate.TuSDKVideoSaveDelegate;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.video.TuSDKVideoResult;

public class TuSDKMovieEffectsRecorder
{
    private List<TuSDKMediaEffectData> mMediaEffectList = new ArrayList<TuSDKMediaEffectData>();
    private List<TuSDKAudioEntry> mMixAudioList = new ArrayList<TuSDKAudioEntry>();
    private TuSDKMediaDataSource mVideoDataSource;
    private TuSDKMediaDecoder.TimeEffectMode mTimeEffect;
    private TuSDKMediaDecoder.PlayMode mDecoderMode;
    private TuSDKVideoEncoderSetting mVideoEncoderSetting;
    private RectF mCropRegion;
    private Bitmap mWaterMarkImage;
    private int mWaterMarkPosition;
    private File mOutputFile;
    private TuSDKVideoSaveDelegate mSaveDelegate;
    private Thread mWorker;
    /** Set by stop or cancel: no callback is made after that. */
    private volatile boolean mFinished;
    private volatile boolean mCancelled;

    /**
     * In this stub the list is stored but never read, as are the values of every setter down to
     * setWaterMarkPosition except setVideoDataSource. The worker only copies the file at the data
     * source's path, so effects, mixed audio, time effect, decoder mode, encoder setting, crop and
     * watermark never reach the output.
     */
    public void setMediaEffectList(List<TuSDKMediaEffectData> mediaEffectList)
    {
        mMediaEffectList = mediaEffectList;
    }

    public void setMixAudioList(List<TuSDKAudioEntry> mixAudioList)
    {
        mMixAudioList = mixAudioList;
    }

    public void setVideoDataSource(TuSDKMediaDataSource videoDataSource)
    {
        mVideoDataSource = videoDataSource;
    }

    public void setTimeEffect(TuSDKMediaDecoder.TimeEffectMode timeEffect)
    {
        mTimeEffect = timeEffect;
    }

    public void setDecoderMode(TuSDKMediaDecoder.PlayMode decoderMode)
    {
        mDecoderMode = decoderMode;
    }

    public void setVideoEncoderSetting(TuSDKVideoEncoderSetting videoEncoderSetting)
    {
        mVideoEncoderSetting = videoEncoderSetting;
    }

    public void setCropRegion(RectF cropRegion)
    {
        mCropRegion = cropRegion;
    }

    public void setWaterMarkImage(Bitmap waterMarkImage)
    {
        mWaterMarkImage = waterMarkImage;
    }

    public void setWaterMarkPosition(int waterMarkPosition)
    {
        mWaterMarkPosition = waterMarkPosition;
    }

    public void setOutputFile(File outputFile)
    {
        mOutputFile = outputFile;
    }

    public void setSaveDelegate(TuSDKVideoSaveDelegate saveDelegate)
    {
        mSaveDelegate = saveDelegate;
    }

    public synchronized void startRecording()
    {
        if (mWorker != null) return;
        final String source = mVideoDataSource == null ? null : mVideoDataSource.getFilePath();
        final File output = mOutputFile;
        mWorker = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                write(source, output);
            }
        }, "TuSDKMovieEffectsRecorder");
        mWorker.start();
    }

    /** Finishes the output file now (waits for the copy); the caller takes the file, so no result callback follows. */
    public void stopRecording()
    {
        mFinished = true;
        join();
    }

    /** Stops the copy and deletes the partial output; no callback follows. */
    public void cancelRecording()
    {
        mFinished = true;
        mCancelled = true;
        join();
    }

    private void join()
    {
        Thread worker;
        synchronized (this)
        {
            worker = mWorker;
        }
        if (worker == null || worker == Thread.currentThread()) return;
        try
        {
            worker.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private void write(String source, File output)
    {
        try
        {
            if (source == null || !new File(source).isFile()) throw new FileNotFoundException("No video source: " + source);
            if (output == null) throw new FileNotFoundException("No output file");
            File parent = output.getParentFile();
            if (parent != null) parent.mkdirs();

            long total = new File(source).length();
            long written = 0;
            int reportedTenths = 0;
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(output);
            try
            {
                byte[] buffer = new byte[64 * 1024];
                int count;
                while (!mCancelled && (count = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, count);
                    written += count;
                    int tenths = total > 0 ? (int) (written * 10 / total) : 10;
                    while (reportedTenths < tenths) postProgress(++reportedTenths / 10f);
                }
            }
            finally
            {
                in.close();
                out.close();
            }
            if (mCancelled)
            {
                output.delete();
                return;
            }
            while (reportedTenths < 10) postProgress(++reportedTenths / 10f);

            final TuSDKVideoResult result = new TuSDKVideoResult();
            result.videoPath = output;
            ThreadHelper.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mFinished && mSaveDelegate != null) mSaveDelegate.onSaveResult(result);
                    mFinished = true;
                }
            });
        }
        catch (final IOException e)
        {
            if (mCancelled && output != null) output.delete();
            ThreadHelper.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mFinished && mSaveDelegate != null) mSaveDelegate.onResultFail(e);
                    mFinished = true;
                }
            });
        }
    }

    private void postProgress(final float progress)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mFinished && mSaveDelegate != null) mSaveDelegate.onProgressChaned(progress);
            }
        });
    }
}
