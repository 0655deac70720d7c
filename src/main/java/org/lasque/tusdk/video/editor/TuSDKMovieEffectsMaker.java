/*
 * Runs video frames through a filter engine set up for live stickers without face detection, and
 * keeps its own copies of the media effects to apply. Callers store effects with
 * setMediaEffectList, then call prepareSurface once the GL surface exists so the engine drops old
 * effects and takes the stored ones. After that, processFrame feeds textures through the engine,
 * and destroy releases it.
 */
package org.lasque.tusdk.video.editor;

import android.graphics.Bitmap;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.api.video.preproc.filter.TuSDKFilterEngine;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.sticker.LiveStickerPlayController;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.image.ImageOrientation;

/**
 * 视频特效制作器
 */
public class TuSDKMovieEffectsMaker {
    /** 滤镜视图引擎 */
    private TuSDKFilterEngine filterEngine;

    /**
     * Holds clones of the effects passed to setMediaEffectList; the engine only receives them when
     * prepareSurface runs.
     */
    private List<TuSDKMediaEffectData> mediaEffectList;

    /**
     * Every callback is empty, so picture data, screenshots and filter changes from the engine are
     * ignored here.
     */
    private TuSDKFilterEngine.TuSDKFilterEngineDelegate filterEngineDelegate = new TuSDKFilterEngine.TuSDKFilterEngineDelegate() {

        @Override
        public void onPictureDataCompleted(IntBuffer buffer, TuSdkSize bufferSize) {

        }

        @Override
        public void onPreviewScreenShot(Bitmap bitmap) {

        }

        @Override
        public void onFilterChanged(FilterWrap wrap) {
        }
    };

    public TuSDKMovieEffectsMaker(){

        filterEngine = new TuSDKFilterEngine(null,true);
        filterEngine.setEnableLiveSticker(true);
        filterEngine.setEnableFaceDetection(false);
        // Input frames are treated as upright and output is not rotated back to the original
        // orientation.
        filterEngine.setInputImageOrientation(ImageOrientation.Up);
        filterEngine.setOutputOriginalImageOrientation(false);
        filterEngine.setDelegate(filterEngineDelegate);

        mediaEffectList = new ArrayList<TuSDKMediaEffectData>();
    }

    public void destroy(){
        filterEngine.destroy();
        // Call destroy last: the other methods dereference the engine without a null check.
        filterEngine = null;
    }

    public TuSDKFilterEngine getFilterEngine(){
        return filterEngine;
    }

    public LiveStickerPlayController getLiveStickerPlayController()
    {
        return filterEngine.getLiveStickerPlayController();
    }

    public FilterWrap getTerminalFilterWrap() {
        return filterEngine.getFilterWrap().getTerminalFilterWrap();
    }

    public void prepareSurface(TuSdkSize size){
        filterEngine.onSurfaceCreated();
        filterEngine.onSurfaceChanged(size.width,size.height);

        // Clearing first keeps a repeated prepareSurface from adding the same effects twice.
        filterEngine.removeAllMediaEffects();

        for (TuSDKMediaEffectData effectData : mediaEffectList){
            filterEngine.addMediaEffectData(effectData);
        }
    }

    public int processFrame(int textureID,int width,int height){
        // Converts nanoseconds to microseconds, e.g. 5,000,000,000 ns gives 5,000,000 µs.
        return processFrame(textureID,width,height,System.nanoTime() / 1000);
    }

    public int processFrame(int textureID, int width, int height, long presentationTimeUs) {
        return filterEngine.processFrame(textureID, width, height,presentationTimeUs);
    }


    public final void setMediaEffectList(List<? extends TuSDKMediaEffectData> data) {
        // Null input returns early and keeps the previously set effects; an empty list clears them.
        if (data == null) return;
        // Clones go into a local list first, so the stored list changes only after every clone
        // succeeds.
        List<TuSDKMediaEffectData> mediaEffectList = new ArrayList<TuSDKMediaEffectData>();
        for (TuSDKMediaEffectData effectData : data) {
            mediaEffectList.add(effectData.clone());
        }
        this.mediaEffectList.clear();
        this.mediaEffectList.addAll(mediaEffectList);
    }
}
