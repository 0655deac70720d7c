package com.plattysoft.leonids;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for Leonids' ParticleSystem, with its obfuscated setter names: emits copies of a drawable
 * from a point of the parent view, each flying off in a random direction, scaled and turned at random,
 * fading out at the end of its life. It draws on a view it adds to the parent while it runs.
 */
public class ParticleSystem {
    /**
     * Ticks about every 16 ms, while Leonids' own timer ticks about every 33 ms.
     */
    private static final long FRAME_MS = 16;

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final float density;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeed;
    private float maxSpeed;
    private int minRotation;
    private int maxRotation;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private ParticleView view;
    private long lastTick;
    private final Runnable ticker = this::tick;
    private boolean emitting;
    private int emitX;
    private int emitY;
    private int particlesPerSecond;
    private float due;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        this.density = parent.getResources().getDisplayMetrics().density;
    }

    /** setScaleRange. */
    public ParticleSystem b(float min, float max) {
        minScale = min;
        maxScale = max;
        return this;
    }

    /** setSpeedRange, in dp per millisecond, in any direction. */
    public ParticleSystem a(float min, float max) {
        minSpeed = min;
        maxSpeed = max;
        return this;
    }

    /** setInitialRotationRange, in degrees. */
    public ParticleSystem c(int min, int max) {
        minRotation = min;
        maxRotation = max;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /** Emits from (x, y) of the parent until stopped. */
    public void emit(int x, int y, int particlesPerSecond) {
        emitX = x;
        emitY = y;
        this.particlesPerSecond = particlesPerSecond;
        emitting = true;
        if (view == null) {
            view = new ParticleView(parent.getContext());
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            lastTick = SystemClock.uptimeMillis();
            view.postDelayed(ticker, FRAME_MS);
        }
    }

    /** stopEmitting: the particles in the air live on. */
    public void a() {
        emitting = false;
    }

    /** cancel: removes every particle at once. */
    public void b() {
        emitting = false;
        particles.clear();
        finish();
    }

    private void tick() {
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long deltaTime = now - lastTick;
        lastTick = now;
        if (emitting) {
            due += particlesPerSecond * deltaTime / 1000f;
            while (due >= 1 && particles.size() < maxParticles) {
                particles.add(new Particle());
                due--;
            }
            due = Math.min(due, 1);
        }
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            particle.age += deltaTime;
            if (particle.age >= timeToLive) {
                it.remove();
            }
        }
        if (!emitting && particles.isEmpty()) {
            finish();
        } else {
            view.invalidate();
            view.postDelayed(ticker, FRAME_MS);
        }
    }

    private void finish() {
        if (view != null) {
            view.removeCallbacks(ticker);
            parent.removeView(view);
            view = null;
        }
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Particle {
        final float scale = between(minScale, maxScale);
        final float rotation = between(minRotation, maxRotation);
        final float speedX;
        final float speedY;
        long age;

        Particle() {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = between(minSpeed, maxSpeed) * density;
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
        }
    }

    private class ParticleView extends View {
        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int halfWidth = drawable.getIntrinsicWidth() / 2;
            int halfHeight = drawable.getIntrinsicHeight() / 2;
            for (Particle particle : particles) {
                int alpha = 255;
                long fadeStart = timeToLive - fadeOutDuration;
                if (fadeOutDuration > 0 && particle.age > fadeStart) {
                    float t = (particle.age - fadeStart) / (float) fadeOutDuration;
                    alpha = (int) (255 * (1 - fadeOutInterpolator.getInterpolation(Math.min(1f, t))));
                }
                canvas.save();
                canvas.translate(emitX + particle.speedX * particle.age, emitY + particle.speedY * particle.age);
                canvas.rotate(particle.rotation);
                canvas.scale(particle.scale, particle.scale);
                drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                drawable.setAlpha(Math.max(0, alpha));
                drawable.draw(canvas);
                canvas.restore();
            }
            drawable.setAlpha(255);
        }
    }
}
