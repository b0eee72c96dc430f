/*
 * Checks the helpers the app's network and storage code sits on, against the server that
 * ServerTestCase runs: Protocol's URL forms, HttpHelper's callback codes and cancel, DBHelper's
 * insert, update and query rules, Utils' date and count texts, and Parser's reading of answers.
 * The call method turns HttpHelper's asynchronous callback into a blocking call, so a test can
 * fetch a body and hand it straight to Parser. Protocol's user URLs depend on the login state, so
 * the URL test checks the logged-out forms before it logs in.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;

import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Category;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsJson;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.net.FlashHttp;
import org.junit.Test;

/** The rules of the core classes the jobs rest on (issue 4): URLs, transport, store, formats, parsing. */
public class CoreRulesTest extends ServerTestCase {

    /**
     * Parser gives this message for every transport failure and for a body it cannot read, as
     * parserReadsSuccessAndErrorEnvelopes checks.
     */
    private static final String NET = "网络不给力~~";

    /** What one HttpHelper callback handed over. */
    static class Answer {
        /**
         * cmd also marks completion: call waits until the callback has set it.
         */
        String cmd, body;
        /**
         * As the HTTP test shows, a refused connection gives -3 for get, -1 for post and 0 for
         * upload.
         */
        int code;
    }

    /**
     * Runs one HttpHelper request with a callback that copies cmd, body and code into a fresh
     * Answer, then polls with waitFor until cmd is set, because request returns before the answer
     * comes.
     */
    private static Answer call(String cmd, String url, List<NameValuePair> params, FlashHttp.FileInfo[] files) {
        Answer answer = new Answer();
        // The callback ignores the position argument; the 0 passed to the constructor is not
        // checked here.
        new HttpHelper(cmd, (c, json, code, pos) -> {
            answer.cmd = c;
            answer.body = json;
            answer.code = code;
        }, params, files, 0).request(url);
        waitFor(() -> answer.cmd != null);
        return answer;
    }

    @Test
    public void protocolBuildsEveryFormOnTheServerBase() {
        // Every form starts with the server base URL, so Protocol builds on the same base the test
        // server reports.
        String api = server.getBaseUrl() + "/api?";
        // Values are form-encoded: a space becomes '+', '&' becomes %26, and a non-ASCII character
        // becomes its UTF-8 bytes.
        assertEquals(api + "cmd=getnewslist&id=a+b%26c&type=%E4%B8%AD", Protocol.genApiUrlServer("getnewslist", "a b&c", "中"));
        // A null id drops the id parameter, and page and size follow cmd in that order.
        assertEquals(api + "cmd=getlivelist&page=2&size=15", Protocol.genPageUrl("getlivelist", null, 2, 15));
        assertEquals(api + "cmd=regcode&phone=138+0000", Protocol.genUserSignupCode("138 0000"));
        assertEquals(api + "cmd=checkupgrade", Protocol.genCheckUpgrade());
        assertEquals(api + "cmd=getconfig", Protocol.genApiConfig("getconfig"));
        // logged out: no userid
        assertEquals(api + "cmd=postlove&id=100001", Protocol.genUserApiUrl("postlove", "100001", ""));
        assertEquals(api + "cmd=getuserinfo", Protocol.genUserInfo());

        // After login, the user's id is appended as userid after all other parameters, in every
        // user form.
        login("tester", "test123");
        String session = App.instance().getUser_2().getId();
        assertFalse(session.isEmpty());
        assertEquals(api + "cmd=checkcollection&id=100001&type=1&userid=" + session, Protocol.genUserApiUrl("checkcollection", "100001", "1"));
        assertEquals(api + "cmd=getmypost&page=1&size=10&userid=" + session, Protocol.genUserPageUrl("getmypost", null, 1, 10));
        assertEquals(api + "cmd=getuserinfo&userid=" + session, Protocol.genUserInfo());
    }

