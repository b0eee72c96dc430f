/*
 * Tests screens that are opened only through a public static starter (an action or newInstance
 * method), running under Robolectric against the server that ServerTestCase provides. A test
 * either calls a starter on a host activity and then builds the recorded intent with start(), or
 * attaches fragments to a bare AppCompatActivity with host(). Assertions read the rendered text
 * through allText, which joins every visible TextView and every adapter row with '|'. Expected
 * strings and patterns therefore depend on that separator and on the order in which views are
 * visited. get() and diaries() fetch bodies through the app's own HttpHelper and Parser, so the
 * expected data matches what the screens receive.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tallania.news.adapter.DiaryListAdapter1;
import com.tallania.news.adapter.NewsListDayAdapter;
import com.tallania.news.fragments.DiaryDetailFragment;
import com.tallania.news.fragments.DiaryListFragment;
import com.tallania.news.fragments.UserInfoFragment;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.image.PhotoItem;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

/** Screens and lists that only a caller of their public starter opens (issue 12). */
public class StarterScreensTest extends ServerTestCase {

    @Test
    public void feedBackShowsVersionAndChecksForUpdate() {
        Activity host = host();
        // The starter records a start intent on the host rather than showing anything, so start()
        // is what builds the screen.
        FeedBackActivity.action(host, "about");
        Activity screen = start(host);
        assertTrue(text(screen, R.id.text_version).endsWith(" 1.0"));
        // The update check answers asynchronously, so the test waits for the dialog before reading
        // its message.
        screen.findViewById(R.id.btn_check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's message is expected to name 1.1, a newer version than the 1.0 shown above.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("1.1"));
    }

    @Test
    public void photoSelectPagesTogglesUpToTheCapAndFinishes() throws Exception {
        // Three real 8x8 PNG files are written to the cache directory so the pager has pictures it
        // can decode.
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        for (int i = 0; i < 3; i++) {
            PhotoItem item = new PhotoItem();
            item.sdcardPath = new File(App.instance().getCacheDir(), i + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(item.sdcardPath)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(item);
        }
        Activity host = host();
        // The screen opens on index 1 with MAX_NUM_ITEMS - 1 photos already counted, which leaves
        // room for exactly one more selection.
        PhotoSelectActivity.action(host, photos, 1, PhotoUploadActivity.MAX_NUM_ITEMS - 1);
        Activity screen = start(host);
        // The title is 1-based, so index 1 of three photos reads "2/3".
        assertEquals("2/3", text(screen, R.id.title));
        // every page shows its picture
        ViewGroup pages = (ViewGroup) screen.findViewById(R.id.pager);
        // The wait ends only when all three pages exist and each of their ImageViews holds a
        // drawable.
        waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (((ImageView) pages.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) return false;
            }
            return pages.getChildCount() == 3;
        });
        screen.findViewById(R.id.checkbox).performClick();
        assertTrue(photos.get(1).isSeleted);
        // Selecting one photo brings the count up to the cap, which the finish label shows as 8/8.
        assertTrue(text(screen, R.id.finish).endsWith("(8/8)"));
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", text(screen, R.id.title));
        // A second selection on page 3 would pass the cap, so it is refused: the photo stays
        // unselected and the e_max_photos toast is shown.
        screen.findViewById(R.id.checkbox).performClick();
        assertFalse(photos.get(2).isSeleted);
        assertEquals(screen.getString(R.string.e_max_photos), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.finish).performClick();
        assertTrue(screen.isFinishing());
        // The finishing screen returns cmd 1 in its result intent.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("cmd", 0));
    }

