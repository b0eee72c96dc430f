/*
 * Tests the bottom toolbar of MainActivity. Each button puts a fragment into R.id.fragment and
 * sets the title bar, while the home fragment, found by the "mainFragment" tag, is hidden rather
 * than removed. The test also covers how back returns home, how the home button refreshes the list
 * already shown, and how two presses of back exit.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.fragments.AuthorListFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.fragments.UserFragment;
import com.tallania.news.quanjiao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The bottom toolbar (ToolbarMgr) switching home, authors, reporters and 我的, with the title bar. */
public class ToolbarTest extends HomeTestCase {

    /**
     * Clicks a toolbar button and returns the fragment now held in R.id.fragment. This is null on
     * the home tab, because the home fragment is not held in that container.
     */
    private static Fragment tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void toolbarSwitchesScreensAndTitles() {
        MainActivity main = startMain();
        TextView title = (TextView) main.findViewById(R.id.titlebar_text);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("mainFragment");
        assertEquals("首页", title.getText().toString());

        assertTrue(tap(main, R.id.action_authors) instanceof AuthorListFragment);
        assertEquals("作者", title.getText().toString());
        // The home fragment stays attached but hidden while another tab is shown.
        assertTrue(home.isHidden());
        assertTrue(tap(main, R.id.action_reporters) instanceof NewsListFragment);
        assertEquals("记者", title.getText().toString());
        assertTrue(tap(main, R.id.action_news) instanceof UserFragment);
        assertEquals("我的", title.getText().toString());
        assertEquals(null, tap(main, R.id.action_main));
        assertEquals("首页", title.getText().toString());
        assertFalse(home.isHidden());

        // back from a tab goes home; the selected home tab reloads the list shown
        tap(main, R.id.action_reporters);
        // Back from any other tab returns to home and marks the home icon as selected.
        main.onBackPressed();
        waitFor(() -> true);
        assertEquals("首页", title.getText().toString());
        assertTrue(main.findViewById(R.id.img_news_main).isSelected());
        PullToRefreshListView list = list(tab(main, 0));
        waitForAnswers(); // nothing of the start-up load is still on its way
        // Tapping home while home is already shown refreshes its current list instead of switching
        // screens.
        main.findViewById(R.id.action_main).performClick();
        assertTrue(list.isRefreshing());
        waitForAnswers();
        assertFalse(list.isRefreshing());

        // at home, back twice exits
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
