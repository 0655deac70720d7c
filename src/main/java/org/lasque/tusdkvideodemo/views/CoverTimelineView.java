/*
 * Draws a horizontal video timeline as four stacked full-size layers, added in paint order: a
 * translucent background, a row of thumbnails, a colored span per effect model, and a draggable
 * cursor on top. The edit methods and the color layer share one list of effect models, and the
 * color layer maps each model's start and end times onto the width using mDuration. The cursor
 * layer takes every touch, clamps the drag inside the view and reports progress to the delegate.
 * Turning editing off blocks adding effects and extending the last one.
 */
package org.lasque.tusdkvideodemo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;

public class CoverTimelineView<T extends TuSDKMediaEffectData & EffectsTimelineView.EffectModelInterface> extends FrameLayout
{
    /**
     * When false, addEffectMode and updateLastEffectModelEndTime return at once; removing and
     * clearing effects are not affected.
     */
    protected boolean mEditable = true;
    /**
     * Total length, in the same units as the effect time ranges; a value of 0 hides every color
     * span.
     */
    protected float  mDuration = 10.0f;
    /**
     * Kept in insertion order; the last element is the one that removeLastEffectMode and
     * updateLastEffectModelEndTime act on.
     */
    private ArrayList<T> mEffectModeList = new ArrayList<>(5);
    private CoverTimelineView<T>.BackgroundBar mBackground;
    private CoverTimelineView<T>.CoverBar mCoverBar;
    private CoverTimelineView<T>.ColorBar mColorBar;
    private CoverTimelineView<T>.CursorBar mCursorBar;
    private EffectsTimelineView.EffectsTimelineViewDelegate mDelegate;

