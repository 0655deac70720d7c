/*
 * Pull-down refresh header that stacks a WaterDropView under arrowImage, which shows a colored
 * progress drawable, and paints a rotating indicator and a result message over them. Drag
 * callbacks reshape the drop and set the spinner's tension, the state callback records state and
 * shows or hides the drop, the start callback animates the drop and begins a rotation loop, and
 * the finish callback picks the message that dispatchDraw paints.
 */
package widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.scwang.smartrefresh.header.waterdrop.WaterDropView;
import com.scwang.smartrefresh.layout.a.RefreshLayout;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.b.RefreshState;
import com.scwang.smartrefresh.layout.b.SpinnerStyle;

/**
 * 下拉刷新提示
 */
public class MyWaterDropHeader extends ViewGroup implements i_2 {

    private WaterDropView waterDropView;
    private ImageView arrowImage;
    /**
     * Never added as a child; dispatchDraw paints it, centering by its bounds.
     */
    private com.scwang.smartrefresh.layout.internal.a_2 indicatorDrawable;
    /**
     * Shown through arrowImage; the drag callback sets it from the computed tension.
     */
    private com.scwang.smartrefresh.header.a.c_2 progressDrawable;

    private Paint paint;
    private com.scwang.smartrefresh.layout.e.c_2 dimens;
    /**
     * Latest state from the state callback, read by dispatchDraw and the rotation loop; null
     * before the first call, which matches no draw branch.
     */
    private RefreshState state;

    private static final float triggerRatio = 0.8f;

    private final int indicatorCount = 2;


    private final String successText ="تم التحديث بنجاح";
    private final  String failText ="لايوجد شبكة ,فشل التحديث";
    /**
     * Drawn only at RefreshFinish; starts as the success text and is replaced by the finish
     * callback.
     */
    private  String statusText ="تم التحديث بنجاح";
    private int rotation=0;//指示器旋转角度

    public MyWaterDropHeader(Context context) {
        this(context, null);
    }

    public MyWaterDropHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWaterDropHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyWaterDropHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        /**
         * 水滴
         */
        dimens = new com.scwang.smartrefresh.layout.e.c_2();
        waterDropView = new WaterDropView(context);
        addView(waterDropView,-1,-1);
        waterDropView.a(0);
        waterDropView.setIndicatorColor(Color.parseColor("#b2b2b2"));
        /**
         * 状态指示展示
         */
        indicatorDrawable = new com.scwang.smartrefresh.layout.internal.a_2();
        // Only bounds are set here; dispatchDraw reads their width to center the indicator
        // horizontally.
        indicatorDrawable.setBounds(0,0,dimens.b(20f),dimens.b(20f));

        arrowImage = new ImageView(context);
        progressDrawable = new com.scwang.smartrefresh.header.a.c_2(context,arrowImage);
        progressDrawable.b(Color.WHITE);
        progressDrawable.setAlpha(0xFF);
        progressDrawable.a(Color.WHITE, 0xFF0099CC, 0xFFFF4444, 0xFF669900,0xFFAA66CC,0xFFFF8800);
        arrowImage.setImageDrawable(progressDrawable);
        addView(arrowImage,dimens.b(30f),dimens.b(30f));