    @Test
    public void httpHelperReportsRefusedConnectionsAndStaysQuietAfterCancel() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so each request is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port + "/api?cmd=getnewslist";
        List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("a", "1"));
        File file = File.createTempFile("upload", ".bin");
        Answer refused = call("get", closed, null, null);
        assertEquals(-3, refused.code);
        assertEquals("", refused.body);
        assertEquals(-1, call("post", closed, form, null).code);
        assertEquals(0, call("upload", closed, form, new FlashHttp.FileInfo[]{new FlashHttp.FileInfo(file, "img1")}).code);

        boolean[] called = new boolean[1];
        HttpHelper cancelled = new HttpHelper("gethomelist", (c, json, code, pos) -> called[0] = true, null, null, 0);
        cancelled.request(Protocol.genPageUrl("gethomelist", null, 1, 15));
        // Cancelling right after request must suppress the callback; the test waits for the
        // AsyncTask to reach FINISHED before checking that the flag is still false.
        cancelled.cancel();
        waitFor(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(called[0]);
    }

    @Test
    public void dbHelperStoresQueriesAndReplacesModels() {
        DBHelper db = App.instance().getmDB();
        db.insert(new NewsJson("111", "[1]"));
        // update replaces the row that the where clause selects, so the stored json reads "[2]".
        db.update(new NewsJson("111", "[2]"), "id='111'");
        assertEquals("[2]", db.queryBean(NewsJson.class, "id='111'").getJson());
        // queryBean gives null when no row matches.
        assertNull(db.queryBean(NewsJson.class, "id='112'"));
        // A second insert under an existing primary key throws SQLException and leaves the stored
        // row unchanged; that row is then read back through a bound argument.
        try {
            db.insert(new NewsJson("111", "[3]"));
            fail("a second row under the same primary key");
        } catch (SQLException expected) {
            assertEquals("[2]", db.queryBean(NewsJson.class, "id = ?", new String[]{"111"}).getJson());
        }

        // Ids 321201 to 321203 get type 1, 0, 1 and view 10, 20, 30, so "type = 1" ordered by view
        // DESC yields 321203 and then 321201.
        for (int i = 1; i <= 3; i++) {
            Category c = new Category();
            c.setId("32120" + i);
            c.setName("类" + i);
            c.setType(i % 2);
            c.setView(i * 10);
            db.insert(c);
        }
        Cursor cursor = db.queryList(Category.class, "type = 1", "view DESC");
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            Category c = DBHelper.cursor2Bean(cursor, Category.class);
            rows.add(c.getId() + c.getName());
        }
        cursor.close();
        assertEquals(Arrays.asList("321203类3", "321201类1"), rows);
        // Deleting the type-1 rows leaves only 321202, hence a count of 1.
        db.delete(Category.class, "type = 1");
        cursor = db.queryList(Category.class, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void utilsFormatDatesAndCounts() {
        long now = System.currentTimeMillis(), minute = 60 * 1000L, day = 24 * 60 * minute;
        // Times under a minute ago, and times in the future, both give the same just-now text.
        assertEquals("刚刚", Utils.getShortestDateString(now - 30 * 1000));
        assertEquals("刚刚", Utils.getShortestDateString(now + 5 * minute));
        // The extra second keeps each case clear of the minute or hour boundary.
        assertEquals("5分钟前", Utils.getShortestDateString(now - 5 * minute - 1000));
        assertEquals("3小时前", Utils.getShortestDateString(now - 3 * 60 * minute - 1000));
        // The expected text is computed, because a week back can fall in the previous year and
        // switch the format to yyyy-MM-dd.
        long lastWeek = now - 7 * day;
        boolean sameYear = new Date(lastWeek).getYear() == new Date(now).getYear();
        assertEquals(new SimpleDateFormat(sameYear ? "MM-dd" : "yyyy-MM-dd").format(new Date(lastWeek)), Utils.getShortestDateString(lastWeek));
        Calendar old = Calendar.getInstance();
        old.set(2019, Calendar.MARCH, 5);
        assertEquals("2019-03-05", Utils.getShortestDateString(old.getTimeInMillis()));

        // Below 10000 the number prints as is; from 10000 up it is divided by 10000 and cut to one
        // decimal, with ".0" dropped: 12345 gives 1.2万, and 120999 gives 12.0999, cut to 12.0,
        // shown as 12万.
        assertEquals("9999", Utils.getNumString(9999));
        assertEquals("1万", Utils.getNumString(10000));
        assertEquals("1.2万", Utils.getNumString(12345));
        assertEquals("12万", Utils.getNumString(120999));
    }

    @Test
    public void parserReadsSuccessAndErrorEnvelopes() {
        ArrayList<News> news = new ArrayList<News>(), focus = new ArrayList<News>();
        // Parser fills news and focus from one body and reports page and total, so the same lists
        // serve both the items and the focus entries.
        Parser.ParsedResult ok = Parser.parseNewsList(call("gethomelist", Protocol.genPageUrl("gethomelist", null, 1, 5), null, null).body, 200, news, focus);
        assertTrue(ok.isSuccess());
        assertEquals(1, ok.page);
        assertEquals(4, ok.total);
        assertEquals(5, news.size());
        assertFalse(focus.isEmpty());

        news.clear();
        // Without a login, getmypost answers with code 420 and a message, and the list stays
        // empty.
        Parser.ParsedResult refused = Parser.parseNewsList(call("getmypost", Protocol.genUserPageUrl("getmypost", null, 1, 10), null, null).body, 200, news, focus);
        assertEquals(420, refused.code);
        assertEquals("用户名已过期", refused.getErrorMessage());
        assertTrue(news.isEmpty());

        // With an empty body, each transport code, whether negative or 500, is kept as the result
        // code, and the message is NET.
        for (int transport : new int[]{-1, -2, -3, 500}) {
            Parser.ParsedResult failed = Parser.parseNewsList("", transport, news, focus);
            assertEquals(transport, failed.code);
            assertEquals(NET, failed.getErrorMessage());
        }
        // A 200 answer whose body is not JSON gives code 902 with the same message.
        Parser.ParsedResult garbled = Parser.parseNewsList("<html>", 200, news, focus);
        assertEquals(902, garbled.code);
        assertEquals(NET, garbled.getErrorMessage());
    }
}
