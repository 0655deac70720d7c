// Stand-in for TuSDK's video thumbnail extractor (org.lasque.tusdk video SDK); hands on to the
// platform's MediaMetadataRetriever (frames are null where it gives none).
package org.lasque.tusdk.api.video.retriever;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKVideoImageExtractor
{
    public interface TuSDKVideoImageExtractorDelegate
    {
        void onVideoImageListDidLoaded(List<Bitmap> images);

        void onVideoNewImageLoaded(Bitmap image);
    }

    private TuSDKMediaDataSource mDataSource;
    private TuSdkSize mOutputSize;
    private TuSDKTimeRange mTimeRange;
    private int mFrameCount = 1;

    public static TuSDKVideoImageExtractor createExtractor()
    {
        return new TuSDKVideoImageExtractor();
    }

    public TuSDKVideoImageExtractor setVideoDataSource(TuSDKMediaDataSource dataSource)
    {
        mDataSource = dataSource;
        return this;
    }

    public TuSDKVideoImageExtractor setOutputImageSize(TuSdkSize size)
    {
        mOutputSize = size;
        return this;
    }

    public TuSDKVideoImageExtractor setTimeRange(TuSDKTimeRange timeRange)
    {
        mTimeRange = timeRange;
        return this;
    }

    public TuSDKVideoImageExtractor setExtractFrameCount(int count)
    {
        mFrameCount = Math.max(1, count);
        return this;
    }

    /** The frame at the time in microseconds, scaled to the output size; null if none. */
    public Bitmap getFrameAtTime(long timeUs, int option)
    {
        MediaMetadataRetriever retriever = open();
        if (retriever == null) return null;
        try
        {
            return frame(retriever, timeUs, option);
        }
        finally
        {
            release(retriever);
        }
    }

    /** Spreads the frame count over the range (or the whole video) on a worker thread. */
    public void asyncExtractImageList(final TuSDKVideoImageExtractorDelegate delegate)
    {
        ThreadHelper.runThread(new Runnable()
        {
            @Override
            public void run()
            {
                final List<Bitmap> images = new ArrayList<Bitmap>();
                MediaMetadataRetriever retriever = open();
                if (retriever != null)
                {
                    try
                    {
                        long start = 0;
                        long end = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                        if (mTimeRange != null && mTimeRange.isValid())
                        {
                            start = mTimeRange.getStartTimeUS();
                            end = mTimeRange.getEndTimeUS();
                        }
                        for (int i = 0; i < mFrameCount; i++)
                        {
                            final Bitmap image = frame(retriever, start + (end - start) * i / mFrameCount, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (image == null) continue;
                            images.add(image);
                            ThreadHelper.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (delegate != null) delegate.onVideoNewImageLoaded(image);
                                }
                            });
                        }
                    }
                    finally
                    {
                        release(retriever);
                    }
                }
                ThreadHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (delegate != null) delegate.onVideoImageListDidLoaded(images);
                    }
                });
            }
        });
    }

    private MediaMetadataRetriever open()
    {
        if (mDataSource == null || mDataSource.getFilePath() == null) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(mDataSource.getFilePath());
            return retriever;
        }
        catch (RuntimeException e)
        {
            release(retriever);
            return null;
        }
    }

    private Bitmap frame(MediaMetadataRetriever retriever, long timeUs, int option)
    {
        // An unknown option falls back to the closest sync frame. It never reaches
        // MediaMetadataRetriever, which would throw IllegalArgumentException for it.
        if (option < MediaMetadataRetriever.OPTION_PREVIOUS_SYNC || option > MediaMetadataRetriever.OPTION_CLOSEST)
        {
            option = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
        }
        Bitmap bitmap;
        try
        {
            bitmap = retriever.getFrameAtTime(Math.max(0, timeUs), option);
        }
        catch (RuntimeException e)
        {
            return null;
        }
        if (bitmap == null || mOutputSize == null || mOutputSize.width <= 0 || mOutputSize.height <= 0) return bitmap;
        // Scales straight to the output size without keeping the frame's aspect ratio, so a 16:9
        // frame asked for at 100 by 100 comes out squashed.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mOutputSize.width, mOutputSize.height, true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    private static long parseLong(String value)
    {
        try
        {
            return value == null ? 0 : Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever)
    {
        try
        {
            retriever.release();
        }
        catch (Exception e)
        {
            // nothing left to free
        }
    }
}
