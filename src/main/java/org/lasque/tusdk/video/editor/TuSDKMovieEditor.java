/*
 * Wraps a movie preview-and-export pipeline. It validates the options, then drives preview, pause,
 * stop, seek, recording and particle switches by posting numbered messages to one Handler, so
 * these steps run one at a time on the thread that built the editor. Preview waits until both
 * video and audio are ready. The original track and any audio effects are mixed by a multi-track
 * player, and its state changes set the sound status and can restart or stop preview. Recording
 * stops preview, builds an encoder setting from the source's info and hands effects, the mix list
 * and the output file to an effects recorder. The result is registered in the album or returned as
 * a plain file on a worker thread, then delivered through ThreadHelper, which also resets the temp
 * paths and the status.
 */
package org.lasque.tusdk.video.editor;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.api.audio.player.TuSDKMutiAudioPlayer;
import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.decoder.TuSDKAudioDecoderTaskManagaer;
import org.lasque.tusdk.core.decoder.TuSDKMediaDecoder;
import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;
import org.lasque.tusdk.core.delegate.TuSDKAudioLoadDelegate;
import org.lasque.tusdk.core.delegate.TuSDKVideoSaveDelegate;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.secret.StatisticsManger;
import org.lasque.tusdk.core.seles.sources.TuSDKMovieEditorBase;
import org.lasque.tusdk.core.seles.sources.VideoFilterDelegate;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.utils.image.AlbumHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlHelper;
import org.lasque.tusdk.core.video.TuSDKVideoResult;
import org.lasque.tusdk.modules.view.widget.sticker.StickerCategory;
import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;

/**
 * 视频编辑器控制器
 *
 */
@TargetApi(18)
public class TuSDKMovieEditor extends TuSDKMovieEditorBase
{
    /**
     * Editor state read by isRecording/isPreviewing/isPasued. setStatus notifies the delegate only
     * on a real change. deliverResult and doCancelRecording reset the field to Unknow directly,
     * with no notification.
     */
    private TuSDKMovieEditorStatus status = TuSDKMovieEditorStatus.Unknow;
    private TuSDKTimeRange cutTimeRange;
    private boolean saveToAlbum = true;
    private boolean includeAudioInVideo = true;
    /**
     * Kept in 0..1 by setVideoSoundVolume and copied onto audioEntry, so it scales only the
     * original track in the mix.
     */
    private float videoSoundVolume = 1;
    private boolean clearAudioDecodeCacheInfoOnDestory = false;

    /**
     * Lazily created by getOutputTempFilePath. deliverResult deletes the file and nulls this field
     * after each result.
     */
    private File outputTempFilePath;
    /**
     * Null means a default path is picked on the next getMovieOutputPath call. deliverResult nulls
     * it, so each recording without an explicit path gets a fresh timestamped file.
     */
    private File movieOutputPath;
    private String saveToAlbumName;
    private boolean autoPlay = false;
    private TuSDKVideoSaveDelegate saveDelegate;
    private TuSDKAudioLoadDelegate audioLoadDelegate;

    /**
     * A single player reused across previews. prepareAudio replaces its delegate each time it
     * prepares a new mix.
     */
    private TuSDKMutiAudioPlayer audioPlayer = new TuSDKMutiAudioPlayer();
    private TuSDKAudioDecoderTaskManagaer audioDecodeTaskManager = new TuSDKAudioDecoderTaskManagaer();
    /**
     * Entry for the video's own soundtrack. Its time range is re-synced before every audio start,
     * because seeking and cut ranges change where playback begins.
     */
    private TuSDKAudioEntry audioEntry;

    /**
     * Loaded lets prepareAudio skip re-preparing. getSurface and addMediaEffectData drop it back
     * to None so the next preview rebuilds the mix.
     */
    private TuSDKMovieEditorSoundStatus soundStatus = TuSDKMovieEditorSoundStatus.None;

    private TuSDKMovieEffectsRecorder movieEffectsRecorder;
    private EventHandler eventHandler;
    /**
     * Bridges the effects recorder to this editor. Progress goes straight to the user's save
     * delegate, success goes through album or file handling, and failure is turned into a null
     * result.
     */
    private TuSDKVideoSaveDelegate internalSaveDelegate = new TuSDKVideoSaveDelegate()
    {
        /** 异步保存进度 (0 ~ 1) */
        @Override
        public void onProgressChaned(float progress)
        {
            if (saveDelegate != null)
            {
                saveDelegate.onProgressChaned(progress);
            }
        }

        /** 视频保存失败: reported like a failed result, as RecordingFailed */
        @Override
        public void onResultFail(Exception e)
        {
            // The exception is not passed on. deliverResult(null) marks the editor RecordingFailed
            // and clears the temp state.
            ThreadHelper.post(() -> deliverResult(null));
        }

        /** 视频保存完成 */
        @Override
        public void onSaveResult(final TuSDKVideoResult result)
        {
            // Reuses the stop-recording path, so album insertion and delivery happen off this
            // callback thread.
            processRecordedFile(result.videoPath);
        }
    };

    private TuSDKMovieEditorDelegate delegate;

    public interface TuSDKMovieEditorDelegate extends VideoFilterDelegate
    {
        /**
         * 视频编辑进度回调
         *
         * @param currentTimeUs 当前时间戳 us
         * @param progress      当前进度 0 ~ 1.0
         */
        void onMovieEditProgressChanged(long currentTimeUs, float progress);

        /**
         * 声音状态改变事件
         *
         * @param soundStatus
         */
        void onMovieEditorSoundStatusChanged(TuSDKMovieEditorSoundStatus soundStatus);

        /**
         * 编辑状态改变事件
         *
         * @param status
         */
        void onMovieEditorStatusChanged(TuSDKMovieEditorStatus status);
    }

    /**
     * 声音状态
     */
    public enum TuSDKMovieEditorSoundStatus
    {
        /**
         * 未加载声音
         */
        None,

        /**
         * 声音加载中
         */
        Loading,

        /**
         * 声音加载完毕
         */
        Loaded,
    }

    /**
     * 视频编辑器状态
     */
    public enum TuSDKMovieEditorStatus
    {
        /**
         * 未知
         */
        Unknow,

