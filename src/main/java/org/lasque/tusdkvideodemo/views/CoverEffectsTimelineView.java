/*
 * Specialises the generic cover timeline to particle-effect models, each of which supplies its own
 * span color for the color layer.
 */
package org.lasque.tusdkvideodemo.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.video.editor.TuSDKMediaParticleEffectData;

public class CoverEffectsTimelineView extends CoverTimelineView<CoverEffectsTimelineView.CoverEffectModel> {

    public static class CoverEffectModel extends TuSDKMediaParticleEffectData implements EffectsTimelineView.EffectModelInterface
    {
        private int mColor;

        public CoverEffectModel(String code) { super(code); }

        /**
         * Looks up the color resource named after the particle code and caches it; the lookup runs
         * again whenever the stored value is not positive.
         */
        @Override public int getLabelColor()
        {
            if (mColor > 0) return mColor;

            mColor = TuSdkContext.getColor(TuSdkContext.getColorResId("lsq_margic_effect_color_"+ getParticleCode()));

            return mColor;
        }
    }

    public CoverEffectsTimelineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