    public CoverTimelineView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        // Each layer fills the parent, so later children paint over earlier ones, and the cursor
        // layer, added last and consuming every touch, receives all input.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mBackground = new BackgroundBar(context);
        mBackground.setLayoutParams(params);
        addView(mBackground);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mCoverBar = new CoverBar(context);
        mCoverBar.setLayoutParams(params);
        addView(mCoverBar);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mColorBar = new ColorBar(context);
        mColorBar.setLayoutParams(params);
        addView(mColorBar);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mCursorBar = new CursorBar(context);
        mCursorBar.setLayoutParams(params);
        addView(mCursorBar);
    }

    public void drawVideoThumbList(List<Bitmap> thumbList){
        mCoverBar.drawThumbList(thumbList);
    }

    public void drawVideoThumb(Bitmap thumb){
        mCoverBar.drawVideoThumb(thumb);
    }

    public void clearVideoThumbList(){
        mCoverBar.clearVideoThumbList();
    }

    public void setDelegate(EffectsTimelineView.EffectsTimelineViewDelegate delegate)
    {
        mDelegate = delegate;
    }

    public void setEditable(boolean editable)
    {
        mEditable = editable;
    }

    public void setProgress(float progress){
        mCursorBar.setProgress(progress);
    }

    public void postColorBarInvalidate(){ mColorBar.postInvalidate();}

    public void clearSceneEffect()
    {
        mEffectModeList.clear();
        postColorBarInvalidate();
    }

    /**
     * Returns null when the list is empty.
     */
    public T lastEffectMode() {
        return mEffectModeList.size() == 0 ? null : (T) mEffectModeList.get(mEffectModeList.size() - 1);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter what the color
     * layer draws.
     */
    public List<T> getAllMediaEffectData()
    {
        return mEffectModeList;
    }

    /**
     * The delegate gets the new count before the color layer is redrawn.
     */
    public void addEffectMode(T effectMode){
        if(!mEditable) return;
        mEffectModeList.add(effectMode);
        if (mDelegate != null)
            mDelegate.onEffectNumChanged(mEffectModeList.size());

        postColorBarInvalidate();
    }

    public void removeLastEffectMode() {
        if(mEffectModeList.size() == 0){
            return;
        }
        // Removal is by object; the empty check above ensures lastEffectMode is not null here.
        mEffectModeList.remove(lastEffectMode());
        if (mDelegate != null)
            mDelegate.onEffectNumChanged(mEffectModeList.size());

        postColorBarInvalidate();
    }

    /**
     * Only extends a span: an end time earlier than the current one is ignored, so an end of 4.0
     * stays when 3.5 arrives.
     */
    public void updateLastEffectModelEndTime(float endTime) {
        if(!mEditable) return;

        T effectMode = lastEffectMode();
        if (effectMode == null) return;

        if(endTime < effectMode.getAtTimeRange().getEndTime())
            return;

        effectMode.getAtTimeRange().setEndTime(endTime);
        postColorBarInvalidate();
    }

    public void setDuration(float duration)
    {
        mDuration = duration;
        mColorBar.postInvalidate();
    }

    private class BackgroundBar extends View
    {
        Paint mPaint = new Paint();
        public BackgroundBar(Context context) {
            super(context);
        }

        @Override public void draw(Canvas canvas)
        {
            super.draw(canvas);
            mPaint.setColor(TuSdkContext.getColor("lsq_alpha_white_99"));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
    }

    private class CoverBar extends View
    {
        private List<Bitmap> mVideoThumbList;

        public CoverBar(Context context) {
            super(context);
        }

        /**
         * Copies the list, so later changes to the caller's list do not alter what is drawn.
         */
        public void drawThumbList(List<Bitmap> thumbList) {
            mVideoThumbList = new ArrayList<>(thumbList);
            invalidate();
        }

        public void drawVideoThumb(Bitmap thumb){
            if (mVideoThumbList == null) {
                mVideoThumbList = new ArrayList<>(5);
            }
            mVideoThumbList.add(thumb);

            invalidate();
        }

        /**
         * Recycles every bitmap before dropping the list, so those bitmaps must not be drawn or
         * reused afterwards.
         */
        public void clearVideoThumbList(){
            if(mVideoThumbList != null){
                for(Bitmap thumb : mVideoThumbList){
                    BitmapHelper.recycled(thumb);
                }
                mVideoThumbList.clear();
                mVideoThumbList = null;
            }
        }

        @Override public void draw(Canvas canvas) {
            super.draw(canvas);

            // Nothing is drawn before the first thumbnail arrives or after a clear.
            if (mVideoThumbList == null) return;

            int totalNum = mVideoThumbList.size();
            for(int i = 0; i<totalNum; i++){
                Bitmap videoThumb = mVideoThumbList.get(i);
                if (videoThumb == null) continue;

                // The rect is the destination: thumbnail i sits at x equal to i times its own
                // width, at its natural size, so with 120px thumbs the third starts at 240px; the
                // loop stops once a thumb would start past the right edge.
                Rect srcImgRect = new Rect();
                srcImgRect.left = videoThumb.getWidth()*i;
                if(srcImgRect.left>getWidth()) break;
                srcImgRect.right = srcImgRect.left + videoThumb.getWidth();
                srcImgRect.top = 0;
                srcImgRect.bottom = srcImgRect.top + videoThumb.getHeight();
                canvas.drawBitmap(videoThumb, null, srcImgRect, null);
            }
        }
    }

    private class ColorBar extends View {

        Paint mPaint = new Paint();

        public ColorBar(Context context) {
            super(context);
        }

        @Override public void draw(Canvas canvas) {
            super.draw(canvas);

            // Skipping the draw keeps the time-to-pixel mapping from dividing by zero.
            if (mDuration == 0) return;

            for (int index = 0; index < mEffectModeList.size(); index++) {
                TuSDKMediaEffectData effectMode = mEffectModeList.get(index);
                // Times map linearly to pixels: with duration 10, width 500 and a range of 2 to 5,
                // the span covers x 100 to 250.
                float left = (effectMode.getAtTimeRange().getStartTime() / mDuration) * getWidth();
                float right = (effectMode.getAtTimeRange().getEndTime() / mDuration) * getWidth();
                mPaint.setColor(((EffectsTimelineView.EffectModelInterface)effectMode).getLabelColor());
                canvas.drawRect(left, 0, right, getHeight(), mPaint);
            }
        }
    }

    private class CursorBar extends View{

        private Paint mPaint = new Paint();
        private float mBarWidth = TuSdkContext.dip2px(40);
        private int mBarColor = Color.parseColor("#ffffff");
        private float mProgress = 0f;
        public CursorBar(Context context) {
            super(context);
            mPaint.setColor(mBarColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(TuSdkContext.dip2px(1));
        }

        public void setProgress(float progress){
            mProgress = progress;
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // The cursor's left edge sits at progress times width, and the outline extends
            // mBarWidth to the right.
            float left = mProgress * getWidth();
            float right = left + mBarWidth;
            canvas.drawRect(new RectF(left, 0, right, getHeight()), mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()){
                // Tells the delegate a drag is about to begin, before any progress changes.
                case MotionEvent.ACTION_DOWN:
                    if (mDelegate != null) mDelegate.onProgressCursorWillChaned();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Clamps so the whole cursor stays inside the view: with width 600 and a 120px
                    // bar, x 550 becomes 480, giving progress 0.8, so progress never reaches 1.
                    float showX = event.getX();
                    if(showX < 0) showX = 0;
                    if (showX + mBarWidth > getWidth()) showX = getWidth() - mBarWidth;
                    float progress = showX / (float) getWidth();
                    setProgress(progress);
                    if(mDelegate != null) mDelegate.onCursorChanged(progress);
                    break;
                case MotionEvent.ACTION_UP:
                    // Reports the progress set by the last move, not the lift position; a tap
                    // without movement reports the previous value.
                    if(mDelegate != null) mDelegate.onProgressChaned(mProgress);
                    break;
                default:break;
            }
            // Every touch is consumed, so claiming the down event means the following move and up
            // events are delivered here.
            return true;
        }
    }
}