        /**
         * 加载完毕
         */
        Loaded,

        /**
         * 加载视频失败
         */
        LoadVideoFailed,

        /**
         * 已暂停
         */
        Paused,

        /**
         * 正在预览
         */
        Previewing,

        /**
         * 预览完毕
         */
        PreviewingCompleted,

        /**
         * 正在录制
         */
        Recording,

        /**
         * 录制失败
         */
        RecordingFailed,
    }

    /**
     * 创建视频编辑器
     *
     * @param context       上下文
     * @param renderView    渲染视图容器
     * @param editorOptions 视频编辑器配置
     */
    public TuSDKMovieEditor(Context context,
                            RelativeLayout renderView,
                            TuSDKMovieEditorOptions editorOptions)
    {
        // The base class must be set up first, because the setters below and the
        // getVideoDataSource/getTimeRange calls read its state.
        super(context, renderView);

        // When the options are rejected, construction ends here, so the handler, data source, time
        // range and audio entry are all left unset.
        if (!checkOptions(editorOptions)) return;


        // A Handler built with no Looper argument binds to the constructing thread's Looper, and
        // every queued editor command runs there.
        eventHandler = new EventHandler();

        // A data source takes priority over moviePath when both are given.
        if (editorOptions.videoDataSource != null) {
            setVideoDataSource(editorOptions.videoDataSource);
        }
        else {
            setMoviePath(editorOptions.moviePath);
        }
        setTimeRange(editorOptions.cutTimeRange);

        setSaveToAlbum(editorOptions.saveToAlbum);
        setSaveToAlbumName(editorOptions.saveToAlbumName);
        setClearAudioDecodeCacheInfoOnDestory(editorOptions.clearAudioDecodeCacheInfoOnDestory);
        setOutputRegion(editorOptions.outputRegion);
        setLooping(editorOptions.loopingPlay);
        setOutputSize(editorOptions.outputSize);
        setMovieOutputPath(editorOptions.movieOutputFilePath);
        autoPlay = editorOptions.autoPlay;

        // 配置是否要录制音频
        includeAudioInVideo = editorOptions.includeAudioInVideo;

        // Must follow setVideoDataSource and setTimeRange, because the entry is built from the
        // source and range just stored.
        audioEntry = new TuSDKAudioEntry(getVideoDataSource());
        audioEntry.setTimeRange(getTimeRange());
        audioEntry.setTrunk(true);

        // Loops playback when the original audio is left out, so effect-only music keeps playing
        // while the video repeats. createExternalTexture re-applies the same rule on each start.
        audioPlayer.setLooping(!includeAudioInVideo);
    }

    /**
     * Re-syncs the audio entry with the current range, then stops audio and resets the sound
     * status through getSurface. It is called before pausing, ending, recording and destroying.
     */
    private void initProgram()
    {
        audioEntry.setTimeRange(getTimeRange());
        getSurface();

    }

    /**
     * Calls the base implementation directly, because this class's seekTimeUs only queues message
     * 10 and would loop back here.
     */
    private void handleSeek(long timeStampUs)
    {
        super.seekTimeUs(timeStampUs);
    }

    /**
     * 校验配置
     *
     * @param editorOptions
     * @return
     */
    private boolean checkOptions(TuSDKMovieEditorOptions editorOptions)
    {
        // A missing range, a negative start or an end of 0 or less all count as "no cut" and are
        // accepted. For example, start 0 with end 0 passes without checking the min or max
        // duration.
        if (editorOptions == null) return false;

        if (editorOptions.moviePath == null && editorOptions.videoDataSource == null)
        {
            TLog.e("Please set moviePath");
            return false;
        }

        if (editorOptions.cutTimeRange == null
                || editorOptions.cutTimeRange.getStartTimeUS() < 0
                || editorOptions.cutTimeRange.getEndTimeUS() <= 0) {
            return true;
        }

        // A range that does set times must pass isValid before the duration limits are checked.
        if (!editorOptions.cutTimeRange.isValid())
        {
            TLog.e("cutTimeRange is invalid");
            return false;
        }

        // A limit of 0 or less disables that bound. For example, with minCutDuration 5000000 a
        // range lasting 3000000 is rejected.
        if (editorOptions.minCutDuration > 0)
        {
            if (editorOptions.cutTimeRange.duration() < editorOptions.minCutDuration)
            {
                TLog.e("cutTimeRange duration < minCutDuration");
                return false;
            }
        }

        if (editorOptions.maxCutDuration > 0)
        {
            if (editorOptions.cutTimeRange.duration() > editorOptions.maxCutDuration)
            {
                TLog.e("cutTimeRange duration > maxCutDuration");
                return false;
            }
        }

        return true;
    }

