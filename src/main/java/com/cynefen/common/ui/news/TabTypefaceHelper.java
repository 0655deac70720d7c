/*
 * Sets the serif typeface on the first tabsize tabs of a SmartTabLayout; tab views that are not
 * TextViews are left unchanged.
 */
package com.cynefen.common.ui.news;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TabTypefaceHelper {

    public static void applyTypefaceToTabs(SmartTabLayout tabLayout, int tabsize) {
        for (int i = 0; i < tabsize; i++) {
            View tabView = tabLayout.getTabAt(i);
            if (tabView instanceof TextView) {
                TextView textView = (TextView) tabView;
                textView.setTypeface(Typeface.SERIF);
            }
        }
    }
}
