/*
 * Drives a looping image banner in a ViewPager, with optional autoplay. The caller supplies the
 * page views, which make up the page count, and the News list, which make up the real items.
 * toRealPosition maps pager page p to news index (p - 1) mod n. onPageScrollStateChanged jumps
 * without animation from page 0 to n and from n + 1 to 1, so the ends look continuous. Only the
 * six-argument constructor supplies the ViewPager and registers this adapter as its page-change
 * listener; the scroll handler and the autoplay task both use that pager.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.tallania.news.helper.WeakHandler;
import com.tallania.news.model.News;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final int MSG_NEXT = 1;

    /**
     * Autoplay waits 4000 ms between page turns.
     */
    private static final long DELAYTIME = 4000;
    private ArrayList<View> mViewList;
    private ArrayList<News> mNewsList;
    private NewsListAdapter1.onImageClickListener mListener;
    private Context mContext;
    private int count = 0;
    /**
     * The pager page autoplay last moved to or read. It starts at 1, which maps to the first news
     * item.
     */
    private int currentItem = 1;
    private ViewPager viewPager;
    private OnPageListener pageListener;
    /**
     * Carries the delayed autoplay task. removeCallbacks and removeCallbacksAndMessages below stop
     * it.
     */
    private WeakHandler handler = new WeakHandler();

    public ImagePagerAdapter(ArrayList<News> list, ArrayList<View> viewList, Context context, NewsListAdapter1.onImageClickListener listener) {
        this.count = list.size();
        this.mNewsList = list;
        this.mViewList = viewList;
        this.mContext = context;
        this.mListener = listener;
    }

    public ImagePagerAdapter(ArrayList<News> list, ArrayList<View> viewList, Context context, NewsListAdapter1.onImageClickListener listener, ViewPager pager, OnPageListener pageListener) {
        this.count = list.size();
        this.mNewsList = list;
        this.mViewList = viewList;
        this.mContext = context;
        this.viewPager = pager;
        this.mListener = listener;
        this.pageListener = pageListener;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Only updates the counter autoplay counts from. It does not move the pager.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    //开始轮播图切换
    public void startDelayPlay() {
        // Autoplay needs at least two news items. Removing the pending task first means repeated
        // calls leave just one scheduled tick.
        if (mNewsList != null && mNewsList.size() >= 2) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, DELAYTIME);
        }
    }

    public void cancelDelayPlay() {
        handler.removeCallbacks(task);
    }

    /**
     * Removes every pending callback and message on the handler, not just the autoplay task.
     */
    public void releaseBanner() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The caller's views are added directly, so each one may be in only one container at a
        // time. destroyItem removes it again.
        container.addView(mViewList.get(position));
        View v = mViewList.get(position);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position captured here is a pager page. With 3 news items, page 4 opens news
                // index 0.
                mListener.onImageClick(mNewsList.get(toRealPosition(position)));
            }
        });
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Counts pages, which includes any edge pages, not news items.
        return mViewList.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each state change first takes the pager's real page, so autoplay carries on from
        // wherever the user left it.
        currentItem = viewPager.getCurrentItem();
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE://空闲状态(滑到边界，松手回弹). 这个时候触发切换position
                // With 3 news items the pages are 0 to 4. Settling on 0 jumps to 3 and settling on
                // 4 jumps to 1, the real pages showing the same news.
                if (currentItem == 0) {
                    // currentItem follows the jump, so the next autoplay tick goes on from there.
                    currentItem = mNewsList.size();
                    viewPager.setCurrentItem(currentItem, false);
                } else if (currentItem == mNewsList.size() + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING://正在拖动
                // The same jumps are made when a drag starts on an edge page, so the drag goes on
                // from the matching real page.
                if (currentItem == mNewsList.size() + 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (currentItem == 0) {
                    viewPager.setCurrentItem(mNewsList.size(), false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            // The listener receives a news index, not a pager page.
            pageListener.onPageChanged(toRealPosition(position));
        }
    }

    public int toRealPosition(int position) {
        // Java's % keeps the sign of the left side. For page 0 with 3 items, (0 - 1) % 3 is -1,
        // and adding 3 gives index 2, the last item.
        int realPosition = (position - 1) % mNewsList.size();
        if (realPosition < 0)
            realPosition += mNewsList.size();
        return realPosition;
    }

    private final Runnable task = new Runnable() {

        @Override
        public void run() {
            if (mNewsList.size() > 1) {
                // With 3 items the counter steps 1→2→3→4, then (4 % 4) + 1 = 1. At 1 the pager is
                // set without animation and the task is posted again at once, so the animated move
                // to 2 follows without another 4000 ms wait.
                currentItem = (currentItem % (mNewsList.size() + 1)) + 1;
                if (currentItem == 1) {
                    viewPager.setCurrentItem(currentItem, false);
                    handler.post(task);
                } else {
                    viewPager.setCurrentItem(currentItem);
                    handler.postDelayed(task, DELAYTIME);
                }
            }

        }
    };

    /**
     * Receives the news index of each newly selected page.
     */
    public interface OnPageListener {
        void onPageChanged(int position);
    }
}
