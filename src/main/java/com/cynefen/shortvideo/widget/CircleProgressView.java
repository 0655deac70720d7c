package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring-shaped progress indicator drawn inside the largest square that fits the view. The ring,
 * the percentage text and both hints all scale from that side length.
 */
public class CircleProgressView extends View {

    private static final String TAG = "CircleProgressBar";

    private final Context context;
    private final Paint paint;		        // The paint (e.g. style, color) used for drawing
    private final RectF arcBounds;			// The bounds of the arcs that draw the circle

    private int maxProgress = 100;		    // Progress range
    private int progress = 30;				// Current progress
    private final int strokeWidth = 8;      // Stroke width of the circle
    private final int secondaryStrokeWidth = 2;           // Stroke width of the texts

    private String hint1;            // Hint text above the progress value
    private String hint2;            // Hint text below the progress value

    /**
     * Creates a new progress bar.
     * @param context The application's environment.
     * @param attrs The XML attributes.
     */
    public CircleProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Create the arc bounds and a paint object
        arcBounds = new RectF();
        // One Paint is reused for every draw in onDraw, so each draw step must set every property
        // it relies on before drawing.
        paint = new Paint();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Width should equal to Height, find the min value to steup the circle
        int minValue = Math.min(getWidth(), getHeight());

        // Antialiasing for graphics / text
        paint.setAntiAlias(true);

        // Init the Paint
        paint.setColor(Color.parseColor("#000000"));		// Set the color

        canvas.drawColor(0);

        // Draws the background circle
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on its path, so the bounds are inset by half the stroke to keep the
        // ring inside the square. A 200 px square with stroke 8 gives bounds from 4 to 196.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = minValue - strokeWidth / 2;
        arcBounds.bottom = minValue - strokeWidth / 2;
        // A start angle of -90 is twelve o'clock, and both arcs sweep clockwise from there.
        canvas.drawArc(arcBounds, -90, 360, false, paint);


        // Draws a circle (progress)
        paint.setColor(Color.parseColor("#f09a37"));
        // Progress is cast to float before dividing, because integer division would give 0 for any
        // value below the maximum. Progress 30 of 100 gives a sweep of 108 degrees.
        float angle = (float) progress / maxProgress * 360f;
        canvas.drawArc(arcBounds, -90, angle, false, paint);

        // Draws the value to the center
        String paintProgress = progress + "%";
        paint.setStrokeWidth(secondaryStrokeWidth);
        // The value text is a quarter of the side and the hints are an eighth, so a 200 px square
        // gives sizes 50 and 25.
        paint.setTextSize(minValue / 4);
        paint.setColor(Color.parseColor("#ffffffff"));		// Set the color
        int textWidth = (int) paint.measureText(paintProgress, 0, paintProgress.length());
        paint.setStyle(Paint.Style.FILL);
        // The x position centres the measured text, and the baseline sits half a text size below
        // the middle. A 200 px square gives a baseline of 100 + 25 = 125.
        canvas.drawText(paintProgress, minValue / 2 - textWidth / 2, minValue / 2 + minValue / 4 / 2, paint);

        // TextUtils.isEmpty covers both null and "", so an unset hint is not drawn.
        if (!TextUtils.isEmpty(hint1)){
            paint.setStrokeWidth(secondaryStrokeWidth);
            paint.setTextSize(minValue / 8);
            paint.setColor(Color.rgb(0x99, 0x99, 0x99));		// Set the color
            int textWidth1 = (int) paint.measureText(hint1, 0, hint1.length());
            paint.setStyle(Paint.Style.FILL);
            // The hint1 baseline is at a quarter of the height plus half its text size: 50 + 12 =
            // 62 for 200 px.
            canvas.drawText(hint1, minValue / 2 - textWidth1 / 2, minValue / 4 + minValue / 8 / 2, paint);
        }

        // hint2 sets no colour, so it keeps the colour left by the previous draw: grey when hint1
        // was drawn, white otherwise. Its baseline is 150 + 12 = 162 for 200 px.
        if (!TextUtils.isEmpty(hint2)) {
            paint.setStrokeWidth(secondaryStrokeWidth);
            paint.setTextSize(minValue / 8);
            int textWidth2 = (int) paint.measureText(hint2, 0, hint2.length());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(hint2, minValue / 2 - textWidth2 / 2, minValue * 3 / 4 + minValue / 8 / 2, paint);
        }

    }

    /**
     * Returns the maximum progress bar value.
     * @return The maximum progress bar value
     */
    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Sets the maximum progress bar value.
     * @param newMax The new maximum progress bar value.
     */
    public void setMaxProgress(final int newMax) {
        // Update the max value
        maxProgress = newMax;
    }

    /**
     * Sets the new progress value and redraws the view.
     * @param newProgress The new progress value.
     */
    public void setProgress(final int newProgress) {
        // Update the progress
        progress = newProgress;
        // invalidate() must be called on the UI thread.
        invalidate();
    }

    /**
     * @param newProgress The new progress value.
     */
    public void setProgressNotInUiThread(final int newProgress) {
        // Update the progress
        progress = newProgress;
        // postInvalidate() schedules the redraw from any thread.
        postInvalidate();
    }

    public String getmTxtHint1() {
        return hint1;
    }

    public void setmTxtHint1(String hint1) {
        this.hint1 = hint1;
    }

    public String getmTxtHint2() {
        return hint2;
    }

    public void setmTxtHint2(String hint2) {
        this.hint2 = hint2;
    }
}
