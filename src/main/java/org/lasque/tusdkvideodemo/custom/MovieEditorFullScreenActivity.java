/*
 * Full-screen variant of the movie editor that adds a cover-picking mode on top of the inherited
 * editing tools. Picking the cover tab pauses the editor preview and shows a separate
 * TuSDKMoviePlayer on its own SurfaceView. It also slides up a timeline layout. Dragging the
 * timeline cursor maps its 0–1 progress into the cut range and seeks that player. Pressing save
 * copies the cursor progress into mSelectedProgress, which restores the cursor when cover mode
 * reopens and, once export completes, picks the frame written out as the cover JPEG before routing
 * to the post screen with both paths.
 */
package org.lasque.tusdkvideodemo.custom;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.common.ui.widget.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.lasque.tusdk.api.movie.player.TuSDKMoviePlayer;
import org.lasque.tusdk.api.video.retriever.TuSDKVideoImageExtractor;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.video.TuSDKVideoResult;
import org.lasque.tusdk.video.editor.TuSDKMovieEditor;
import org.lasque.tusdkvideodemo.R;
import org.lasque.tusdkvideodemo.component.MovieEditorActivity;
import org.lasque.tusdkvideodemo.utils.VideoUtils;
import org.lasque.tusdkvideodemo.views.CoverEffectLayout;
import org.lasque.tusdkvideodemo.views.CoverEffectsTimelineView;
import org.lasque.tusdkvideodemo.views.MovieEditorTabBar;

/**
 * 视频工具栏全面屏模式 显示封面效果 组件使用通用UI 布局可在此基础上更改
 */
public class MovieEditorFullScreenActivity extends MovieEditorActivity
{

    /** 从裁剪页面跳转视频编辑*/
    public static int FROM_CUT = 2;
    /** 从录制页面跳转视频编辑*/
    public static int FROM_RECORD = 1;
    private static final int MIN_PRESS_DURATION_MILLIS = 200;
    /**
     * Reread from the intent extra "from" each time the give-up dialog opens; it picks the dialog
     * text and whether the recording is also deleted.
     */
    int from = FROM_CUT;
    /** 放弃编辑对话框*/
    private CustomDialog giveUpDialog;
    private RelativeLayout           mEditorMainLayout;
    protected SurfaceView            mSurfaceView;
    private CoverEffectLayout        mCoverEffectLayout; // 截屏封面
    private TuSDKMoviePlayer         mPlayer;
    protected RelativeLayout         mSurfaceViewlayout;
    private TextView                 mCoverSaveTv;// 封面保存
    private ImageView                mCoverBackIv;// 封面页返回
    /**
     * Saved cover position as a fraction of the cut range; stays 0, the start of the range, until
     * the save button is pressed.
     */
    private float mSelectedProgress;
    private Window mWindow;

    /**
     * 拖动进度条代理
     */
    private  CoverEffectLayout.CoverEffectLayoutDelegate mCoverEffectLayoutDelegate = new CoverEffectLayout.CoverEffectLayoutDelegate()
    {
        // Each cursor move is recorded as mCurrentProgress and seeks the cover player to the
        // matching time.
        @Override
        public void onCursorChanged(float progress)
        {
            seekTo(progress);
        }

        // Forwarded so the player can jump to the saved cover position once it reports
        // INITIALIZED.
        @Override
        public void onStateChanged(TuSDKMoviePlayer.PlayerState state)
        {
            playerStateChanged(state);
        }

        // The player reports the decoded video size, which is used to fit the cover SurfaceView to
        // the display.
        @Override
        public void onVideSizeChanged(MediaPlayer mp, int width, int height)
        {
            scaleVideoViews(width, height);

        }
    };

    /**
     * 动画监听
     */
    private ViewPropertyAnimatorListener mViewPropertyAnimatorListener = new ViewPropertyAnimatorListener() {

        @Override
        public void onAnimationStart(View view) {

        }

        // Removes this listener once the slide-up finishes so it does not stay attached for the
        // later slide-down started on the same view.
        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(getCoverEffectLayout()).setListener(null);
        }

