/*
 * Checks the refresh MainActivity performs when it starts against the test server. A stored user
 * is replaced or logged out according to the getuserinfo answer. The author and reporter badges
 * are shown when a getconfig date is newer than the date saved in preferences. Each test seeds App
 * state or preferences before startMain, because the refresh runs only at start-up.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tallania.news.helper.Utils;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;

import org.junit.Test;

/** J32 start-up refresh: getconfig dates and the stored user from getuserinfo. */
public class StartupRefreshTest extends HomeTestCase {

    @Test
    public void getuserinfoRefreshesTheStoredUser() {
        User user = login("tester", "test123");
        // An outdated name is stored so the refresh becomes visible when the server's name
        // replaces it.
        user.setName("旧昵称");
        App.instance().setUser(user);
        startMain();
        waitFor(() -> "测试用户".equals(App.instance().getUser_2().getName()));
        // The refresh keeps the session id while it updates the other fields.
        assertEquals(user.getId(), App.instance().getUser_2().getId());
    }

    @Test
    public void failedGetuserinfoLogsOut() {
        User user = login("tester", "test123");
        // The server does not know this session, so getuserinfo fails and the app logs the user
        // out.
        user.setId("no-such-session");
        App.instance().setUser(user);
        startMain();
        waitFor(() -> !App.instance().getUser_2().isLogined());
    }

    @Test
    public void getconfigMarksTabsWithNewerServerDates() throws Exception {
        // The author date is set far back and the reporter date far ahead, so only the author tab
        // is older than the server's date.
        Utils.savePref(App.instance(), "date_author", Utils.YMD.parse("2025-01-01").getTime());
        Utils.savePref(App.instance(), "date_reporter", Utils.YMD.parse("2030-01-01").getTime());
        // The config reads preferences only through loadPrefs, so it must be called before main
        // starts.
        App.instance().getConfig().loadPrefs(App.instance());
        MainActivity main = startMain();
        waitFor(() -> main.findViewById(R.id.img_badge_author).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_badge_reporter).getVisibility());
    }

    @Test
    public void aFreshInstallMarksTheAuthorsTabAndOpeningItSavesTheDate() {
        // On a fresh install no date is saved, so any server date counts as newer and the badge
        // shows.
        MainActivity main = startMain();
        waitFor(() -> main.findViewById(R.id.img_badge_author).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.action_authors).performClick();
        waitFor(() -> Utils.getPrefLong(App.instance(), "date_author") > 0);
    }

    @Test
    public void aFreshInstallMarksTheReportersTabAndOpeningItSavesTheDate() {
        MainActivity main = startMain();
        waitFor(() -> main.findViewById(R.id.img_badge_reporter).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.action_reporters).performClick();
        // Unlike the authors tab, the saved reporter date is checked right after the click without
        // waiting.
        assertTrue(Utils.getPrefLong(App.instance(), "date_reporter") > 0);
    }
}
