/*
 * Hands a ViewPager its pages straight from the caller's list; as a FragmentPagerAdapter it keeps
 * each page's fragment once created, so getItem is asked for a page only the first time it is
 * needed.
 */
package com.tallania.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments: page i is list.get(i).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so later changes to the caller's list show up in getCount and getItem.
     */
    private List<Fragment> mFragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
