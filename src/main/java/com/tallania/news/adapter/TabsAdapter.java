package com.tallania.news.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Joins a TabHost to a ViewPager: every tab added with addTab gets a page holding a fragment of
 * the given class, built with the given arguments. Selecting a tab shows its page and swiping to
 * a page selects its tab. Page events are also passed on to the listener given to the
 * constructor.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageListener;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * Every tab ever added gets its own id, also across adapters on the same pager, so a page
     * fragment left from removed tabs is never reused for a new tab.
     */
    private static long sNextTabId = 0;

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;
        private final long id;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
            this.id = sNextTabId++;
        }
    }

    /** Tab content of zero size: the pages are shown by the ViewPager, not by the TabHost. */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, FragmentManager fm, TabHost tabHost, ViewPager pager,
                       ViewPager.OnPageChangeListener pageListener) {
        super(fm);
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mPageListener = pageListener;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(new TabInfo(clss, args));
        // The pager must know the new page before the first tab selects it in addTab.
        notifyDataSetChanged();
        mTabHost.addTab(tabSpec);
    }

    /**
     * Removes every tab and page. The pages' fragments are taken off the pager on the next
     * notifyDataSetChanged.
     */
    public void removeAllTabs() {
        mTabs.clear();
        mTabHost.clearAllTabs();
        notifyDataSetChanged();
    }

    /** The tag FragmentPagerAdapter gives the fragment of a page. */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public long getItemId(int position) {
        return mTabs.get(position).id;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page keeps its place while its tab exists; pages of removed tabs are dropped.
        String tag = ((Fragment) object).getTag();
        for (int i = 0; i < mTabs.size(); i++) {
            if (makeFragmentName(mViewPager.getId(), mTabs.get(i).id).equals(tag)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageListener != null) {
            mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab moves focus to the TabWidget; keep it where it was (the pager),
        // as the swipe came from there.
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        if (mPageListener != null) {
            mPageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageListener != null) {
            mPageListener.onPageScrollStateChanged(state);
        }
    }
}
