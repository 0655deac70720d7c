// Stand-in for obfuscated nineoldandroids ObjectAnimator (com.c.a.l): hands on to android.animation.ObjectAnimator.
// a(target, property, values...) builds a float animator; a() starts it.
package com.c.a;

import android.animation.ObjectAnimator;

public class l {
    private final ObjectAnimator animator;

    private l(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static l a(Object target, String propertyName, float... values) {
        return new l(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public void a() {
        animator.start();
    }
}
