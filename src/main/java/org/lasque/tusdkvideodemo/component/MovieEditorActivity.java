package org.lasque.tusdkvideodemo.component;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.delegate.TuSDKVideoSaveDelegate;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.video.TuSDKVideoResult;
import org.lasque.tusdk.video.editor.TuSDKMediaAudioEffectData;
import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;
import org.lasque.tusdk.video.editor.TuSDKMovieEditor;
import org.lasque.tusdk.video.editor.TuSDKMovieEditorOptions;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;
import org.lasque.tusdkvideodemo.utils.VideoInfoUtils;
import org.lasque.tusdkvideodemo.views.CoverEffectsTimelineView;
import org.lasque.tusdkvideodemo.views.EffectsTimelineView;
import org.lasque.tusdkvideodemo.views.MovieEditorTabBar;

/**
 * 视频编辑基类: previews the cut part of a video in the TuSDK editor, with a timeline to seek, tool
 * panels chosen from the tab bar (filter, music with the original sound's volume, scene effects)
 * and a save button. Saving writes the output file and ends in onMovieEditComplete.
 * The licence of this build allows no filter, music or effect, so the editor refuses them.
 */
public abstract class MovieEditorActivity extends VideoBaseActivity implements TuSDKMovieEditor.TuSDKMovieEditorDelegate, MovieEditorTabBar.MovieEditorTabBarDelegate
{
    /** 待编辑视频路径 */
    public static final String EXTRA_VIDEO_PATH = "videoPath";
    /** 裁剪起止时间 (seconds); without them the whole video is edited */
    public static final String EXTRA_CUT_START = "cutStartTime";
    public static final String EXTRA_CUT_END = "cutEndTime";
    /** false: the output is cropped to a centred square; true (default): it keeps the video's ratio */
    public static final String EXTRA_RATIO_ADAPTION = "ratioAdaption";

    protected TuSDKMovieEditor mMovieEditor;
    protected String mVideoPath;
    protected TuSDKTimeRange mCutTimeRange;
    /** 裁剪起止时间 (ms) */
    protected float mCutStart;
    protected float mCutEnd;
    /** True while a tool panel is open: back then closes it. */
    protected boolean isEditing;

    protected LinearLayout mFilterLayout;
    protected DubbingLayout mDubbingLayout;
    protected LinearLayout mScenceEffectLayout;
    /** Timeline of the cut: thumbnails, play cursor (drag to seek) and effect spans. */
    protected EffectsTimelineView<CoverEffectsTimelineView.CoverEffectModel> mRangeSelectionBar;

    private RelativeLayout mCameraView;
    private ImageView mPlayView;
    private LinearLayout mFilterConfigView;
    private SeekBar mVoiceVolumeConfigView;
    private MovieEditorTabBar mTabBar;
    private View mTopBar;
    private MaterialDialog mSaveDialog;
    private boolean mCursorDragging;

    private final TuSDKVideoSaveDelegate mSaveDelegate = new TuSDKVideoSaveDelegate()
    {
        @Override
        public void onProgressChaned(float progress)
        {
            if (mSaveDialog != null) mSaveDialog.setProgress((int) (progress * 100));
        }

        @Override
        public void onSaveResult(TuSDKVideoResult result)
        {
            onMovieEditComplete(result);
        }

        @Override
        public void onResultFail(Exception e)
        {
            dismissSaveDialog();
        }
    };

    private final EffectsTimelineView.EffectsTimelineViewDelegate mTimelineDelegate = new EffectsTimelineView.EffectsTimelineViewDelegate()
    {
        @Override
        public void onProgressChaned(float progress)
        {
            mCursorDragging = false;
        }

        @Override
        public void onProgressCursorWillChaned()
        {
            mCursorDragging = true;
            pausePreview();
        }

        @Override
        public void onCursorChanged(float progress)
        {
            mMovieEditor.seekTimeUs((long) (progress * (mCutEnd - mCutStart) * 1000));
        }

        @Override
        public void onEffectNumChanged(int count)
        {
        }
    };

