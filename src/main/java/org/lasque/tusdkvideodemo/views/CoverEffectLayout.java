/*
 * Hosts a cover-picking timeline for a video and links it to a movie player. init stores the
 * player, video path, optional cut range and listener, and makes this layout the player's
 * delegate. loadView finds the timeline child and routes its cursor moves to the listener. Player
 * state and video-size changes pass straight through, while progress, seek and completion events
 * do nothing here. loadCoverThumbList fills the timeline with frames extracted asynchronously from
 * the video.
 */
package org.lasque.tusdkvideodemo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import java.util.List;

import org.lasque.tusdk.api.movie.player.TuSDKMoviePlayer;
import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.view.TuSdkRelativeLayout;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;
import org.lasque.tusdkvideodemo.R;

public class CoverEffectLayout extends TuSdkRelativeLayout implements TuSDKMoviePlayer.TuSDKMoviePlayerDelegate
{
    private CoverEffectLayoutDelegate mDelegate;
    private TuSDKMoviePlayer mPlayer;
    private CoverEffectsTimelineView mTimelineView;
    private String mVideoPath;
    private TuSDKTimeRange mCutTimeRange;

    public CoverEffectLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Must be called before any player or timeline callback arrives, since those callbacks
     * dereference mDelegate; cutTimeRange may be null to use the whole video.
     */
    public void init(TuSDKMoviePlayer player, String videoPath, TuSDKTimeRange cutTimeRange, CoverEffectLayoutDelegate delegate)
    {
        mPlayer = player;
        mVideoPath = videoPath;
        mCutTimeRange = cutTimeRange;
        mDelegate = delegate;
        mPlayer.setDelegate(this);
    }


    @Override
    public void loadView()
    {
        super.loadView();
        // The inflated layout must contain this id; its cursor events reach mDelegate through
        // mEffectsTimelineViewDelegate.
        mTimelineView = (CoverEffectsTimelineView) getViewById(R.id.lsq_cover_effect_timelineView);
        mTimelineView.setDelegate(mEffectsTimelineViewDelegate);
    }

    protected String getVideoPath() {
        return mVideoPath;
    }

    @Override
    public void onStateChanged(TuSDKMoviePlayer.PlayerState playerState)
    {
        mDelegate.onStateChanged(playerState);
    }

    @Override
    public void onVideSizeChanged(MediaPlayer mp, int width, int height)
    {
        mDelegate.onVideSizeChanged(mp, width, height);
    }

    @Override
    public void onProgress(int time)
    {

    }

    @Override
    public void onSeekComplete()
    {

    }

    @Override
    public void onCompletion()
    {

    }

    /**
     * Only cursor changes are forwarded; the other timeline events are accepted and dropped.
     */
    private EffectsTimelineView.EffectsTimelineViewDelegate mEffectsTimelineViewDelegate = new EffectsTimelineView.EffectsTimelineViewDelegate()
    {
        @Override
        public void onProgressChaned(float progress) {

        }

        @Override
        public void onProgressCursorWillChaned() {

        }

        @Override
        public void onCursorChanged(float progress) {
            mDelegate.onCursorChanged(progress);
        }

        @Override
        public void onEffectNumChanged(int count) {

        }
    };

    public CoverEffectsTimelineView getTimelineView() {
        return mTimelineView;
    }

    /**
     * Call after init and after the timeline has been laid out, because the frame count comes from
     * its width; a width of zero requests a single frame.
     */
    public void loadCoverThumbList()
    {
        TuSdkSize size = TuSdkSize.create(TuSdkContext.dip2px(40), (int) TuSdkContext.dip2px(56));
        TuSDKVideoImageExtractor extractor = TuSDKVideoImageExtractor.createExtractor();
        extractor.setOutputImageSize(size);
        extractor.setVideoDataSource(TuSDKMediaDataSource.create(mVideoPath));
        // One 40dp thumbnail per 40dp of timeline plus one for a partial slot: a 480px timeline,
        // with 40dp at 120px, asks for 5 frames.
        extractor.setExtractFrameCount(mTimelineView.getWidth() / TuSdkContext.dip2px(40) + 1);
        if(mCutTimeRange != null)
            extractor.setTimeRange(mCutTimeRange);
        extractor.asyncExtractImageList(new TuSDKVideoImageExtractor.TuSDKVideoImageExtractorDelegate()
        {
            @Override
            public void onVideoImageListDidLoaded(List<Bitmap> thumbList) {

            }

            // Each frame is appended as it arrives, so thumbnails fill in left to right in
            // extraction order; because the complete-list callback does nothing, each frame is
            // drawn once.
            @Override
            public void onVideoNewImageLoaded(Bitmap videoImage)
            {
                // 绘制缩略图到界面
                getTimelineView().drawVideoThumb(videoImage);
            }
        });
    }

    /**
     * Implemented by the owner of this layout; each call is relayed from the player or the
     * timeline.
     */
    public interface CoverEffectLayoutDelegate
    {
        public void onCursorChanged(float progress);
        public void onStateChanged(TuSDKMoviePlayer.PlayerState playerState);
        public void onVideSizeChanged(MediaPlayer mp, int width, int height);
    }
}
