/*
 * Shared helpers for the home-screen tests: startMain builds MainActivity from the intent that
 * MainActivity.action sends, and the other helpers find the pager, its fragments, the tab strip
 * and list rows, or fake a finger drag. Screen content is read by walking view trees depth-first
 * and joining the texts of visible, non-empty TextViews with '|', so tests compare plain strings.
 * A list counts as ready only when its fragment has a view and data, so the helpers poll with
 * waitFor instead of reading right away.
 */
package com.tallania.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.ChannelManage;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.robolectric.Robolectric;

/** The home screen as the splash opens it, and what its tab strip and lists show. */
public abstract class HomeTestCase extends ServerTestCase {

    /** MainActivity from the intent the splash sends, once the start-up channel sync is saved. */
    protected static MainActivity startMain() {
        waitFor(() -> !ChannelManage.getManage().getAllChannel().isEmpty());
        // The shadow records the started intent instead of launching an activity, so the test
        // takes it and builds MainActivity itself.
        MainActivity.action(App.instance());
        Intent intent = shadowOf(App.instance()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.main_newsViewPager);
    }

    protected static Fragment page(MainActivity main, int index) {
        return ((FragmentStatePagerAdapter) pager(main).getAdapter()).getItem(index);
    }

    /** The list page of a home tab, once its list holds items. */
    protected static NewsListFragment tab(MainActivity main, int index) {
        NewsListFragment page = (NewsListFragment) page(main, index);
        // Polls until the fragment has a view and at least one item, so the lists are not read
        // while still empty.
        waitFor(() -> page.getView() != null && page.getListData().size() > 0);
        return page;
    }

    protected static PullToRefreshListView list(NewsListFragment page) {
        return (PullToRefreshListView) page.getView().findViewById(R.id.list);
    }

    /** Taps the row of item id in a list (searched from the end) and gives the intent it started. */
    protected static Intent open(MainActivity main, ListView list, String id) {
        // Scans from the last position back, skipping rows that are not News (such as headers and
        // the carousel), so the last matching row is the one tapped.
        int position = list.getCount() - 1;
        while (!(list.getItemAtPosition(position) instanceof News
                && id.equals(((News) list.getItemAtPosition(position)).getId()))) {
            position--;
        }
        // The position doubles as the item id; the view is null.
        list.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The tab strip's titles; the selected one is marked with a leading '*'. */
    protected static List<String> tabs(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        for (ClipPagerTitleView title : tabViews(main)) {
            titles.add((title.isSelected() ? "*" : "") + title.getText());
        }
        return titles;
    }

    protected static List<ClipPagerTitleView> tabViews(MainActivity main) {
        List<ClipPagerTitleView> titles = new ArrayList<ClipPagerTitleView>();
        collectTabs(main.findViewById(R.id.magic_indicator1), titles);
        return titles;
    }

    /**
     * A depth-first walk in child order, so titles come in strip order.
     */
    private static void collectTabs(View view, List<ClipPagerTitleView> titles) {
        if (view instanceof ClipPagerTitleView) {
            titles.add((ClipPagerTitleView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** The texts of each row the list's adapter makes, one string per row. */
    protected static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Negative view types mark rows such as header and footer rows, which are left out.
            if (adapter.getItemViewType(i) >= 0) {
                // Each row is made fresh, with no view to reuse, then measured at the list's width
                // with free height and laid out, so its texts can be read off-screen.
                View row = adapter.getView(i, null, list);
                row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                rows.add(texts(row));
            }
        }
        return rows;
    }

    /** The shown texts under view, joined by '|'. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The separator goes only between entries, so one text gives no '|'.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger drag over view from y0 to y1 (in steps), then let go. */
    protected static void drag(View view, float y0, float y1) {
        // One DOWN at y0, ten MOVEs 20 ms apart in equal steps, then UP 1000 ms after DOWN at y1;
        // a drag from 20 to 600 moves 58 px per step, down the horizontal middle of the view.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
    }
}