    protected abstract int getLayoutResID();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        if (isFullScreen())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideNavigationBar();
        }

        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        float start = getIntent().getFloatExtra(EXTRA_CUT_START, 0);
        float end = getIntent().getFloatExtra(EXTRA_CUT_END, 0);
        if (end <= start)
        {
            start = 0;
            end = VideoInfoUtils.getVideoDuration(mVideoPath);
        }
        mCutTimeRange = TuSDKTimeRange.makeTimeUsRange((long) (start * 1000000), (long) (end * 1000000));
        mCutStart = start * 1000;
        mCutEnd = end * 1000;

        initView();
        initMovieEditor();
    }

    /** 全屏显示 */
    protected boolean isFullScreen()
    {
        return false;
    }

    /**
     * Builds the editor's views over the layout: the preview (camera view) beneath it, the top bar,
     * the tool panels, the timeline and the tab bar above it.
     */
    protected void initView()
    {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        int padding = TuSdkContext.dip2px(8);

        mCameraView = new RelativeLayout(this);
        mCameraView.setBackgroundColor(Color.BLACK);
        mCameraView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isEditing) hideAllFuntion();
                else if (mMovieEditor.isPreviewing()) pausePreview();
                else mMovieEditor.startPreview();
            }
        });
        mPlayView = new ImageView(this);
        mPlayView.setImageResource(android.R.drawable.ic_media_play);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(TuSdkContext.dip2px(64), TuSdkContext.dip2px(64));
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCameraView.addView(mPlayView, playParams);
        content.addView(mCameraView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(this);
        topBar.setPadding(padding, padding, padding, padding);
        topBar.addView(icon(android.R.drawable.ic_menu_revert, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        }));
        topBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(icon(android.R.drawable.ic_menu_save, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveVideo();
            }
        }));
        mTopBar = topBar;
        content.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);

        mFilterConfigView = new LinearLayout(this);
        mFilterConfigView.setVisibility(View.GONE);
        mFilterLayout = panel();
        mFilterLayout.addView(mFilterConfigView);
        bottom.addView(mFilterLayout);

        mVoiceVolumeConfigView = new SeekBar(this);
        mVoiceVolumeConfigView.setMax(100);
        mVoiceVolumeConfigView.setProgress(100);
        mVoiceVolumeConfigView.setVisibility(View.INVISIBLE);
        mVoiceVolumeConfigView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // 原音音量
                mMovieEditor.setVideoSoundVolume(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        bottom.addView(mVoiceVolumeConfigView);

        mDubbingLayout = new DubbingLayout(this, null);
        mDubbingLayout.setVisibility(View.GONE);
        loadMusicList();
        bottom.addView(mDubbingLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TuSdkContext.dip2px(160)));

        mScenceEffectLayout = panel();
        bottom.addView(mScenceEffectLayout);

        mRangeSelectionBar = new EffectsTimelineView<CoverEffectsTimelineView.CoverEffectModel>(this, null);
        mRangeSelectionBar.setDuration(mCutTimeRange.duration());
        mRangeSelectionBar.setDelegate(mTimelineDelegate);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TuSdkContext.dip2px(56));
        barParams.setMargins(padding, padding, padding, padding);
        bottom.addView(mRangeSelectionBar, barParams);

        mTabBar = new MovieEditorTabBar(this, null);
        mTabBar.setDelegate(this);
        bottom.addView(mTabBar);
        content.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private ImageView icon(int resId, View.OnClickListener listener)
    {
        ImageView icon = new ImageView(this);
        icon.setImageResource(resId);
        icon.setOnClickListener(listener);
        return icon;
    }

    private LinearLayout panel()
    {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setVisibility(View.GONE);
        return panel;
    }

    private void initMovieEditor()
    {
        TuSDKMovieEditorOptions options = new TuSDKMovieEditorOptions();
        options.moviePath = mVideoPath;
        options.cutTimeRange = mCutTimeRange;
        options.loopingPlay = true;
        options.autoPlay = true;
        if (!getIntent().getBooleanExtra(EXTRA_RATIO_ADAPTION, true))
        {
            // 居中裁剪为正方形 (region in fractions of the frame)
            TuSdkSize size = VideoInfoUtils.getVideoSize(mVideoPath);
            float side = Math.min(size.width, size.height);
            if (side > 0)
            {
                float x = (1 - side / size.width) / 2;
                float y = (1 - side / size.height) / 2;
                options.outputRegion = new RectF(x, y, 1 - x, 1 - y);
            }
        }
        mMovieEditor = new TuSDKMovieEditor(this, getCameraView(), options);
        mMovieEditor.setDelegate(this);
        mMovieEditor.setSaveDelegate(mSaveDelegate);
        mMovieEditor.loadVideo();
    }

    /** 设备上的音乐, offered as background music. */
    private void loadMusicList()
    {
        final List<String> paths = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        try
        {
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    paths.add(cursor.getString(0));
                    titles.add(cursor.getString(1));
                }
                cursor.close();
            }
        }
        catch (SecurityException e)
        {
            // no storage permission: no music to offer
        }
        ListView listView = mDubbingLayout.getDubbingListView();
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // One music track at a time; the licence decides whether the editor takes it.
                mMovieEditor.removeMediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeAudio);
                mMovieEditor.addMediaEffectData(new TuSDKMediaAudioEffectData(TuSDKMediaDataSource.create(paths.get(position))));
            }
        });
    }

    /** 预览视图 */
    protected RelativeLayout getCameraView()
    {
        return mCameraView;
    }

    /** 滤镜参数视图, shown once a filter is applied */
    protected View getFilterConfigView()
    {
        return mFilterConfigView;
    }

    /** 原音音量视图 */
    protected View getVoiceVolumeConfigView()
    {
        return mVoiceVolumeConfigView;
    }

    /** Loads thumbnails of the cut, as many as fit the timeline, and draws each as it comes. */
    public void loadVideoThumbList()
    {
        TuSDKVideoImageExtractor extractor = TuSDKVideoImageExtractor.createExtractor();
        extractor.setOutputImageSize(TuSdkSize.create(TuSdkContext.dip2px(40), TuSdkContext.dip2px(56)));
        extractor.setVideoDataSource(TuSDKMediaDataSource.create(mVideoPath));
        extractor.setExtractFrameCount(mRangeSelectionBar.getWidth() / TuSdkContext.dip2px(40) + 1);
        extractor.setTimeRange(mCutTimeRange);
        extractor.asyncExtractImageList(new TuSDKVideoImageExtractor.TuSDKVideoImageExtractorDelegate()
        {
            @Override
            public void onVideoImageListDidLoaded(List<Bitmap> images)
            {
            }

            @Override
            public void onVideoNewImageLoaded(Bitmap image)
            {
                mRangeSelectionBar.drawVideoThumb(image);
            }
        });
    }

    /** Shows the panel of the chosen tool; CoverType is the subclass's. */
    @Override
    public void onSelectedTabType(MovieEditorTabBar.TabType type)
    {
        hidePanels();
        isEditing = true;
        if (type == MovieEditorTabBar.TabType.FilterType)
        {
            mFilterLayout.setVisibility(View.VISIBLE);
        }
        else if (type == MovieEditorTabBar.TabType.DubbingType)
        {
            mDubbingLayout.setVisibility(View.VISIBLE);
            mVoiceVolumeConfigView.setVisibility(View.VISIBLE);
        }
        else if (type == MovieEditorTabBar.TabType.EffectType)
        {
            mScenceEffectLayout.setVisibility(View.VISIBLE);
        }
        updateSelectedTabType();
    }

    /** Called after the selected tab changed, for subclasses to update their layout. */
    protected void updateSelectedTabType()
    {
    }

    /** Closes every tool panel. */
    public void hideAllFuntion()
    {
        hidePanels();
        mTabBar.setSelectedType(null);
        isEditing = false;
        updateSelectedTabType();
    }

    private void hidePanels()
    {
        mFilterLayout.setVisibility(View.GONE);
        mDubbingLayout.setVisibility(View.GONE);
        mScenceEffectLayout.setVisibility(View.GONE);
        mVoiceVolumeConfigView.setVisibility(View.INVISIBLE);
    }

    /** Shows (true) or hides the editing controls: top bar, timeline and tab bar. */
    protected void updateFuntionState(boolean enable)
    {
        int visibility = enable ? View.VISIBLE : View.GONE;
        mTopBar.setVisibility(visibility);
        mRangeSelectionBar.setVisibility(visibility);
        mTabBar.setVisibility(visibility);
    }

    /** Puts the effects placed on the timeline into the editor (the licence decides whether it takes them). */
    protected void applyMediaEffects()
    {
        List<TuSDKMediaEffectData> applied = mMovieEditor.mediaEffectsWithType(TuSDKMediaEffectData.TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeParticle);
        for (CoverEffectsTimelineView.CoverEffectModel effect : mRangeSelectionBar.getAllMediaEffectData())
        {
            if (!applied.contains(effect)) mMovieEditor.addMediaEffectData(effect);
        }
    }

    protected void pausePreview()
    {
        mMovieEditor.pausePreview();
    }

    /** 保存视频: the editor writes the output; progress shows in a dialog. */
    private void saveVideo()
    {
        if (mMovieEditor.isRecording()) return;
        hideAllFuntion();
        mSaveDialog = new MaterialDialog.Builder(this).progress(false, 100).cancelable(false).show();
        mMovieEditor.startRecording();
    }

    private void dismissSaveDialog()
    {
        if (mSaveDialog != null) mSaveDialog.dismiss();
        mSaveDialog = null;
    }

    /** 视频保存完成 */
    public void onMovieEditComplete(TuSDKVideoResult result)
    {
        dismissSaveDialog();
    }

    @Override
    public void onMovieEditProgressChanged(long currentTimeUs, float progress)
    {
        if (!mCursorDragging) mRangeSelectionBar.setProgress(progress);
    }

    @Override
    public void onMovieEditorSoundStatusChanged(TuSDKMovieEditor.TuSDKMovieEditorSoundStatus soundStatus)
    {
    }

    @Override
    public void onMovieEditorStatusChanged(TuSDKMovieEditor.TuSDKMovieEditorStatus status)
    {
        mPlayView.setVisibility(status == TuSDKMovieEditor.TuSDKMovieEditorStatus.Previewing
                || status == TuSDKMovieEditor.TuSDKMovieEditorStatus.Recording ? View.GONE : View.VISIBLE);
        if (status == TuSDKMovieEditor.TuSDKMovieEditorStatus.LoadVideoFailed)
        {
            finish();
        }
        else if (status == TuSDKMovieEditor.TuSDKMovieEditorStatus.RecordingFailed)
        {
            dismissSaveDialog();
        }
    }

    @Override
    public void onFilterChanged(FilterWrap filterWrap)
    {
        mFilterConfigView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pausePreview();
    }

    @Override
    protected void onDestroy()
    {
        dismissSaveDialog();
        mMovieEditor.destroy();
        super.onDestroy();
    }

    /** 配音面板: a list of the device's music. */
    public static class DubbingLayout extends FrameLayout
    {
        private final ListView mDubbingListView;

        public DubbingLayout(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            mDubbingListView = new ListView(context);
            addView(mDubbingListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public ListView getDubbingListView()
        {
            return mDubbingListView;
        }
    }
}
