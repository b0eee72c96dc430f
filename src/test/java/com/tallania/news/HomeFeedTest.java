package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.ChannelManage;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.model.OldNews;
import com.tallania.news.quanjiao.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.fenvedor.library.db.DBHelper;
import org.junit.Test;

/** J3 home feed by channel tabs, J33 the new-items count, J34 the cached first page. */
public class HomeFeedTest extends HomeTestCase {

    @Test
    public void tabsComeFromGetnavAndTheStripFollowsThePager() {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("*推荐", "点播", "时政", "直播", "聚焦", "微视频"), tabs(main));

        // a tap on a title turns the pager
        tabViews(main).get(2).performClick();
        assertEquals(2, pager(main).getCurrentItem());
        assertEquals("*时政", tabs(main).get(2));
    }

    @Test
    public void homeListRefreshesWithThePinnedItemAndOpensAnItem() {
        MainActivity main = startMain();
        NewsListFragment home = tab(main, 0);
        // the first load already heads the list with the pinned first item of list 12105
        assertEquals("100006", home.getListData().get(0).getId());
        assertTrue(rows(list(home).getRefreshableView()).toString().contains("城东新建公园正式开放"));
        // the focus carousel heads the list with its pictures (a 180dp pager)
        ListView shown = list(home).getRefreshableView();
        waitFor(() -> shown.getChildCount() > 1);
        View carousel = shown.getChildAt(1 - shown.getFirstVisiblePosition());
        assertEquals("访谈：交通局谈道路改造|1/3", texts(carousel));
        assertEquals(Utils.dip2px(main, 180), carousel.findViewById(R.id.image_pager).getHeight());

        // pull down: page 1 again, with the pinned item
        drag(list(home), 20, 600);
        waitFor(() -> "100006".equals(home.getListData().get(0).getId()) && !list(home).isRefreshing());
        String rows = rows(list(home).getRefreshableView()).toString();
        assertTrue(rows, rows.contains("置顶：会议精神宣讲走进基层|置顶"));

        Intent opened = open(main, list(home).getRefreshableView(), "100001");
        assertEquals(MainActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("100001", ((News) opened.getParcelableExtra("news")).getId());
    }

    @Test
    public void loggedInUserSeesRecommendedAuthorsAtRowFive() {
        login("reader", "reader123");
        NewsListFragment home = tab(startMain(), 0);
        waitFor(() -> rows(list(home).getRefreshableView()).size() > 5
                && rows(list(home).getRefreshableView()).get(5).contains("赵敏"));
        // reader follows 2001 already: only the authors not followed are offered
        String strip = rows(list(home).getRefreshableView()).get(5);
        assertTrue(strip, strip.contains("孙浩") && !strip.contains("李华"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        MainActivity main = startMain();
        pager(main).setCurrentItem(2);
        NewsListFragment politics = tab(main, 2);
        assertEquals(15, politics.getListData().size());
        CountDownLatch held = holdRequests();
        scrollToEnd(politics);
        drag(list(politics), 250, 0); // the end shows again before page 2 is in
        waitFor(() -> true);
        held.countDown();
        waitForAnswers();
        assertEquals(16, politics.getListData().size());
        assertEquals("100113", politics.getListData().get(15).getId());
    }

    /** Drags up until the end of the list shows (the footer row after the last item). */
    static void scrollToEnd(NewsListFragment page) {
        ListView rows = list(page).getRefreshableView();
        for (int i = 0; i < 10 && rows.getLastVisiblePosition() < rows.getCount() - 2; i++) {
            drag(list(page), 250, 0);
            waitFor(() -> true);
        }
    }

    @Test
    public void cachedFirstPageShowsAtOnceAndUnseenItemsAreCounted() {
        MainActivity first = startMain();
        NewsListFragment home = tab(first, 0);
        int firstPage = home.getListData().size();
        // page 2 is shown too, but only page 1 is kept as the cache
        scrollToEnd(home);
        waitFor(() -> home.getListData().size() > firstPage);
        DBHelper db = App.instance().getmDB();
        // two of the listed items were not seen yet: they leave the seen table
        List<OldNews> seen = new ArrayList<OldNews>();
        Cursor cursor = db.queryList(OldNews.class, null, null);
        while (cursor.moveToNext()) seen.add(DBHelper.cursor2Bean(cursor, OldNews.class));
        cursor.close();
        db.delete(OldNews.class, null);
        for (OldNews old : seen.subList(2, seen.size())) db.insert(old);
        first.finish();

        MainActivity main = startMain();
        NewsListFragment page = (NewsListFragment) page(main, 0);
        // the cache is page 1 as the list answer gave it (without the pinned item)
        assertEquals(firstPage - 1, page.getListData().size());
        assertEquals(home.getListData().get(1).getId(), page.getListData().get(0).getId());
        TextView badge = (TextView) main.findViewById(R.id.img_badge_main);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        pager(main).setCurrentItem(1); // the count shows on the first tab only
        assertEquals(View.GONE, badge.getVisibility());
        pager(main).setCurrentItem(0);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // a refresh applies page 1: all seen, no count
        drag(list(page), 20, 600);
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void withoutNetworkTheTabsOfferReloadWithAMessage() throws Exception {
        waitFor(() -> !ChannelManage.getManage().getAllChannel().isEmpty());
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("news.server", "http://127.0.0.1:" + port); // just closed: nothing listens there
        MainActivity main;
        try {
            main = startMain();
            View home = page(main, 0).getView();
            View grid = page(main, 1).getView();
            waitFor(() -> home.findViewById(R.id.reload_layout).getVisibility() == View.VISIBLE
                    && grid.findViewById(R.id.reload_layout).getVisibility() == View.VISIBLE);
            assertEquals("网络不给力~~", ((TextView) home.findViewById(R.id.reload_tv)).getText().toString());
            assertEquals("网络不给力~~", ((TextView) grid.findViewById(R.id.reload_tv)).getText().toString());
        } finally {
            System.setProperty("news.server", server.getBaseUrl());
        }
        // back online, the reload button fills the list
        page(main, 0).getView().findViewById(R.id.reload_bt).performClick();
        tab(main, 0);
        assertEquals(View.INVISIBLE, page(main, 0).getView().findViewById(R.id.reload_layout).getVisibility());
    }
}
