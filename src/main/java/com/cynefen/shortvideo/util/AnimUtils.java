/*
 * Builds two View animations: a one-shot shake-and-pulse that starts itself, and a height animator
 * that the caller must configure and start.
 */
package com.cynefen.shortvideo.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimUtils {

    public static void playShakeAnimation(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The three animators run in parallel for 500 ms with evenly spaced keyframes. Rotation
        // therefore hits 20 degrees at about 167 ms and -30 at about 333 ms, while scale peaks at
        // 1.5 at 250 ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "rotation", 0, 20, -30, 0),
                ObjectAnimator.ofFloat(v, "scaleX", 1, 1.5f, 1),
                ObjectAnimator.ofFloat(v, "scaleY", 1, 1.5f, 1));
        animatorSet.setDuration(500).start();
    }

    public static ValueAnimator animateHeight(final View view, int startHeight, int endHeight) {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.addUpdateListener(
                valueAnimator1 -> {
                            int value = (Integer) valueAnimator1.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.height = value;
                            view.setLayoutParams(layoutParams);
                        }
        );
        // Returned unstarted and with the default duration, so callers set the duration and call
        // start.
        return valueAnimator;
    }
}