        @Override
        public void onAnimationCancel(View view) {

        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.movie_editor_full_screen_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // Thumbnail loading waits for the first layout pass so the timeline has its real size; the
        // listener removes itself, so loading runs once.
        CoverEffectsTimelineView coverEffectsTimelineView = getCoverEffectLayout().getTimelineView();
        final CoverEffectsTimelineView finalCoverEffectsTimelineView = coverEffectsTimelineView;
        coverEffectsTimelineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                finalCoverEffectsTimelineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadVideoThumbList();
            }
        });

        // Whenever the system bars change visibility, the navigation bar is hidden again to keep
        // full screen; the listener is cleared in onDestroy.
        mWindow = getWindow();
        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {

            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                hideNavigationBar();
            }
        });
    }

    private void updateLayoutBackgroundColor() {
        mDubbingLayout.getDubbingListView().setBackgroundColor(TuSdkContext.getColor(R.color.translate));
        mScenceEffectLayout.setBackgroundColor(TuSdkContext.getColor(R.color.lsq_color_semitransparent));
        mFilterLayout.setBackgroundColor(TuSdkContext.getColor(R.color.lsq_color_semitransparent));
        mRangeSelectionBar.setBackgroundColor(TuSdkContext.getColor(R.color.lsq_color_semitransparent));
        getCoverEffectLayout().setBackgroundColor(TuSdkContext.getColor(R.color.lsq_color_semitransparent));
    }

    @Override
    protected void updateSelectedTabType()
    {
        // Replaces the parent behaviour without calling super; it only looks up the main layout.
        mEditorMainLayout = (RelativeLayout) findViewById(R.id.lsq_editor_main_layout);
    }

    @Override
    public void onMovieEditorStatusChanged(TuSDKMovieEditor.TuSDKMovieEditorStatus status) {
        super.onMovieEditorStatusChanged(status);
    }

    @Override
    public void onMovieEditProgressChanged(long taskIndex, float percent) {
        super.onMovieEditProgressChanged(taskIndex, percent);
    }

    @Override
    protected RelativeLayout getCameraView() {
        return super.getCameraView();
    }

    /**
     * Clears cover thumbnails and releases the cover player before the parent teardown; mWindow is
     * expected to have been set in initView.
     */
    @Override
    protected void onDestroy() {
        if (mCoverEffectLayout != null) {
            mCoverEffectLayout.getTimelineView().clearVideoThumbList();
        }
        if (mPlayer != null) {
            mPlayer.destory();
        }
        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.onDestroy();
    }

    /**
     * Lazy lookup whose first call also runs initParticleEffectEditLayout, which builds the player
     * and wires the delegate. The nested getCoverEffectLayout calls inside it do not recurse
     * because the field is already assigned.
     */
    private CoverEffectLayout getCoverEffectLayout() {
        if (mCoverEffectLayout == null) {
            mCoverEffectLayout = (CoverEffectLayout) findViewById(R.id.lsq_editor_cover_layout);
            initParticleEffectEditLayout();
        }
        return mCoverEffectLayout;
    }

    private ImageView getCoverBackIv() {
        if (mCoverBackIv == null) {
            // Back in cover mode leaves without copying the cursor, so mSelectedProgress keeps its
            // earlier value.
            mCoverBackIv = (ImageView) findViewById(R.id.lsq_cover_back);
            mCoverBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllFuntion();
                }
            });

        }
        return mCoverBackIv;
    }
    private TextView getCoverSaveTv() {

        if (mCoverSaveTv == null) {
            mCoverSaveTv = (TextView) findViewById(R.id.lsq_cover_save);
            mCoverSaveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits the current cursor position as the cover before leaving cover mode.
                    mSelectedProgress = mCurrentProgress;
                    hideAllFuntion();
                }
            });

        }
        return mCoverSaveTv;
    }

    private SurfaceView getSurfaceView() {
        if (mSurfaceView == null) {
            mSurfaceView = (SurfaceView) this.findViewById(R.id.lsq_video_view);
        }
        return mSurfaceView;
    }

    private RelativeLayout getSurfaceViewlayout() {
        if (mSurfaceViewlayout == null) {
            mSurfaceViewlayout = (RelativeLayout) this.findViewById(R.id.lsq_video_layout);
        }
        return mSurfaceViewlayout;
    }

    /**
     * Last cursor fraction reported by the timeline, kept separate from the committed
     * mSelectedProgress.
     */
    private float mCurrentProgress;
    private void seekTo(float progress) {
        mCurrentProgress = progress;
        // Maps the fraction into the cut range: with mCutStart 1000, mCutEnd 5000 and progress
        // 0.25, the seek target is 0.25*4000+1000 = 2000.
        seekToPreview(progress * (mCutEnd - mCutStart) + mCutStart, null);
    }

    /**
     * Order matters: the view is loaded and given the cut duration, then the player is created,
     * then both are handed to the layout. If mVideoPath is null, mPlayer stays null and the
     * player-dependent methods return early.
     */
    private void initParticleEffectEditLayout() {
        getCoverEffectLayout().loadView();
        getCoverEffectLayout().getTimelineView().setDuration(mCutTimeRange.duration());
        initMoviePlayer();
        getCoverEffectLayout()
                .init(mPlayer, mVideoPath, mCutTimeRange, mCoverEffectLayoutDelegate);
    }

    private void initMoviePlayer() {
        if (mVideoPath == null) {
            return;
        }
        mPlayer = TuSDKMoviePlayer.createMoviePlayer();
        // Non-looping playback of the source file, drawn onto the cover SurfaceView rather than
        // the editor's preview.
        mPlayer.setLooping(false);
        Uri pathUri = Uri.fromFile(new File(mVideoPath));
        mPlayer.initVideoPlayer(this, pathUri, getSurfaceView());

    }

    @Override
    public void onSelectedTabType(MovieEditorTabBar.TabType type) {
        super.onSelectedTabType(type);
        // The editor preview is paused before the cover player is shown so the two do not play
        // together.
        if (type == MovieEditorTabBar.TabType.CoverType) {
            pausePreview();
            showCover();
        }
    }



    private void toggleCoverMode() {
        mRangeSelectionBar.setVisibility(View.GONE);
        mScenceEffectLayout.setVisibility(View.GONE);
        mFilterLayout.setVisibility(View.GONE);
        mDubbingLayout.setVisibility(View.GONE);
        getVoiceVolumeConfigView().setVisibility(View.INVISIBLE);
        getFilterConfigView().setVisibility(View.GONE);
        getCameraView().setVisibility(View.INVISIBLE);
        applyMediaEffects();
    }

    /**
     * Maps a screen touch to video pixel coordinates. It assumes the preview spans the full view
     * width and is vertically centred on the screen, with the short video side as width. A touch
     * outside that area gives (-1,-1). Example: screen height 2000, view 1000x1500, video
     * 720x1280, so the area spans y 250–1750. Touch (500,1000) gives offsetY 750, x=360 and y=640,
     * returned as (360, 1280-640=640) with y measured from the bottom.
     */
    public PointF getConvertedPoint(float priX, float priY) {
        // 实际视频大小
        TuSdkSize size = TuSdkSize.create(mMovieEditor.getVideoInfo().width, mMovieEditor.getVideoInfo().height);

        // SurfaceView大小
        TuSdkSize freeSize = new TuSdkSize(getCameraView().getMeasuredWidth(), getCameraView().getMeasuredHeight());
        TuSdkSize screenSize = TuSdkContext.getScreenSize();

        RectF rect = new RectF(0, (screenSize.height - freeSize.height) / 2.0f, freeSize.width, (screenSize.height + freeSize.height) / 2.0f);
        boolean contains = rect.contains(priX, priY);
        if (!contains) {
            return new PointF(-1, -1);
        }

        // 点差offset
        float offsetY = priY -  rect.top;
        float x = priX / freeSize.width * size.minSide();
        float y = offsetY / freeSize.height * size.maxSide();
        return new PointF(x,  size.maxSide() - y);
    }

    /**
     * Runs from the global-layout callback; after the parent loads its thumbnails, the cover
     * timeline loads its own.
     */
    @Override
    public void loadVideoThumbList() {
        super.loadVideoThumbList();
        getCoverEffectLayout().loadCoverThumbList();

    }

    @Override
    public void hideAllFuntion() {
        super.hideAllFuntion();
        hideCover();
    }

    private void updateCoverLayout(boolean show) {
        if (show) {
            showCoverLayout();
        } else {
            hideCoverLayout();
        }
    }
    /**
     * Swaps in the cover views, passes false to updateFuntionState, and restores the cursor and
     * player to the saved cover position. It then slides the layout up from one layout-height
     * below over 200 ms.
     */
    public void showCover() {
        if (getCoverEffectLayout() == null)
            return;
        updateCoverLayout(true);
        updateFuntionState(false);
        getCoverEffectLayout().getTimelineView().setProgress(mSelectedProgress);
        seekTo(mSelectedProgress);

        // Starting offset is set before animating so the layout slides up from just below its
        // resting place.
        getCoverEffectLayout().setTranslationY(getCoverEffectLayout().getHeight());

        ViewCompat.animate(getCoverEffectLayout())
                .translationY(0)
                .setDuration(200)
                .setListener(mViewPropertyAnimatorListener);
        // With isEditing set, the back button leaves cover mode instead of opening the give-up
        // dialog.
        isEditing = true;
    }

    public void hideCover() {
        // INVISIBLE is the state hideCoverLayout leaves, so an already-closed cover mode is not
        // hidden twice.
        if (getCoverEffectLayout().getVisibility() == View.INVISIBLE) {
            return;
        }
        updateCoverLayout(false);
        updateFuntionState(true);
        ViewCompat.animate(getCoverEffectLayout())
                .translationY( getCoverEffectLayout().getHeight())
                .setDuration(200);
    }

    /**
     * Swaps the editor camera view for the cover surface and stops any running editor preview so
     * only the cover player draws.
     */
    public void showCoverLayout() {
        getCoverBackIv().setVisibility(View.VISIBLE);
        getCoverSaveTv().setVisibility(View.VISIBLE);
        getSurfaceView().setVisibility(View.VISIBLE);
        getSurfaceViewlayout().setVisibility(View.VISIBLE);
        getCameraView().setVisibility(View.GONE);
        getCoverEffectLayout().setVisibility(View.VISIBLE);
        if (mMovieEditor.isPreviewing()) {
            mMovieEditor.stopPreview();
        }
    }

    public void hideCoverLayout() {
        getCoverBackIv().setVisibility(View.GONE);
        getCoverSaveTv().setVisibility(View.GONE);
        getSurfaceView().setVisibility(View.GONE);
        getSurfaceViewlayout().setVisibility(View.GONE);
        getCameraView().setVisibility(View.VISIBLE);
        // Hidden as INVISIBLE rather than GONE; hideCover checks for exactly this value.
        getCoverEffectLayout().setVisibility(View.INVISIBLE);
    }


    public void seekToPreview(float seekTimeUs, TuSDKMoviePlayer.OnSeekToPreviewListener listen) {
        if (mPlayer == null) {
            return;
        }
        // The time is truncated to int before seeking; with no player the call does nothing.
        mPlayer.seekToPreview((int)seekTimeUs, listen);


    }

    public void playerStateChanged(TuSDKMoviePlayer.PlayerState playerState)
    {
        if (mPlayer == null) {
            return;
        }
        // Once the player is ready, it jumps to the saved cover position so the first frame shown
        // matches it.
        if (playerState == TuSDKMoviePlayer.PlayerState.INITIALIZED) {
            seekTo(mSelectedProgress);
        }
    }

    /**
     * 调整窗口大小
     *
     * @param videoWidth
     * @param videoHeight
     */
    private void scaleVideoViews(int videoWidth, int videoHeight)
    {
        if (this.getSurfaceView() == null)
            return;

        // Fits the video inside the display while keeping its aspect by scaling with the smaller
        // of the two ratios. Example: a 1080x1920 screen and a 1280x720 video give wRatio 0.84375
        // and hRatio about 2.67, so the else branch yields 1080x607.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // 屏幕与视频的宽高比例
        double wRatio = 1.0d * width / videoWidth;
        double hRatio = 1.0d * height / videoHeight;

        if (wRatio > hRatio)
        {
            videoWidth = (int) (videoWidth * hRatio);
            videoHeight = (int) (videoHeight * hRatio);
        }
        else
        {
            videoWidth = (int) (videoWidth * wRatio);
            videoHeight = (int) (videoHeight * wRatio);
        }

        updateSurfaceViewLayout(videoWidth, videoHeight);
    }

    /**
     * 调整surfaceview的大小
     *
     * @param width
     * @param height
     */
    public void updateSurfaceViewLayout(int width, int height)
    {
        if (this.getSurfaceView() == null)
            return;

        // Reuses the existing params, which assumes the SurfaceView sits in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getSurfaceView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        this.getSurfaceView().setLayoutParams(layoutParams);
    }

    @Override
   public void onMovieEditComplete(TuSDKVideoResult result) {
       super.onMovieEditComplete(result);
       // After the parent's handling, the export path is recorded. A cover frame is then taken
       // from the source video at mSelectedProgress within the cut range.
       String resultPath = mMovieEditor.getMovieOutputPath().getAbsolutePath();
       VideoUtils.saveEditVideoPath(resultPath);
       TuSDKVideoImageExtractor imageExtractor = TuSDKVideoImageExtractor.createExtractor();
       imageExtractor.setOutputImageSize(new TuSdkSize(mMovieEditor.getVideoInfo().width ,mMovieEditor.getVideoInfo().height))
               .setVideoDataSource(TuSDKMediaDataSource.create(mVideoPath));
       float duration =  mCutEnd - mCutStart ;
       // Example: cut 1000–5000 and progress 0.5 give (4000*0.5+1000)*1000 = 3,000,000.
       long frameTime = (long) ((duration * mSelectedProgress + mCutStart) * 1000);
       Bitmap bitmap = imageExtractor.getFrameAtTime(frameTime, 100);
       // Written under a cover folder on external storage, named by the current time in
       // milliseconds.
       String thumbPath = saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cover/" + System.currentTimeMillis() + ".jpg", bitmap);
       ARouter.getInstance().build("/video/TTVideoPostActivity")
               .withString("video_path", resultPath)
               .withString("thumb_path", thumbPath)
               .navigation();
   }


    /**
     * Creates missing parent folders and replaces any existing file, then writes a quality-90
     * JPEG. Exceptions are swallowed and the path is returned whether or not the write succeeded.
     */
    public String saveBitmap(String path, Bitmap bitmap) {
        File image = new File(path);
        if (null != image.getParentFile() && !image.getParentFile().exists()) image.getParentFile().mkdirs();
        if (image.exists()) image.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            fos.flush();
        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return image.getAbsolutePath();
    }
    @Override
    public void onBackPressed() {
        // While a function panel or cover mode is open, back closes it; otherwise it asks before
        // discarding the edit.
        if (isEditing) {
            hideAllFuntion();
        } else {
            showGiveUpDialog();
        }
    }

    @Override
    protected void onPause() {
        // The give-up dialog is dismissed when the activity is finishing so its window does not
        // outlive the activity.
        super.onPause();
        //页面结束时关闭放弃编辑对话框
        if (isFinishing())
            if (giveUpDialog != null)
                giveUpDialog.dismiss();
    }

    /**
     * 放弃编辑
     */
    private void showGiveUpDialog() {
        // Defaults to FROM_CUT when the extra is missing.
        if (getIntent() != null) from = getIntent().getIntExtra("from", FROM_CUT);

        int content = from == FROM_CUT ? R.string.give_up_edit_video_frome_cut : R.string.give_up_edit_video_frome_record;
        // The dialog is built once, so its text comes from the first call; the listener is
        // replaced on every call.
        if (giveUpDialog == null)
            giveUpDialog = new CustomDialog(this, content, R.string.give_up);
        giveUpDialog.setDialogListener(new BaseDialog.ActionListener() {
            @Override
            public void onOk(String s) {
                // Confirming deletes the exported file, and also the recording when coming from
                // the recorder, then returns to recording.
                VideoUtils.deleteVideoFile(mMovieEditor.getMovieOutputPath().getAbsolutePath());
                //放弃了已经拍摄的录像 录像也一并删除
                if (from == FROM_RECORD) {
                    VideoUtils.deleteRecordFile();
                }
                giveUpDialog.dismiss();
                backToRecord();
            }

            @Override
            public void onCancle() {

            }
        });
        giveUpDialog.show();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

}
