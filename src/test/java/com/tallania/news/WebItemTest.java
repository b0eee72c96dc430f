package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J9 web items (types 4, 8, 34) of the 聚焦 tab open in WebViewFragment. */
public class WebItemTest extends HomeTestCase {

    @Test
    public void webItemsOpenTheirPage() {
        MainActivity main = startMain();
        pager(main).setCurrentItem(4);
        NewsListFragment focus = tab(main, 4);
        ListView list = list(focus).getRefreshableView();
        // types 4, 8 and 34 take the same branch: one of them (500002, type 8) stands for all
        MainActivity2 page = Robolectric.buildActivity(MainActivity2.class, open(main, list, "500002")).setup().get();
        assertEquals("正在阅读", ((TextView) page.findViewById(R.id.titlebar_text)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.web_news);
        assertEquals(server.getBaseUrl() + "/files/web/page2.html", shadowOf(web).getLastLoadedUrl());
        // at 100 % the page's own header is hidden by a script and the loading view goes
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:$(function(){"));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.list_loading_view).getVisibility());

        // a web item without an address opens nothing
        News empty = new News();
        empty.setType(8);
        empty.setUrl("");
        NewsListFragment.openNews(main, empty, "getnewslist", "321234");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
