/*
 * Wraps text labels into rows from right to left, spaced by leftRightSpace across and rowSpace
 * down, both read from XML with 10 dp defaults. addLabels inflates one TextView per string and
 * forwards its taps to the listener. When the height is not exact, onMeasure counts rows with the
 * same fitting rule that onLayout uses to place children, so the measured rows match the laid-out
 * ones.
 */
package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.shortvideo.R;
import com.cynefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示标签的布局的自定义View
 */
public class LabelLayout extends ViewGroup {
    private static final String TAG = "LabelLayout";
    private int leftRightSpace;//标签间的左右间距
    private  int rowSpace;//标签间的上下间距

    /**
     * clear removes the child views only and leaves this list unchanged.
     */
    private List<String> labels;
    private OnLabelClickListener listener;
    public void clear(){
        removeAllViews();
    }

    public LabelLayout(Context context) {
        this(context,null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LabelLayout);
        leftRightSpace = t.getDimensionPixelSize(R.styleable.LabelLayout_leftAndRightSpace, DisplayUtils.dpToPx(10.0F));
        rowSpace = t.getDimensionPixelSize(R.styleable.LabelLayout_rowSpace,DisplayUtils.dpToPx(10.0F));
        t.recycle();
        Log.v(TAG, "rowSpace="+rowSpace+"   leftRightSpace="+leftRightSpace);
    }

    /**
     * Views are always appended, even when append is false; to replace the labels the caller calls
     * clear first. With append true, a null add throws NullPointerException from addAll.
     */
    public void addLabels(final List<String> add, boolean append){
        if (labels==null){
            labels = new ArrayList<>();
        }
        if (append){
            labels.addAll(add);
        }else {
            labels = new ArrayList<>();
            // After this, labels holds a copy of the caller's list.
            if (add != null) {
                labels.addAll(add);
            }
        }
        if (add != null && add.size()>0){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (final String s:add) {
                // Inflated without a parent, so the item's root layout attributes are not applied;
                // addView then supplies default layout params.
                TextView labelTextView = (TextView)inflater.inflate(R.layout.item_lable, null);
                labelTextView.setText(s);
                labelTextView.setTextColor(ContextCompat.getColor(labelTextView.getContext(), R.color.colorTextG4));
                // Each listener captures its own string, so a tap reports that label's text.
                labelTextView.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onLabelClick(s);
                    }
                });
                addView(labelTextView);//必须先 addView,才能执行该view的 onMeasure() 方法=>才能执行父控件的 onMeasure() 方法
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayUtils.getScreenWidth();
        DisplayUtils.getScreenHeight();
        int specMode , specSize;
        int width , height;
        measureChildren(widthMeasureSpec,heightMeasureSpec);//为每个子view 设置 MeasureSpec
        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);//给出来什么就是什么,不能超过 parent提供的最大内容区域(width)
        // Example: width 300, space 10, labels 120, 120, 100. Remaining goes 300 to 170, then 40;
        // 100 does not fit, so rows becomes 2. With 40 px labels and rowSpace 10 the height is
        // 40*2+10 = 90. A label wider than the whole width always starts a new row, even as the
        // first child.
        if (specMode != MeasureSpec.EXACTLY) {//高度不是精确值，按行数计算需要多高（rows*ItemHeight+(rows-1)*rowSpace）
            int count = getChildCount();
            if (count <= 0) {
                height = 0;
            } else {
                int rows = 1;
                int remainWidth = width;
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    int viewMeasuredWidth = view.getMeasuredWidth();
                    Log.v(TAG, "标签宽度:"+ viewMeasuredWidth+" 行数："+rows+"  剩余宽度："+remainWidth);
                    if (remainWidth >= viewMeasuredWidth){//该行放得下这个标签
                        remainWidth -= viewMeasuredWidth;
                    }else {//那么这个标签就放在下一行
                        rows++;
                        remainWidth = width-viewMeasuredWidth;
                    }
                    remainWidth = remainWidth-leftRightSpace;
                }
                // count is at least one here, so child 0 exists.
                int viewMeasuredHeight = getChildAt(0).getMeasuredHeight();
                //每行高度按第一个标签的高度计算
                height = viewMeasuredHeight * rows + rowSpace * (rows - 1);
                Log.v(TAG, "总高度:"+ height +" 行数："+rows+"  标签高度："+viewMeasuredHeight );
            }
        }else {//说明该 Viewgroup 的高度由父布局指定
            height = specSize;
        }
        setMeasuredDimension(width,height);//设置自view的尺寸大小
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {//摆放所有子view，从右向左排列
        // top counts rows, not pixels. With the example above, labels land at left 180 and 50 on
        // row 0, then the 100 px label wraps to left 200 on row 1, spanning 50 to 90 px down.
        int mWidth = r - l;
        int remainWidth ;
        int top = 0;
        remainWidth = mWidth ;
        for (int i = 0,left , bottom; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int childViewWidth = childView.getMeasuredWidth();
            int childViewHeight = childView.getMeasuredHeight();
            left = remainWidth - childViewWidth;
            bottom = (rowSpace+childViewHeight)*top+childViewHeight;
            if (left <0){//该行放不下，换到下一行
                top++;
                left = mWidth - childViewWidth;
                bottom = (rowSpace+childViewHeight)*top+childViewHeight;
            }
            childView.layout(left, bottom - childViewHeight, childViewWidth + left, bottom);
            remainWidth = left - leftRightSpace;//标签行剩余宽度
        }
    }

    public interface OnLabelClickListener{
        void onLabelClick(String label);
    }
    /**
     * Holds one listener; a later call replaces it.
     */
    public void setListen(OnLabelClickListener listener) {
        this.listener = listener;
    }
}
