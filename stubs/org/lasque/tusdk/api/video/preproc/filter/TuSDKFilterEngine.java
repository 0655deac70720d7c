// Stand-in for TuSDK's filter engine (org.lasque.tusdk video SDK): holds the media effects through
// the tree's TuSDKMediaEffectsAdapter (so its licence checks apply) and marks them applied by
// frame time; draws nothing and hands input textures back unchanged.
package org.lasque.tusdk.api.video.preproc.filter;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.mergefilter.TuSDKComboFilterWrapChain;
import org.lasque.tusdk.core.secret.SdkValid;
import org.lasque.tusdk.core.seles.tusdk.FilterLocalPackage;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.sticker.LiveStickerPlayController;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.image.ImageOrientation;
import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;
import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;
import org.lasque.tusdk.video.editor.TuSDKMediaEffectsAdapter;

public class TuSDKFilterEngine
{
    public interface TuSDKFilterEngineDelegate
    {
        void onPictureDataCompleted(IntBuffer buffer, TuSdkSize bufferSize);

        void onPreviewScreenShot(Bitmap bitmap);

        void onFilterChanged(FilterWrap wrap);
    }

    private final TuSDKMediaEffectsAdapter mEffectsAdapter = new TuSDKMediaEffectsAdapter();
    private final TuSDKComboFilterWrapChain mFilterWrapChain = TuSDKComboFilterWrapChain.create(null);
    private final LiveStickerPlayController mLiveStickerPlayController = new LiveStickerPlayController();
    private final Context mContext;
    private final boolean mOESTexture;
    private TuSDKFilterEngineDelegate mDelegate;
    private StickerGroup mStickerGroup;
    private ImageOrientation mInputOrientation = ImageOrientation.Up;
    private boolean mOutputOriginalOrientation;
    private boolean mEnableLiveSticker;
    private boolean mEnableFaceDetection;
    private TuSdkSize mSurfaceSize;

    /** oesTexture: whether input frames come as external (OES) textures. */
    public TuSDKFilterEngine(Context context, boolean oesTexture)
    {
        mContext = context;
        mOESTexture = oesTexture;
        mEffectsAdapter.setDelegate(new TuSDKMediaEffectsAdapter.MediaEffectsAdapterDelegate()
        {
            @Override
            public void onApplyMediaEffect(TuSDKMediaEffectData effect, long timeUS)
            {
                effect.setIsApplied(true);
            }

            @Override
            public void onUnApplyMediaEffect(TuSDKMediaEffectData effect)
            {
                effect.setIsApplied(false);
            }
        });
    }

    public void setDelegate(TuSDKFilterEngineDelegate delegate)
    {
        mDelegate = delegate;
    }

    /**
     * This flag and the three settings below are only stored and never read, so live stickers,
     * face detection and orientation have no effect here, unlike the SDK's engine, which renders
     * with them.
     */
    public void setEnableLiveSticker(boolean enable)
    {
        mEnableLiveSticker = enable;
    }

    public void setEnableFaceDetection(boolean enable)
    {
        mEnableFaceDetection = enable;
    }

    public void setInputImageOrientation(ImageOrientation orientation)
    {
        mInputOrientation = orientation;
    }

    public void setOutputOriginalImageOrientation(boolean original)
    {
        mOutputOriginalOrientation = original;
    }

    /**
     * An empty body; no GL resources are set up here.
     */
    public void onSurfaceCreated()
    {
    }

    public void onSurfaceChanged(int width, int height)
    {
        mSurfaceSize = TuSdkSize.create(width, height);
    }

    /** Brings the effects up to the frame's time (µs) and returns the texture unchanged. */
    public int processFrame(int textureId, int width, int height, long timeUs)
    {
        // Width and height are ignored and nothing is drawn; only the effects' applied flags move
        // with the frame time.
        mEffectsAdapter.seekMediaEffects(timeUs);
        return textureId;
    }

    public TuSDKComboFilterWrapChain getFilterWrap()
    {
        return mFilterWrapChain;
    }

    public LiveStickerPlayController getLiveStickerPlayController()
    {
        return mLiveStickerPlayController;
    }

    /** Refused unless the licence allows editor filters. */
    public void switchFilter(String code)
    {
        if (!SdkValid.shared.videoEditorFilterEnabled())
        {
            TLog.e("You are not allowed to use editor filter");
            return;
        }
        // The filter is only reported to the delegate; it is not added to the wrap chain and is
        // never drawn on a frame.
        FilterWrap wrap = FilterWrap.creat(FilterLocalPackage.shared().option(code));
        if (mDelegate != null) mDelegate.onFilterChanged(wrap);
    }

    /** Refused unless the licence allows editor stickers. */
    public void showGroupSticker(StickerGroup stickerGroup)
    {
        if (!SdkValid.shared.videoEditorStickerEnabled())
        {
            TLog.e("You are not allowed to use editor sticker");
            return;
        }
        mStickerGroup = stickerGroup;
    }

    public boolean isGroupStickerUsed(StickerGroup stickerGroup)
    {
        return stickerGroup != null && stickerGroup == mStickerGroup;
    }

    public boolean addMediaEffectData(TuSDKMediaEffectData effectData)
    {
        return mEffectsAdapter.addMediaEffectData(effectData);
    }

    public void removeMediaEffectData(TuSDKMediaEffectData effectData)
    {
        if (effectData == null) return;
        mEffectsAdapter.removeMediaEffect(effectData);
        mFilterWrapChain.removeFilterWrap(effectData);
    }

    public void removeMediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType type)
    {
        for (TuSDKMediaEffectData effectData : mediaEffectsWithType(type))
        {
            removeMediaEffectData(effectData);
        }
        if (type == TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticker) mStickerGroup = null;
    }

    public void removeAllMediaEffects()
    {
        mEffectsAdapter.removeAllMediaEffects();
        mFilterWrapChain.removeAllFilter();
        mStickerGroup = null;
    }

    public List<TuSDKMediaEffectData> getAllMediaEffectData()
    {
        return mEffectsAdapter.getAllMediaEffectList();
    }

    @SuppressWarnings("unchecked")
    public <T extends TuSDKMediaEffectData> List<T> mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType type)
    {
        List<T> effects = new ArrayList<T>();
        for (TuSDKMediaEffectData effectData : mEffectsAdapter.getAllMediaEffectList())
        {
            if (effectData.getMediaEffectType() == type) effects.add((T) effectData);
        }
        return effects;
    }

    public boolean hasMediaAudioEffects()
    {
        return mEffectsAdapter.hasMediaAudioEffects();
    }

    public void destroy()
    {
        removeAllMediaEffects();
        mDelegate = null;
    }
}
