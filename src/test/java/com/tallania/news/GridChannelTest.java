/*
 * Tests the two kinds of grid page in the home pager: the tab at index 1 lists categories, and a
 * cell opens MainActivity2 showing that category's news list; once 服务 is saved among the user
 * channels, it becomes a grid tab at index 6. The grid method switches the pager and waits until
 * the grid's adapter holds cells, and tapCell clicks a cell and returns the intent that
 * MainActivity started. The category test also recreates the list screen to check that its
 * fragment is not added twice.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tallania.news.fragments.NewsGridFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.ChannelManage;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J4 grid channels: the 点播 category grid (getcate) and the 服务 grid (getservicelist). */
public class GridChannelTest extends HomeTestCase {

    /**
     * Switching the pager first lets the page's view be created; the wait needs both a view and a
     * non-empty adapter before the grid is returned.
     */
    private static GridView grid(MainActivity main, int index) {
        pager(main).setCurrentItem(index);
        NewsGridFragment page = (NewsGridFragment) page(main, index);
        waitFor(() -> page.getView() != null && ((PullToRefreshGridView) page.getView().findViewById(R.id.gridView))
                .getRefreshableView().getCount() > 0);
        return ((PullToRefreshGridView) page.getView().findViewById(R.id.gridView)).getRefreshableView();
    }

    private static Intent tapCell(MainActivity main, GridView grid, int position) {
        // A null view is passed, and the position doubles as the item id.
        grid.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoryGridOpensTheCategorysNewsList() {
        MainActivity main = startMain();
        GridView grid = grid(main, 1);
        assertEquals(Arrays.asList("政务访谈", "文化活动", "健康讲堂"), rows(grid));

        Intent opened = tapCell(main, grid, 0);
        News category = opened.getParcelableExtra("news");
        // A category cell passes a News of type 999 rather than an article.
        assertEquals(999, category.getType());
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class, opened).setup();
        MainActivity2 list = screen.get();
        assertEquals("政务访谈", ((TextView) list.findViewById(R.id.titlebar_text)).getText().toString());
        NewsListFragment videos = (NewsListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment0);
        waitFor(() -> videos.getListData().size() > 0);
        assertEquals("200001", videos.getListData().get(0).getId());
        assertEquals("200002", videos.getListData().get(1).getId());

        // Waiting for answers before and after recreate means no pending request lands during the
        // check; the restored screen must still hold exactly one child in fragment0.
        waitForAnswers();
        screen.recreate(); // a configuration change keeps one list in the screen
        waitForAnswers();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment0)).getChildCount());
    }

    @Test
    public void serviceGridListsServiceItemsAndOpensThem() {
        // 服务 moved from the other channels to the tabs, as the channel screen saves it
        waitFor(() -> !ChannelManage.getManage().getAllChannel().isEmpty());
        ChannelManage manage = ChannelManage.getManage();
        List<ChannelItem> user = manage.getUserChannel();
        List<ChannelItem> other = manage.getOtherChannel();
        // 服务 is appended to the user channels, so it follows the six tabs and lands at index 6.
        for (ChannelItem item : other) if (item.getName().equals("服务")) user.add(item);
        other.removeIf(item -> item.getName().equals("服务"));
        // The stored channels are cleared before both lists are saved, so the new split replaces
        // the old one instead of adding to it; startMain then builds the tabs from it.
        manage.deleteAllChannel();
        manage.saveUserChannel(user);
        manage.saveOtherChannel(other);

        MainActivity main = startMain();
        GridView grid = grid(main, 6);
        assertEquals(Arrays.asList("政务访谈", "办事指南：社保卡补办", "便民电话一览"), rows(grid));
        // The third cell is a service item; it opens MainActivity2 with news 510002.
        Intent opened = tapCell(main, grid, 2);
        assertEquals(MainActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("510002", ((News) opened.getParcelableExtra("news")).getId());
    }
}
