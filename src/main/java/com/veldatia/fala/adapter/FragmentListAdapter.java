/*
 * Pages through a fixed list of fragments: page n is list index n, and the page count is the list
 * size.
 */
package com.veldatia.fala.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment列表的FragmentAdapter
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, not copied here.
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int postion) {
        return fragments.get(postion);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