    @Test
    public void agreementOpensFromMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showAgreement starts the agreement screen from main, and start() builds it from that
        // intent.
        main.showAgreement();
        Activity screen = start(main);
        assertEquals(screen.getString(R.string.views_agreement_text), text(screen, R.id.views_agreement_text));
    }

    @Test
    public void diaryListShowsTheAuthorsPosts() {
        Author author = new Author();
        author.setId("2001");
        author.setName("李华");
        Activity host = host(DiaryListFragment.newInstance(author));
        View list = host.findViewById(R.id.list);
        // The list loads from the server, so the test waits for a known title before matching the
        // whole text.
        waitFor(() -> allText(list).contains("采访路上的一天"));
        // In allText order, each row reads name, day, year, title, like count and view count, and
        // a second post follows later.
        assertTrue(allText(list).matches(".*\\|李华\\|3月11日\\|2025年\\|采访路上的一天\\|赞 6\\|浏览 150\\|.*\\|城东新建公园正式开放\\|.*"));
    }

    @Test
    public void diaryDetailLoadsLikesAndReloads() throws Exception {
        // This is the fourth post on the first page of author 2001, as fetched through diaries().
        Diary diary = diaries("2001").get(3);
        assertEquals("春天的河堤", diary.getTitle());
        Activity host = host(DiaryDetailFragment.newInstance(diary));
        WebView web = (WebView) host.findViewById(R.id.web_news);
        // The detail page is rendered through loadDataWithBaseURL, so the page exists once the
        // shadow has recorded such a call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("2025-03-06 18:00") && page.contains("<p>柳树发芽了。</p>"));
        host.findViewById(R.id.btn_love).performClick();
        waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.instance().containsLove(diary.getId()));
        // After the like, a fresh fetch from the server shows the post's like count raised to 4.
        assertEquals("4", diaries("2001").get(3).getLoveNum());
        // Clearing the content forces the reload button to fetch it again from the server.
        diary.setContent("");
        // without network its content cannot be fetched: the reload button is offered
        serverDown();
        host.findViewById(R.id.reload_bt).performClick();
        // waitForAnswers lets the failing request finish before the server is brought back up, so
        // the retry below is the only request that succeeds.
        waitForAnswers();
        serverUp();
        assertEquals(View.VISIBLE, host.findViewById(R.id.reload_layout).getVisibility());
        host.findViewById(R.id.reload_bt).performClick();
        // The fetched content must equal the page's body from the first paragraph up to </body>,
        // so whatever follows that paragraph in the page belongs to the content too.
        waitFor(() -> diary.getContent().equals("<p>柳树发芽了。</p>" + page.split("柳树发芽了。</p>")[1].split("</body>")[0]));
    }

    @Test
    public void userInfoFragmentListsMyPosts() {
        login("zhaomin", "zhaomin123");
        get(Protocol.genUserApiUrl("addcollection", "100002", null));
        Activity host = host(UserInfoFragment.newInstance());
        View root = host.findViewById(android.R.id.content);
        waitFor(() -> allText(root).contains("社区食堂试吃记"));
        // The expected text is the header and the four tab labels, followed by the user's posts in
        // order.
        assertTrue(allText(root), allText(root).matches("我的\\|编辑\\|我的发布\\|我的收藏\\|我的关注\\|.*社区食堂试吃记.*镜头里的早市.*"));
        // its view built again on the way back from the back stack still has three pages
        android.support.v4.app.FragmentManager fm = ((AppCompatActivity) host).getSupportFragmentManager();
        // Replacing the fragment with an empty one on the back stack and popping it makes the
        // fragment build its view again.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        assertEquals(3, ((android.support.v4.view.ViewPager) host.findViewById(R.id.userViewPager)).getAdapter().getCount());

        // its action opens the same screen as an activity, on the tab asked for
        UserInfoFragment.action(host, null, 1);
        Activity screen = start(host);
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.userViewPager)).getCurrentItem());
    }

    /** The platform's own TabHost in place of Robolectric's, which finds no tabs before the view is attached. */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    /**
     * Pairs with PlatformTabHost so that tab specs also run platform code instead of Robolectric's
     * shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    @Test
    @Config(shadows = {PlatformTabHost.class, PlatformTabSpec.class})
    public void mainActivity2ListBranchesShowServerItems() {
        // The first text is the tab label and the rest are items the server returns for that
        // command. Every one of them must appear somewhere in the window.
        assertShows("getlivelist", "直播|", "直播：新闻联播|", "直播：春季文艺晚会|");
        assertShows("getservicelist", "服务|", "办事指南：社保卡补办|", "便民电话一览|");
        assertShows("getotherlist", "其他|", "城东新建公园正式开放|", "图集：油菜花开|");
        // one tab per video category, the first showing that category's videos
        assertShows("getvideolist", "视频|政务访谈|文化活动|健康讲堂|", "访谈：交通局谈道路改造|", "镜头里的早市|");
    }

    @Test
    public void dayAndDiaryAdaptersRenderServerLists() {
        Activity host = host();
        ArrayList<News> news = new ArrayList<News>();
        // Fetches and parses page 1, with 15 items, of getnewslist for 10122, passing status 200
        // as if the request had succeeded.
        Parser.parseNewsList(get(Protocol.genPageUrl("getnewslist", "10122", 1, 15)), 200, news, null);
        // Each day-adapter row flattens to "|title||", so the title sits between text views that
        // show nothing.
        assertEquals("[|各地迎来旅游小高峰||, |春季流感高发 专家提醒做好防护||]",
                rows(new NewsListDayAdapter(host, news, "getnewslist"), host).toString());
        List<String> rows = rows(new DiaryListAdapter1(host, null, diaries("2001"), null), host);
        assertEquals(4, rows.size());
        // A diary row begins with its title and then its view count.
        assertTrue(rows.get(0).startsWith("采访路上的一天|浏览 150|"));
    }

    // ---------------------------------------------------------------- helpers

    private void assertShows(String cmd, String... texts) {
        Activity host = host();
        MainActivity2.action(host, cmd, 0, null);
        Activity screen = start(host);
        waitFor(() -> {
            String all = allText(screen.getWindow().getDecorView());
            for (String t : texts) if (!all.contains(t)) return false;
            return true;
        });
    }

    /**
     * With no fragments this returns a bare setup activity that is used only to record the
     * activities it starts. commitNow attaches each fragment at once, so its views exist when this
     * returns.
     */
    private static Activity host(Fragment... fragments) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (Fragment f : fragments) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        }
        return activity;
    }

    /**
     * Builds the activity named by the next intent the given activity started, passing that intent
     * so its extras reach the new screen. If nothing was started, the intent is null and reading
     * its component fails. If the class cannot be found, the test fails with an AssertionError.
     */
    private static Activity start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The view with this id must be a TextView, otherwise the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts a view tree shows, rows of lists and grids rendered through their adapters. */
    private static String allText(View v) {
        StringBuilder out = new StringBuilder();
        // A subtree that is INVISIBLE or GONE contributes nothing, including its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons and edit fields are TextViews too, so their text is included. Each text ends
        // with '|', so a layout holding "a" and "b" gives "a|b|".
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            // Every row is rendered afresh through the adapter instead of reading the attached
            // children, so rows that are not laid out still count. A null adapter adds nothing.
            for (int i = 0; a != null && i < a.getCount(); i++) out.append(allText(a.getView(i, null, (ViewGroup) v)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Renders each adapter row against a new ListView parent and returns one flattened string per
     * row, in adapter order.
     */
    private static List<String> rows(Adapter adapter, Activity host) {
        List<String> rows = new ArrayList<String>();
        ListView parent = new ListView(host);
        for (int i = 0; i < adapter.getCount(); i++) rows.add(allText(adapter.getView(i, null, parent)));
        return rows;
    }

    private static ArrayList<Diary> diaries(String uid) {
        ArrayList<Diary> list = new ArrayList<Diary>();
        // Parses the first page of ten diaries for uid, passing status 200.
        Parser.parseDiaryList(get(Protocol.genPageUrl("getdiarylist", uid, 1, 10)), 200, list);
        return list;
    }

    /** The body the app's HttpHelper gets for url. */
    private static String get(String url) {
        // A one-element array lets the callback lambda store the body for the waiting code to
        // read.
        String[] body = new String[1];
        new HttpHelper("", (cmd, json, code, pos) -> body[0] = json, null, null, 0).request(url);
        waitFor(() -> body[0] != null);
        return body[0];
    }
}