    /**
     * 加载音频
     *
     * @param ifStart 加载完成后是否开始预览
     * @return 音频是否已可用
     */
    private boolean prepareAudio(final boolean ifStart)
    {
        // Nothing needs loading when there is no audio at all or the mix is already prepared. The
        // load delegate still gets progress 1 and completion, 200 ms later, so callers see a
        // consistent sequence.
        if (!setupSurfaceTexture() || soundStatus == TuSDKMovieEditorSoundStatus.Loaded) {
            if (audioLoadDelegate != null) {
                ThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioLoadDelegate.onProgressChanged(1f);
                        audioLoadDelegate.onLoadComplete();
                    }
                }, 200);
            }
            return true;
        }

        // The delegate is installed before asyncPrepare, so the state callbacks from this
        // preparation reach the handlers below.
        audioPlayer.setDelegate(new TuSDKMutiAudioPlayer.TuSDKMutiAudioPlayerDelegate()
        {
            @Override
            public void onProgressChanged(final float progress) {
                if (audioLoadDelegate != null) {
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            audioLoadDelegate.onProgressChanged(progress);
                        }
                    });
                }
            }

            @Override
            public void onStateChanged(TuSDKMutiAudioPlayer.State state)
            {
                // Once prepared, startPreview is queued again when ifStart is set. That second
                // pass through prepareDecoder finds the sound Loaded and goes on to start
                // playback.
                if (state == TuSDKMutiAudioPlayer.State.PrePared)
                {
                    setSoundStatus(TuSDKMovieEditorSoundStatus.Loaded);
                    if (audioLoadDelegate != null) {
                        audioLoadDelegate.onLoadComplete();
                    }

                    if (ifStart) {
                        startPreview();
                    }
                }
                else if (state == TuSDKMutiAudioPlayer.State.PreParing)
                {
                    setSoundStatus(TuSDKMovieEditorSoundStatus.Loading);
                    stopPreview();
                }
                else if (state == TuSDKMutiAudioPlayer.State.Idle)
                {
                    setSoundStatus(TuSDKMovieEditorSoundStatus.None);
                    stopPreview();
                }
            }
        });
        // Returning false tells prepareDecoder to stop for now. Preview resumes from the PrePared
        // callback.
        audioPlayer.asyncPrepare(requestPreviewRender());
        return false;
    }

    /**
     * 是否有需要播放的音频
     *
     * @return 视频原声或音频特效存在时返回 true
     */
    private boolean setupSurfaceTexture()
    {
        // True when the original track is included or any audio effect exists; otherwise preview
        // and recording run silent.
        return shouldIncludeAudio() || mFilterEngine.hasMediaAudioEffects();
    }

    /**
     * 开始播放音频
     *
     * @return 是否可以继续预览
     */
    private boolean createExternalTexture()
    {
        // With no audio to play, preview may continue, so the result is true.
        if (!setupSurfaceTexture())
        {
            return true;
        }

        // The recorder mixes audio itself, so live playback is refused while recording.
        if (isRecording())
        {
            return false;
        }

        if (audioPlayer == null) return false;

        // Refusing a second start makes prepareDecoder return early. Preview does not restart
        // while audio is already playing.
        if (audioPlayer.getState() == TuSDKMutiAudioPlayer.State.Playing) return false;

        // Looping is off when the original track is mixed in, because onDecoderComplete restarts
        // audio together with the video. Effect-only music loops on its own.
        audioPlayer.setLooping(!shouldIncludeAudio());
        audioPlayer.start();
        return true;
    }

    /**
     * 停止音频播放并重置声音状态
     */
    private void getSurface()
    {
        if (audioPlayer == null) return;

        // Sets the field directly instead of calling setSoundStatus, so the delegate hears
        // nothing. The next prepareAudio call prepares the mix again.
        audioPlayer.stop();
        soundStatus = TuSDKMovieEditorSoundStatus.None;
    }

    /**
     * 获取需要混合播放的音频列表
     *
     * @return
     */
    private List<TuSDKAudioEntry> requestPreviewRender()
    {
        // The original track, when included, goes first, followed by each audio effect's entry in
        // engine order. The same list feeds both the preview player and the recorder.
        List<TuSDKAudioEntry> audioEntryList = new ArrayList<TuSDKAudioEntry>();
        if (shouldIncludeAudio())
        {
            audioEntryList.add(audioEntry);

        }


        List<TuSDKMediaAudioEffectData> audioEffectDatas = mFilterEngine.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio);
        for (TuSDKMediaEffectData effectData : audioEffectDatas)
        {
            audioEntryList.add(((TuSDKMediaAudioEffectData) effectData).getAudioEntry());
        }

        return audioEntryList;
    }

    /**
     * 设置声音加载委托
     *
     * @param load
     */
    public void setAudioLoadDelegate(TuSDKAudioLoadDelegate load) {
        audioLoadDelegate = load;
    }

    /**
     * 延迟加载声音数据
     */
    public void loadAudio() {
        // Loads the mix 500 ms later without starting preview. Progress and completion go to the
        // audio load delegate.
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareAudio(false);
            }
        }, 500);
    }

    /**
     * 视频或声音是否仍在加载中
     *
     * @return
     */
    private boolean markFrameAvailable()
    {
        boolean ret = false;
        // Any one of three conditions blocks preview: the sound status still Loading, the video
        // not yet loaded, or the player still preparing.
        if (soundStatus == TuSDKMovieEditorSoundStatus.Loading)
        {
            ret = true;
        }
        else if (!isVideoLoaded())
        {
            ret = true;
        }
        else if (audioPlayer.getState() == TuSDKMutiAudioPlayer.State.PreParing)
        {
            ret = true;
        }

       return ret;
    }

    /**
     * 开始预览
     */
    private void prepareDecoder()
    {
        // Each guard makes a repeated or badly timed start request a no-op. Because startPreview
        // drops its pending duplicates, only one attempt is queued at a time.
        if (markFrameAvailable()) return;

        if (isPreviewing()) return;

        if (isRecording()) return;

        if (!prepareAudio(true)) return;

        if (shouldIncludeAudio())
        {
            //同步时间
            audioEntry.setTimeRange(getTimeRange());
            // A negative sample time leaves the range set above unchanged.
            final long currentTimeStampUs = getCurrentSampleTimeUs();
            if (currentTimeStampUs >= 0)
            {
                // Audio is aligned to the video position. Without a valid cut it runs from the
                // current time to the video's actual duration. With cut 2000000..10000000 and
                // current time 3000000 it plays 5000000..10000000.
                if (getTimeRange() == null || !getTimeRange().isValid()) {
                    audioEntry.setTimeRange(TuSDKTimeRange.makeTimeUsRange(currentTimeStampUs, getVideoActuralDurationTimeUS()));
                }
                else {
                    audioEntry.setTimeRange(TuSDKTimeRange.makeTimeUsRange(getTimeRange().getStartTimeUS() + currentTimeStampUs,
                            getTimeRange().getEndTimeUS()));
                }
            }
            // When audio cannot start (for example, because it is already playing), video
            // processing is not started either, keeping the two in step.
            if (!createExternalTexture()) return;
        }

        // The status changes only after processing has begun, so the delegate sees Previewing once
        // frames are flowing.
        startProcessing();
        setStatus(TuSDKMovieEditorStatus.Previewing);
    }

    /**
     * 暂停预览
     */
    private void destroyDecoder() {
        if (!isPreviewing()) return ;

        // Calls the base pauseProcessing on purpose, because this class's override cancels
        // recording instead of pausing.
        super.pauseProcessing();
        initProgram();
        setStatus(TuSDKMovieEditorStatus.Paused);
    }

    /**
     * 结束预览
     */
    private void startDecoder()
    {
        if (!isPreviewing()) return;

        // 销毁预览资源
        stopProcessing();
        // Uses this class's stopProcessing, which stops audio before the base teardown.
        // initProgram then re-syncs the audio range for the next start.
        initProgram();
        setStatus(TuSDKMovieEditorStatus.PreviewingCompleted);
    }

    @Override
    public void onDecoderComplete()
    {
        // Posted via ThreadHelper, so the audio reset and the status checks run outside the
        // decoder callback.
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                // 预览的时候，时间范围会改变
                audioEntry.setTimeRange(getTimeRange());
                getSurface();

                if (isPreviewing())
                {
                    // A looping preview only needs audio restarted, because the video loops in the
                    // base class. Otherwise the preview is ended through the queued stop command.
                    if (isLooping())
                    {
                        // 重新开始播放音频
                        createExternalTexture();
                    }
                    else
                    {
                        stopPreview();
                    }
                }
            }
        });
    }

    @Override
    public void onDecoderError(TuSDKMediaDecoder.TuSDKMediaDecoderError error)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Any decoder error is reported as a load failure, whatever the current operation.
                setStatus(TuSDKMovieEditorStatus.LoadVideoFailed);
            }
        });
    }

    @Override
    public void onProgressChanged(final long timeUs, final float progress)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (delegate != null)
                {
                    // The time is re-read when the runnable runs, so it can differ from the timeUs
                    // passed in, while progress is the value given.
                    delegate.onMovieEditProgressChanged(getCurrentSampleTimeUs(), progress);
                }

                if (!isRecording() && !isPreviewing()) return;
            }
        });
    }
    /**
     * Dispatches queued commands by number: 1 start preview, 2 pause, 3 end preview, 4 start
     * recording, 5 stop recording, 6 cancel recording, 8 switch particle by code, 9 switch
     * particle and apply its parameters, 10 seek. Other numbers are ignored.
     */
    private class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    prepareDecoder();
                    break;
                case 2:
                    destroyDecoder();
                    break;
                case 3:
                    startDecoder();
                    break;
                case 4:
                    doStartRecording();
                    break;
                case 5:
                    doStopRecording();
                    break;
                case 6:
                    doCancelRecording();
                    break;
                case 8:
                    String particleName = (String) msg.obj;
                    // The base switch is called directly, because this class's
                    // switchParticleEffect only queues message 8 again.
                    TuSDKMovieEditor.super.switchParticleEffect(particleName);
                    break;
                case 9:
                    final TuSDKMediaParticleEffectData particleData = (TuSDKMediaParticleEffectData) msg.obj;
                    TuSDKMovieEditor.super.switchParticleEffect(particleData.getParticleCode());

                    // Size and color are applied on the render thread after the switch, so they
                    // act on the newly selected particle filter.
                    runOnDraw(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            applyParticleParams(particleData);
                        }
                    });
                    break;
                case 10:
                    Long time = (Long) msg.obj;
                    // A negative seek time is dropped.
                    if (time < 0) return ;
                    handleSeek(time);
                    break;
            }
        }
    }

    /**
     * 处理录制文件
     *
     * @param recordedFile
     */
    private void processRecordedFile(final File recordedFile)
    {
        // Runs on a worker thread, because album insertion touches the media database and the file
        // system.
        ThreadHelper.runThread(new Runnable()
        {
            @Override
            public void run()
            {
                TuSDKVideoResult videoResult = new TuSDKVideoResult();

                // 视频信息
                videoResult.videoInfo = getVideoInfo();
                // Width and height are replaced with the output size, since the encoder may change
                // the resolution.
                videoResult.videoInfo.width = getOutputSize().width;
                videoResult.videoInfo.height = getOutputSize().height;

                if (isSaveToAlbum())
                {
                    // Registers the recorded file under the _data column so the media database
                    // points at it.
                    ContentValues cv = videoResult.videoInfo.getVideoInfoValues();
                    cv.put("_data", recordedFile.getAbsolutePath());

                    // 保存MP4信息到数据库
                    videoResult.videoSqlInfo = ImageSqlHelper.saveMp4ToAlbum(getContext(), cv);

                    // A failed insert, or a registered path with no file on disk, turns the result
                    // into null, which is delivered as a failure.
                    if (videoResult.videoSqlInfo == null || !new File(videoResult.videoSqlInfo.path).exists())
                    {
                        videoResult = null;
                    }
                    else
                    {
                        ImageSqlHelper.notifyRefreshAblum(getContext(), videoResult.videoSqlInfo);
                    }
                }
                else
                {
                    // Without album saving, only the file path is returned and no database entry
                    // is made.
                    videoResult.videoPath = recordedFile;
                }

                final TuSDKVideoResult result = videoResult;
                ThreadHelper.post( new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(result);
                    }
                });


            }
        });
    }

    /**
     * 投递结果
     *
     * @param result
     */
    private void deliverResult(TuSDKVideoResult result)
    {
        // Without a save delegate, nothing is delivered, and the temp file, output path and status
        // are left as they are.
        if (saveDelegate == null) return;

        if (result != null)
        {
            saveDelegate.onSaveResult(result);
        }
        else {
            // The state is set through setStatus so the delegate is told. The status is then reset
            // to Unknow on the next step without a further notification.
            setStatus(TuSDKMovieEditorStatus.RecordingFailed);
        }

        if (outputTempFilePath != null)
        {
            outputTempFilePath.delete();
        }

        // Clearing both paths means the next recording picks new default file names, unless
        // setMovieOutputPath is called again.
        outputTempFilePath = null;
        movieOutputPath = null;
        status = TuSDKMovieEditorStatus.Unknow;

        reportStatistics();
    }

    /**
     * 开始录制
     */
    private void doStartRecording()
    {
        if (isRecording()) return;



        // Stops preview audio before recording, because the recorder produces its own mix from
        // requestPreviewRender.
        initProgram();

        if (isProcessing())
        {
            stopProcessing();
        }

        audioEntry.setTimeRange(getTimeRange());
        setStatus(TuSDKMovieEditorStatus.Recording);

        // Settings left empty are filled from the source video: the I-frame interval is always
        // copied, the size defaults to the output size, and the quality defaults to the source
        // bitrate and fps.
        TuSDKVideoEncoderSetting videoEncoderSetting = getVideoEncoderSetting();
        TuSDKVideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null)
        {
            videoEncoderSetting.mediacodecAVCIFrameInterval = videoInfo.iFrameInterval;

            if (videoEncoderSetting.videoSize == null)
            {
                videoEncoderSetting.videoSize = getOutputSize();
            }

            if (videoEncoderSetting.videoQuality == null)
            {
                // 以原视频参数配置录制参数
                videoEncoderSetting.videoQuality = TuSDKVideoEncoderSetting.VideoQuality.
                        LIVE_HIGH1.setBitrate(videoInfo.bitrate).setFps(videoInfo.fps);
            }

            // A source profile above 66, or a bitrate no higher than RECORD_MEDIUM1's, clears the
            // quality again, so the recorder decides its own setting in those cases.
            if (getVideoInfo().profile > 66 || videoEncoderSetting.videoQuality.getBitrate() <= TuSDKVideoEncoderSetting.VideoQuality.RECORD_MEDIUM1.getBitrate()) {
                videoEncoderSetting.videoQuality = null;
            }
        }

        // The effects are copied into a new list, so effects added or removed after this point do
        // not change the list handed to the recorder.
        List<TuSDKMediaEffectData> mediaEffectDataList = new ArrayList<TuSDKMediaEffectData>(mFilterEngine.getAllMediaEffectData());
        movieEffectsRecorder = new TuSDKMovieEffectsRecorder();
        movieEffectsRecorder.setMediaEffectList(mediaEffectDataList);
        movieEffectsRecorder.setMixAudioList(requestPreviewRender());
        // A file already processed by the decoder is preferred over the original source.
        TuSDKMediaDataSource videoDataSource = mDecoder.getProcessedFilePath() != null
                ? TuSDKMediaDataSource.create(mDecoder.getProcessedFilePath()) : getVideoDataSource();
        movieEffectsRecorder.setVideoDataSource(videoDataSource);
        movieEffectsRecorder.setTimeEffect(getTimeEffectModeController());
        movieEffectsRecorder.setDecoderMode(getPlayMode());
        movieEffectsRecorder.setVideoEncoderSetting(videoEncoderSetting);
        movieEffectsRecorder.setCropRegion(getCropRegion());
        movieEffectsRecorder.setWaterMarkImage(getWaterMarkImage());
        movieEffectsRecorder.setWaterMarkPosition(getWaterMarkPosition());
        movieEffectsRecorder.setOutputFile(getMovieOutputPath());
        // The internal delegate routes the recorder's progress, failure and result back through
        // this editor.
        movieEffectsRecorder.setSaveDelegate(internalSaveDelegate);
        movieEffectsRecorder.startRecording();
    }

    /**
     * 停止录制
     */
    private void doStopRecording()
    {
        if (!isRecording()) return;

        if (movieEffectsRecorder == null) return;

        movieEffectsRecorder.stopRecording();
        // Album or file handling starts as soon as the recorder is told to stop, using the same
        // output path given to the recorder.
        processRecordedFile(getMovieOutputPath());
    }

    /**
     * 取消录制
     */
    private void doCancelRecording()
    {
        if (!isRecording()) return;

        if (movieEffectsRecorder == null) return;

        soundStatus = TuSDKMovieEditorSoundStatus.None;
        if (isRecording())
        {
            status = TuSDKMovieEditorStatus.Unknow;
            // Drops every queued command and runnable, so a pending preview, seek or effect change
            // cannot run after the cancel.
            eventHandler.removeCallbacksAndMessages(null);
            movieEffectsRecorder.cancelRecording();
            // Delivered as a failure, which moves the status to RecordingFailed and then back to
            // Unknow, provided a save delegate is set.
            deliverResult(null);
        }
    }

    /**
     * 视频是否包含声音
     *
     * @return
     */
    private boolean shouldIncludeAudio()
    {
        // Audio counts only when the source has an audio track and includeAudioInVideo is set.
        if (getVideoInfo() == null) return false;
        return getVideoInfo().existAudioTrack && includeAudioInVideo;
    }

    /**
     * 设置视频编辑器状态
     *
     * @param status
     */
    private void setStatus(TuSDKMovieEditorStatus status)
    {
        // Repeated values are ignored, so the delegate and the statistics see each transition only
        // once.
        if (this.status == status) return;

        this.status = status;
        if (getDelegate() != null) getDelegate().onMovieEditorStatusChanged(status);

        long component = 0;

        // Only Previewing, Recording and PreviewingCompleted record a statistics component. Every
        // other status returns before that call.
        if (status == TuSDKMovieEditorStatus.Previewing)
        {
            component = 9445377L;
        }
        else if (status == TuSDKMovieEditorStatus.Recording)
        {
            component = 9445376L;
        }
        else if (status == TuSDKMovieEditorStatus.PreviewingCompleted)
        {
            component = 9445378L;
        }
        else
        {
            return;
        }

        StatisticsManger.appendComponent(component);
    }

    /**
     * 设置声音状态
     *
     * @param movieEditorSoundStatus
     */
    private void setSoundStatus(TuSDKMovieEditorSoundStatus movieEditorSoundStatus) {
        // A change is reported only when the value differs. getSurface and addMediaEffectData
        // bypass this method and reset the field silently.
        if (soundStatus == movieEditorSoundStatus) return;

        soundStatus = movieEditorSoundStatus;
        if (getDelegate() != null) getDelegate().onMovieEditorSoundStatusChanged(movieEditorSoundStatus);
    }

    /**
     * 视频编辑器委托
     *
     * @return
     */
    public TuSDKMovieEditorDelegate getDelegate()
    {
        return delegate;
    }

    /**
     * 设置视频编辑器委托
     *
     * @param delegate
     */
    public TuSDKMovieEditor setDelegate(TuSDKMovieEditorDelegate delegate)
    {
        this.delegate = delegate;

        return this;
    }

    /**
     * 录制时间段
     *
     * @return
     */
    public TuSDKTimeRange getCutTimeRange()
    {
        return cutTimeRange;
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        // A first frame that arrives during preview or recording, for example after a seek, must
        // not move the status back to Loaded or restart playback.
        if (status == TuSDKMovieEditorStatus.Recording
            || status == TuSDKMovieEditorStatus.Previewing) return;

        setStatus(TuSDKMovieEditorStatus.Loaded);

        if (autoPlay) {
            startPreview();
        }
    }

    @Override
    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    @Override
    public void setSaveToAlbum(boolean saveToAlbum)
    {
        // The album flag is fixed while recording, because it decides how the finished file is
        // handled.
        if (isRecording())
        {
            TLog.w("Could not set 'saveToAlbum' while recording.");
            return;
        }

        this.saveToAlbum = saveToAlbum;
    }

    @Override
    public String getSaveToAlbumName()
    {
        return saveToAlbumName;
    }

    @Override
    public void setSaveToAlbumName(String saveToAlbumName)
    {
        this.saveToAlbumName = saveToAlbumName;
    }

    @Override
    public boolean isRecording() {
        return status == TuSDKMovieEditorStatus.Recording;
    }

    public boolean isPreviewing() {
        return status == TuSDKMovieEditorStatus.Previewing;
    }

    public boolean isPasued() {
        // Requires both this editor's Paused status and the base class's paused processing state.
        return status == TuSDKMovieEditorStatus.Paused && isProcessPaused();
    }

    /**
     * 录制后调用 保存录制结果
     *
     * @param delegate
     * @return
     */
    public TuSDKMovieEditor setSaveDelegate(TuSDKVideoSaveDelegate delegate)
    {
        this.saveDelegate = delegate;

        return this;
    }

    @Override
    public TuSDKVideoInfo getVideoInfo()
    {
        return super.getVideoInfo();
    }

    /**
     * 获取录制的输出路径
     *
     * @return
     */
    @Override
    public File getMovieOutputPath()
    {
        // Chosen lazily on first use. In album mode the named album is used when the name is
        // non-blank; otherwise the file goes to the app temp folder as lsq_<timestamp>.mp4.
        if (movieOutputPath == null)
        {
            if (isSaveToAlbum())
            {
                movieOutputPath = StringHelper.isNotBlank(getSaveToAlbumName()) ?
                        AlbumHelper.getAlbumVideoFile(getSaveToAlbumName()) : AlbumHelper.getAlbumVideoFile();
            }
            else
            {
                movieOutputPath = new File(TuSdk.getAppTempPath(), String.format("lsq_%s.mp4", StringHelper.timeStampString()));
            }
        }
        return movieOutputPath;
    }

    /**
     * 获取临时输出文件路径
     *
     * @return
     */
    protected File getOutputTempFilePath()
    {
        // Built once per recording cycle with the same lsq_<timestamp>.mp4 pattern, then deleted
        // and nulled by deliverResult.
        if (outputTempFilePath == null)
        {
            outputTempFilePath = new File(TuSdk.getAppTempPath(), String.format("lsq_%s.mp4", StringHelper.timeStampString()));
        }
        return outputTempFilePath;
    }

    /**
     * 设置录制的输出路径 文件路径，如果为空则输出路径为默认路径
     *
     * @param movieOutputPath
     */
    public void setMovieOutputPath(File movieOutputPath)
    {
        this.movieOutputPath = movieOutputPath;
    }

    /**
     * 释放时清空 AUDIO_DECODE_CAHCE
     *
     * @param clearAudioDecodeCacheInfoOnDestory
     */
    public void setClearAudioDecodeCacheInfoOnDestory(boolean clearAudioDecodeCacheInfoOnDestory)
    {
        this.clearAudioDecodeCacheInfoOnDestory = clearAudioDecodeCacheInfoOnDestory;
    }

    /**
     * 录制/预览视频的音量大小 0 ~ 1.0
     *
     * @param videoSoundVolume
     */
    public void setVideoSoundVolume(float videoSoundVolume)
    {
        // 视频原声音
        this.videoSoundVolume = Math.max(0, Math.min(videoSoundVolume, 1));
        // Values are clamped before storing. For example, 1.5 becomes 1 and -0.2 becomes 0.
        if (audioEntry != null) {
            audioEntry.setVolume(this.videoSoundVolume);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The cache is cleared on a worker thread and is not waited for here.
        if (clearAudioDecodeCacheInfoOnDestory)
        {
            clearAudioDecodeCache();
        }
        removeAllLiveSticker();
        // Stops audio so the player does not keep playing after teardown.
        initProgram();
    }

    @Override
    protected void finalize()
    {
        removeAllTargets();
    }

    // MARK: - 滤镜

    /**
     * 切换滤镜
     *
     * @param code
     */
    @Deprecated
    public final void switchFilter(final String code)
    {
        // Scene and particle codes are refused here, because they must go through the effect APIs.
        if (FilterManager.shared().isSceneEffectFilter(code) || FilterManager.shared().isParticleEffectFilter(code))
        {
            TLog.e("%s : Invalid filter code, please see http://docs.example", code);
            return ;
        }
        mFilterEngine.switchFilter(code);
    }

    @Override
    protected void onFilterChanged(final FilterWrap filterWrap)
    {
        super.onFilterChanged(filterWrap);
        if (getDelegate() == null || filterWrap == null) return;

        // The delegate is called later via ThreadHelper. The null check above runs now, but
        // getDelegate is read again when the runnable executes.
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                getDelegate().onFilterChanged(filterWrap);
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     * @param code 粒子特效Code
     */
    @Override
    public void switchParticleEffect(String code)
    {
        // Pending switches are dropped and this one waits 100 ms. Across rapid calls, only the
        // last code within that window is applied.
        eventHandler.removeMessages(8);
        eventHandler.removeMessages(9);
        eventHandler.sendMessageDelayed(eventHandler.obtainMessage(8, code), 100);
    }

    // MARK: - Sticker

    /**
     * 移除所有 LiveSticker
     */
    public void removeAllLiveSticker()
    {
        if (mFilterEngine != null) mFilterEngine.removeMediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticker);
    }

    // MARK: - API
    /**
     * 判断贴纸组是否被使用
     *
     * @param stickerGroup
     * @return
     */
    public boolean isGroupStickerUsed(StickerGroup stickerGroup)
    {
        if (mFilterEngine != null) return mFilterEngine.isGroupStickerUsed(stickerGroup);
        return false;
    }

    /**
     * 显示一组贴纸，应用于拍摄界面
     *
     * @param stickerGroup 贴纸组对象 {@link org.lasque.tusdk.modules.view.widget.sticker.StickerGroup}
     */
    public void showGroupSticker(StickerGroup stickerGroup)
    {
        // Only groups in the smart category with a sticker list are accepted.
        if (stickerGroup == null || stickerGroup.stickers == null
                || stickerGroup.categoryId != StickerCategory.StickerCategoryType.StickerCategorySmart.getValue()) {
            TLog.e("Only live sticker could be used here");
            return;
        }

        // A group can hold at most 5 stickers; 6 or more are rejected.
        if (stickerGroup.stickers.size() > 5) {
            TLog.e("Too many live stickers in the group, please try to remove some stickers first.");
            return;
        }

        if (stickerGroup.requireFaceFeature())
        {
            TLog.e("Only stickerGroup (requireFaceFeature() == false) could be used now");
            return;
        }

        mFilterEngine.showGroupSticker(stickerGroup);
    }

    /**
     * 获取媒体特效数据列表
     *
     * @param mediaEffectDataType 媒体特效类型
     * @param <T>                 TuSDKMediaEffectData
     * @return List<T> TuSDKMediaEffectData 列表
     */
    public <T extends TuSDKMediaEffectData> List<T> mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType mediaEffectDataType) {
        return mFilterEngine.mediaEffectsWithType(mediaEffectDataType);
    }

    /**
     * 移除所有媒体特效
     */
    public final void removeAllMediaEffects()
    {
        removeAllLiveSticker();
        mFilterEngine.removeAllMediaEffects();
    }

    /**
     * 移除指定类型的特效
     *
     * @param mediaEffectDataType 媒体特效类型
     */
    public final void removeMediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType mediaEffectDataType)
    {
        if (mFilterEngine == null) return;
        mFilterEngine.removeMediaEffectsWithType(mediaEffectDataType);
    }

    /**
     * 添加 粒子、场景 
     *
     * @param mediaEffectData 特效数据
     * @return 是否添加成功
     */
    public final boolean addMediaEffectData(final TuSDKMediaEffectData mediaEffectData)
    {
        // The recorder copied the effect list when it started, so changes during recording are
        // refused.
        if (isRecording()) return false;
        if (mediaEffectData == null || !mediaEffectData.isVaild()) return false;

        // Adding music invalidates the prepared mix. Resetting to None makes the next preview
        // prepare the player again with the new entry.
        if (mediaEffectData instanceof TuSDKMediaAudioEffectData) {
            soundStatus = TuSDKMovieEditorSoundStatus.None;
        }

        return mFilterEngine.addMediaEffectData(mediaEffectData);
    }

    /**
     * 移除特效
     *
     * @param mediaEffectData 需要移除的特效
     */
    public final void removeMediaEffect(final TuSDKMediaEffectData mediaEffectData)
    {
        if (mediaEffectData == null) return;

        // Queued on the command handler so the removal runs after any pending preview or recording
        // step. cancelRecording would discard it, because it clears all handler callbacks.
        eventHandler.post(new Runnable()
        {
            @Override
            public void run() {
                mFilterEngine.removeMediaEffectData(mediaEffectData);
            }
        });
    }

    // MARK: - 粒子特效
    private void applyParticleParams(TuSDKMediaParticleEffectData tuSDKMediaParticleEffectData)
    {
        if (tuSDKMediaParticleEffectData == null) return;

        mFilterEngine.getFilterWrap().setParticleSize(tuSDKMediaParticleEffectData, tuSDKMediaParticleEffectData.getSize());
        mFilterEngine.getFilterWrap().setParticleColor(tuSDKMediaParticleEffectData, tuSDKMediaParticleEffectData.getColor());
    }

    /**
     * 粒子发射器位置更新
     *
     * @param particleEffectData 粒子特效数据
     * @param position 坐标
     */
    public void updateParticleEmitPosition(TuSDKMediaParticleEffectData particleEffectData, PointF position)
    {
        mFilterEngine.getFilterWrap().updateParticleEmitPosition(particleEffectData, position);
    }

    /**
     * 应用指定特效时间到当前特效
     *
     * @param mediaEffectData 特效数据
     */
    public void applyMediaEffect(TuSDKMediaParticleEffectData mediaEffectData)
    {
        applyMediaEffect(mediaEffectData, getCurrentSampleTimeUs());
    }

    /**
     * 应用指定特效时间到当前特效
     *
     * @param mediaEffectData 特效数据
     * @param atTimeUs        媒体时间 us
     */
    public void applyMediaEffect(TuSDKMediaParticleEffectData mediaEffectData, long atTimeUs)
    {
        if (mediaEffectData == null || !mediaEffectData.isVaild()) return;

        // The emitter position is updated on every call, but the effect is added only on the first
        // call, guarded by the applied flag.
        updateParticleEmitPosition(mediaEffectData, mediaEffectData.getPointF(atTimeUs));
        if (mediaEffectData.isApplied()) return;
        mediaEffectData.setIsApplied(true);
        addMediaEffectData(mediaEffectData);
    }

    /**
     * 停止应用粒子特效
     *
     * @param mediaEffectData 特效对象
     */
    public void unApplyMediaEffect(TuSDKMediaParticleEffectData mediaEffectData)
    {
        if (mediaEffectData == null) return;

        // Closes the effect's time range at the current playback time. A current time of 0 leaves
        // the range unchanged.
        if (mediaEffectData.getAtTimeRange() != null && getCurrentSampleTimeUs() != 0)
        {
            mediaEffectData.getAtTimeRange().setEndTimeUs(getCurrentSampleTimeUs());
        }
    }

    /**
     * 应用贴纸
     *
     * @param mediaEffectData 特效对象
     */
    public void applyMediaEffect(TuSDKMediaStickerEffectData mediaEffectData)
    {
        // Only the null and applied checks run; the call changes nothing.
        if (mediaEffectData == null || mediaEffectData.isApplied()) return;
    }

    /**
     * 停止应用贴纸
     *
     * @param mediaEffectData 特效对象
     */
    public void unApplyMediaEffect(TuSDKMediaStickerEffectData mediaEffectData)
    {
        // Only clears the applied flag of a valid effect that was applied. The effect stays
        // registered with the engine.
        if (mediaEffectData == null || !mediaEffectData.isApplied()) return;
        if (!mediaEffectData.isVaild()) return;
        mediaEffectData.setIsApplied(false);
    }

    /**
     * 应用场景特效
     *
     * @param mediaEffectData 特效对像
     */
    public void applyMediaEffect(TuSDKMediaSceneEffectData mediaEffectData)
    {
        // Every call goes through addMediaEffectData, so it is refused while recording and for
        // invalid data.
        if (mediaEffectData == null) return;
        addMediaEffectData(mediaEffectData);
    }

    /**
     * 停止应用场景特效
     */
    public void unApplyMediaEffect(TuSDKMediaSceneEffectData mediaEffectData)
    {
        if (mediaEffectData == null) return;

        // The rule is the same as for particles: the range ends at the current sample time unless
        // that time is 0.
        if (mediaEffectData.getAtTimeRange() != null && getCurrentSampleTimeUs() != 0)
        {
            mediaEffectData.getAtTimeRange().setEndTimeUs(getCurrentSampleTimeUs());
        }
    }

    /**
     * 恢复预览
     */
    public void resumeProcessing()
    {
        startPreview();
    }

    /**
     * 动效预览
     */
    public void startPreview()
    {
        // Dropping any queued start first means bursts of calls collapse into one attempt.
        eventHandler.removeMessages(1);
        eventHandler.sendEmptyMessage(1);
    }

    /**
     * 动效暂停预览
     */
    public void pausePreview()
    {
        eventHandler.removeMessages(2);
        eventHandler.sendEmptyMessage(2);
    }

    /**
     * 动效预览结束
     */
    public void stopPreview() {
        // Ending a preview that has not started is a no-op in startDecoder.
        eventHandler.removeMessages(3);
        eventHandler.sendEmptyMessage(3);
    }

    /**
     * 停止音频播放及图像处理
     */
    @Override
    protected void stopProcessing()
    {
        // Audio is stopped before the base teardown so that sound does not outlive the video
        // frames.
        getSurface();
        super.stopProcessing();
    }

    /**
     * 已弃用，调用时取消录制
     */
    @Override
    @Deprecated
    public void pauseProcessing()
    {
        // Calls only cancelRecording. A preview in progress is not paused by this method.
        cancelRecording();
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        eventHandler.removeMessages(4);
        eventHandler.sendEmptyMessage(4);
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        eventHandler.removeMessages(5);
        eventHandler.sendEmptyMessage(5);
    }

    /**
     * 取消录制
     */
    public void cancelRecording() {
        // Unlike the other commands, this clears every pending message and runnable before queuing
        // the cancel.
        eventHandler.removeCallbacksAndMessages(null);
        eventHandler.sendEmptyMessage(6);
    }

    /**
     * seek 到指定时间
     *
     * @param timeUs 时间戳 us
     */
    @Override
    public void seekTimeUs(long timeUs) {
        // Only the latest requested seek is kept in the queue. The Long is unboxed and checked for
        // negatives by the handler.
        eventHandler.removeMessages(10);
        Message message = eventHandler.obtainMessage(10, Long.valueOf(timeUs));
        eventHandler.sendMessage(message);
    }

    /**
     * 异步清除音频解码缓存
     */
    private void clearAudioDecodeCache()
    {
        // Runs off the calling thread. It clears the original track's cache and each current audio
        // effect's cache, skipping effects without an entry.
        ThreadHelper.runThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (audioEntry != null) audioEntry.clearDecodeCahceInfo();

                // 当前预览混音
                List<TuSDKMediaAudioEffectData> audioEffectDatas = mFilterEngine.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio);
                for (TuSDKMediaEffectData effectData : audioEffectDatas)
                {
                    if (((TuSDKMediaAudioEffectData) effectData).getAudioEntry() != null)
                    {
                        ((TuSDKMediaAudioEffectData) effectData).getAudioEntry().clearDecodeCahceInfo();
                    }
                }
            }
        });
    }

    /**
     * 视频编辑统计点
     */
    private void reportStatistics()
    {
        {
            // Reads the current effect lists when a result is delivered. A music component is
            // appended, plus one more if any track's volume differs from 1.
            List<TuSDKMediaAudioEffectData> musicList = mFilterEngine.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio);
            if (musicList.size() > 0)
            {
                StatisticsManger.appendComponent(9445380L);
                for(TuSDKMediaAudioEffectData audioData : musicList)
                {
                    if (audioData.getAudioEntry().getVolume() != 1)
                    {
                        StatisticsManger.appendComponent(9445381L);
                        break;
                    }
                }
            }
        }

        {
            List<TuSDKMediaAudioEffectData> stickerList = mFilterEngine.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticker);
            if (stickerList.size() > 0)
            {
                StatisticsManger.appendComponent(9445383L);
            }
        }

        {
            // The combined component is appended only when stickers and music are both present.
            List<TuSDKMediaStickerEffectData> stickerList = mFilterEngine.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeSticker);
            List<TuSDKMediaAudioEffectData> musicList = mFilterEngine.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio);
            if (stickerList.size() > 0 && musicList.size() > 0)
            {
                StatisticsManger.appendComponent(9445382L);
            }
        }

        {
            // A time-range component is appended whenever any range is set, even one checkOptions
            // treated as no cut.
            if (getTimeRange() != null)
            {
                StatisticsManger.appendComponent(9445379L);
            }
        }
    }
}
