/*
 * Reserves a gap above each row that starts a section, then draws the formatted time into that gap
 * for the rows on screen. The same test decides both the space and the drawing, so headers never
 * overlap row content.
 */
package com.cynefen.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.cynefen.im.helper.TimeUtil;

/**
 * Puts a centred time line above each chat row that starts a section: the first row, and every row
 * whose section id (a timestamp in seconds) differs from the row above. Id 0 never starts one.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gives the section id for an adapter position. The value 0 marks a row that has no time.
     */
    public interface SectionCallback {
        long getSectionId(int pos);
    }

    private final Context context;
    private final SectionCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headerHeight;

    public SectionDecoration(Context context, SectionCallback callback) {
        this.context = context;
        this.callback = callback;
        paint.setColor(0xff999999);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        // The 30dp header height is converted to pixels once. Both the row offset and the text
        // baseline are based on it.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
    }

    private boolean startsSection(int pos) {
        // A view that is being removed has no adapter position, so it gets no header.
        if (pos == RecyclerView.NO_POSITION) {
            return false;
        }
        long id = callback.getSectionId(pos);
        // For example, with ids 0, 100, 100, 200, only positions 3 and 4 start sections. Position
        // 1 has id 0, so it does not start one even though it is first.
        return id != 0 && (pos == 0 || id != callback.getSectionId(pos - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (startsSection(parent.getChildAdapterPosition(view))) {
            // Moving the row down by the header height leaves the empty band that onDraw draws
            // into.
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float centerX = parent.getWidth() / 2f;
        // Only the attached children are visited, so headers are drawn just for rows that are on
        // screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (startsSection(pos)) {
                String text = TimeUtil.formatRelativeTime(context, callback.getSectionId(pos));
                // Text size stands in for the text height. With a 30px header and 12px text, the
                // baseline sits 9px above the row's top, which centres the text in the gap.
                float baseline = child.getTop() - (headerHeight - paint.getTextSize()) / 2f;
                c.drawText(text, centerX, baseline, paint);
            }
        }
    }
}
