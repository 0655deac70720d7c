package org.lasque.tusdkvideodemo.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;

/**
 * 特效时间轴: the video's thumbnails with a draggable cursor and the effect spans placed on them,
 * drawn by CoverTimelineView. It declares the effect model and delegate interfaces the timelines
 * share.
 */
public class EffectsTimelineView<T extends TuSDKMediaEffectData & EffectsTimelineView.EffectModelInterface> extends CoverTimelineView<T>
{
    public EffectsTimelineView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** An effect drawn on the timeline as a span of its label colour. */
    public interface EffectModelInterface
    {
        int getLabelColor();
    }

    public interface EffectsTimelineViewDelegate
    {
        /** The cursor was let go at progress (0 ~ 1). */
        void onProgressChaned(float progress);

        /** The user put a finger on the cursor. */
        void onProgressCursorWillChaned();

        /** The cursor is being dragged to progress (0 ~ 1). */
        void onCursorChanged(float progress);

        /** An effect span was added or removed; count is the number left. */
        void onEffectNumChanged(int count);
    }
}