        paint = new Paint();
        paint.setTextSize(dimens.b(13f));
        paint.setColor(Color.parseColor("#333333"));
        paint.setAntiAlias(true);

    }


    /**
     * 布局大小发生变化时重新测量
     * @param widthMeasureSpec 宽
     * @param heightMeasureSpec 高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams lpDrawable = arrowImage.getLayoutParams();
        // The arrow always takes exactly the size given to addView in initViews, whatever the
        // parent offers.
        arrowImage.measure(
                MeasureSpec.makeMeasureSpec( lpDrawable.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec( lpDrawable.height, MeasureSpec.EXACTLY)
        );

        waterDropView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), heightMeasureSpec);
        int width = Math.max(arrowImage.getMeasuredWidth(), waterDropView.getMeasuredWidth());
        int height = Math.max(arrowImage.getMeasuredHeight(), waterDropView.getMeasuredHeight());

        // The header wants the larger child size in each direction, then resolveSize fits it to
        // the parent's specs.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();

        int waterDropWidth=waterDropView.getMeasuredWidth();
        int waterDropHeight=waterDropView.getMeasuredHeight();


        int arrowWidth =arrowImage.getMeasuredWidth();
        int arrowHeight =arrowImage.getMeasuredHeight();

        //水滴的位置
        int waterDropLeft=width/2-waterDropWidth/2;
        // The drop is centered horizontally and pinned to the top; a drop as wide as the header
        // starts at left 0.
        waterDropView.layout(waterDropLeft, 0, waterDropLeft+waterDropWidth, 0+waterDropHeight);

        //箭头的位置
        int arrowLeft=width/2-arrowWidth/2;
        // Arrow top is half the drop's width minus half the arrow's width: drop 200 and arrow 60
        // give 70.
        int arrowTop=waterDropWidth/2-arrowWidth/2;
        int offset = (waterDropWidth - arrowWidth)/2;
        // Clamp so the arrow's bottom stays offset above the drop's bottom: offset 70, bottom 150,
        // and 130 > 80 give arrowTop 20.
        if (arrowTop+arrowHeight > waterDropView.getBottom() - offset)
        {
            arrowTop = waterDropView.getBottom() - offset- arrowHeight;
        }

        arrowImage.layout(arrowLeft, arrowTop, arrowLeft+arrowWidth,arrowTop+arrowHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

         int indicatorWidth = indicatorDrawable.getBounds().width();
         int textWidth=(int)paint.measureText(statusText);//文字的宽度
         float txtHeight=paint.getFontMetrics().leading-paint.getFontMetrics().ascent;
         // While refreshing, the canvas is shifted to center the indicator, then rotated by the
         // rotation field; save and restore keep those transforms from leaking into later drawing.
         if(state== RefreshState.Refreshing){
             canvas.save();
             canvas.translate(getWidth()/2-indicatorWidth/2, com.scwang.smartrefresh.layout.e.c_2.a(20f)+waterDropView.getPaddingTop()-indicatorDrawable.b()/2);
             canvas.rotate(rotation,indicatorDrawable.a()/2,indicatorDrawable.b()/2);
             indicatorDrawable.draw(canvas);
             canvas.restore();
         }

         //刷新结束时的文字展示
         if(state== RefreshState.RefreshFinish){
             // After refresh the message is centered horizontally, lowered by half its line
             // height.
             canvas.drawText(statusText, getWidth()/2-textWidth/2, com.scwang.smartrefresh.layout.e.c_2.a(20f)+waterDropView.getPaddingTop()+txtHeight/2, paint);

         }
    }



    /**
     *  下拉过程中
     */
    @Override
    public void a(float percent, int offset, int height, int extendHeight) {
        waterDropView.a(offset,extendHeight+height );
        waterDropView.postInvalidate();

        float originalDragPercent = 1f * offset / height;

        // Tension is 0 up to 40% of height and reaches 1 at full height: ratio 0.8 gives
        // (0.8-0.4)*5/3 ≈ 0.667.
        float tensionPercent = (float) Math.max(Math.min(1, Math.abs(originalDragPercent)) - 0.4, 0) * 5 / 3;
        // Overshoot past height, capped at twice the height and divided by it, so 0 to 2; offset
        // 150 with height 100 gives 0.5.
        float tensionSlingshotPercent = Math.max(0, Math.min(Math.abs(offset) - height, height * 2f) / height);
        float tensionSlingshotMag = (float) (tensionSlingshotPercent / 4 - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;

        // Tension 0.667 gives stroke end 0.533; at tension 1 it reaches triggerRatio 0.8.
        float strokeEnd = Math.min(triggerRatio, tensionPercent * triggerRatio);
        // This local value feeds only progressDrawable, not the rotation field; offset 150 and
        // height 100 give ≈ 0.294.
        float rotation = (-0.25f + 0.4f * tensionPercent + tensionSlingshotMag * 2f) * 0.5f;

        progressDrawable.a(true);
        progressDrawable.a(0, strokeEnd);
        progressDrawable.a( Math.min(1f, tensionPercent));
        progressDrawable.b(rotation);



    }

    /**
     * 非刷新状态下更新水滴形状
     */
    @Override
    public void b(float percent, int offset, int height, int extendHeight) {
        // While refreshing the drop keeps its shape; otherwise it is reshaped with offset clamped
        // at 0.
        if(state!= RefreshState.Refreshing){
            waterDropView.a(Math.max(offset,0),height+extendHeight);
            waterDropView.postInvalidate();
        }
    }




    @Override
    public void a(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        this.state =newState;
        switch (newState){
            case None:
                waterDropView.setVisibility(View.VISIBLE);
                break;
            case PullDownToRefresh: //下拉刷新中
                waterDropView.setVisibility(View.VISIBLE);
                break;
            case ReleaseToRefresh://释放刷新中间
                waterDropView.setVisibility(View.VISIBLE);
                break;
            // Refreshing and RefreshFinish both hide the drop; states not listed leave its
            // visibility unchanged.
            case Refreshing: //正在刷新中
            case RefreshFinish:  //刷新结束
                waterDropView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 开始刷新时候 水滴动画👈
     */
    @Override
    public void b(@NonNull final RefreshLayout layout, int height, int extendHeight) {

        // When the drop's animator ends, the drop fades out, is hidden, and gets alpha 1 back for
        // its next showing.
        Animator animator = waterDropView.a();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                waterDropView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        waterDropView.setVisibility(View.GONE);
                        waterDropView.setAlpha(1f);
                    }
                });
            }
        });
        animator.start();
        // Every 100 ms add 30 degrees modulo 360, one turn per 1.2 s; it runs once and reposts
        // only while state is Refreshing.
        layout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                rotation = (rotation+30)%360;
                invalidate();
                if(state== RefreshState.Refreshing){
                    layout.getLayout().postDelayed(this,100);
                }
            }
        }, 100);
    }

    /**
     * 刷新结束时的回调
     */
    @Override
    public int a(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Picks the text shown at RefreshFinish; both outcomes return 500.
        if(success){
            statusText = successText;
        }else{
            statusText = failText;
        }
        return 500;
    }

    /**
     * The remaining callbacks do nothing, and a() returns false.
     */
    @Override
    public void a(float dragingOffset, int headerHeight, int extendHeight) {
    }

    @Override
    public void a(@NonNull k kernel, int height, int extendHeight) {
    }

    @Override
    public void a(RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // Only the first color is used, for the drop's indicator; an empty array changes nothing.
        if (colors.length>0){
            waterDropView.setIndicatorColor(colors[0]);
        }
    }

    @Override
    @NonNull
    public  SpinnerStyle getSpinnerStyle() {
        return  SpinnerStyle.Scale;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

}
