package org.lasque.tusdkvideodemo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lasque.tusdk.core.TuSdkContext;

/**
 * 视频编辑底部栏: one tab per TabType, side by side. A tap selects the tab and tells the delegate.
 */
public class MovieEditorTabBar extends LinearLayout
{
    public enum TabType
    {
        /** 滤镜 */
        FilterType("Filter"),
        /** 配音 (music) */
        DubbingType("Music"),
        /** 场景特效 */
        EffectType("Effects"),
        /** 封面 */
        CoverType("Cover");

        private final String mTitle;

        TabType(String title)
        {
            mTitle = title;
        }
    }

    public interface MovieEditorTabBarDelegate
    {
        void onSelectedTabType(TabType type);
    }

    private MovieEditorTabBarDelegate mDelegate;

    public MovieEditorTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final TabType type : TabType.values())
        {
            TextView tab = new TextView(context);
            tab.setText(type.mTitle);
            tab.setTag(type);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(0, TuSdkContext.dip2px(12), 0, TuSdkContext.dip2px(12));
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectTab(type);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setDelegate(MovieEditorTabBarDelegate delegate)
    {
        mDelegate = delegate;
    }

    /** Marks the tab selected (null for none) without telling the delegate. */
    public void setSelectedType(TabType type)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View tab = getChildAt(i);
            tab.setSelected(tab.getTag() == type);
            tab.setAlpha(type == null || tab.getTag() == type ? 1f : 0.6f);
        }
    }

    private void selectTab(TabType type)
    {
        setSelectedType(type);
        if (mDelegate != null) mDelegate.onSelectedTabType(type);
    }
}
