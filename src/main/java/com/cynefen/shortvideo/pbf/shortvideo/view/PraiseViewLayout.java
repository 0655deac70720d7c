/*
 * Touch overlay that plays a like animation where the user double-taps a video. Every touch goes
 * to a GestureDetector. A confirmed single tap is only forwarded to the PraiseTapListener. A
 * double tap first adds a randomly tilted image at the tap point and starts a heart particle burst
 * there, then notifies the listener. The image pops from 1.2x to normal size, then grows, fades
 * and rises, and is removed from the layout when that ends.
 */
package com.cynefen.shortvideo.pbf.shortvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynefen.shortvideo.R;
import com.cynefen.utils.DisplayUtils;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

/**
 * 说明：给视频添加点赞功能，以覆盖布局的方式实现点赞动画
 */

public final class PraiseViewLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * Both drawables are loaded once in initView and shared by the image view created for every
     * double tap.
     */
    private Drawable doubleClickDrawable;//双击时添加的图片
    private Drawable heartDrawable;//漂浮时的心形图
    /**
     * May be null; both tap callbacks check it before calling.
     */
    private PraiseTapListener tapListener;//点击监听回调
    /**
     * Field initializers run before each constructor body calls initView, so initView can attach
     * the double-tap listener to this detector.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
    });

    public PraiseViewLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public PraiseViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PraiseViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTapListener(PraiseTapListener tapListener) {
        this.tapListener = tapListener;
    }

    private void initView() {
        doubleClickDrawable = getResources().getDrawable(R.drawable.ic_short_video_double_click);
        heartDrawable = getResources().getDrawable(R.drawable.ic_short_video_heart);
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap(e);
                }
                // The return value has no effect, because onTouch ignores the detector's result.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The animation starts before the listener is told, and it runs whether or not a
                // listener is set.
                showPraiseAt(e.getX(), e.getY());
                if (tapListener != null) {
                    tapListener.onDoubleTap(e);
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        // Lets the enlarged, rising image draw beyond its own bounds instead of being clipped.
        setClipChildren(false);
        setOnTouchListener(this);
    }

    /**
     * 在指定位置进行点赞动画操作
     */
    private void showPraiseAt(float x, float y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the image horizontally on the tap: with x = 540 and a 200 px wide drawable,
        // leftMargin is 540 - 100 = 440.
        params.leftMargin = (int) (x - doubleClickDrawable.getIntrinsicWidth() / 2);//距离左边宽度
        //距离右边宽度
        params.rightMargin = (int) (DisplayUtils.getScreenWidth() - (doubleClickDrawable.getIntrinsicWidth() / 2 + x));
        int topY = (int) y;
        // Centers the image vertically the same way; topY is also the point the particles are
        // emitted from.
        params.topMargin = topY - doubleClickDrawable.getIntrinsicHeight() / 2;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.MATRIX);//让图片可以通过矩阵旋转

        // postRotate without a pivot turns the image about its top-left corner, and MATRIX scale
        // type is what makes the image view apply it.
        Matrix matrix = new Matrix();
        matrix.postRotate(getRandomRotate());
        imageView.setImageMatrix(matrix);
        imageView.setImageDrawable(doubleClickDrawable);
        imageView.setLayoutParams(params);
        addView(imageView);
        //使用leonids库的粒子效果
        final ParticleSystem particleSystem = new ParticleSystem(this, 100, heartDrawable, 400);
        particleSystem.b(0.8f, 1.2f)
                .a(0.15f, 0.15f)
                .c(90, 180)
                .setFadeOut(200, new AccelerateInterpolator())//淡出动画
                .emit((int) x, topY, 20);//在点击位置发射粒子
        // The scale runs for 200 ms and the fade starts from its end listener, so the whole effect
        // lasts about one second before the image is removed.
        final AnimatorSet scaleSet = createScaleAnimator(imageView);
        final AnimatorSet fadeSet = createFadeAnimator(imageView);
        scaleSet.start();
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@org.jetbrains.annotations.Nullable Animator animation) {
                super.onAnimationEnd(animation);
                fadeSet.start();
            }
        });
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@org.jetbrains.annotations.Nullable Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the image here keeps the layout from piling up one ImageView per double
                // tap.
                removeView(imageView);
                particleSystem.a();
                particleSystem.b();
            }
        });
    }

    /**
     * 图片的缩放属性
     */
    private AnimatorSet createScaleAnimator(ImageView target) {
        // Starts slightly enlarged, so the image appears to pop into place.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.2f, 1.0f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setDuration(200);
        return scaleSet;
    }

    /**
     * 图片的大小缩放，透明度以及竖向移动动画
     */
    private AnimatorSet createFadeAnimator(ImageView target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.6f);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.3f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.3f);
        // Over 800 ms, the image rises 120 px while growing to 1.3x and dimming to 60% alpha.
        ObjectAnimator translationUpY = ObjectAnimator.ofFloat(target, "translationY", 0.0f, -120.0f);
        AnimatorSet fadeMoveSet = new AnimatorSet();
        fadeMoveSet.playTogether(alpha, scaleUpX, scaleUpY, translationUpY);
        fadeMoveSet.setDuration(800);
        return fadeMoveSet;
    }

    /**
     * 图片角度随机
     */
    private float getRandomRotate() {
        // nextInt(20) yields 0 to 19, so the tilt is -10 to 9 degrees.
        return new Random().nextInt(20) - 10;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, including ACTION_DOWN, which the detector needs in
        // order to see the rest of each gesture. As a result, views underneath receive no touches.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * onSingleTap fires only after the double-tap timeout rules out a second tap; onDoubleTap
     * fires after the praise animation has started.
     */
    public interface PraiseTapListener {
        void onSingleTap(MotionEvent e);

        void onDoubleTap(MotionEvent e);
    }
}
