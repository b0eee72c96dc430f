/*
 * Tests the 我的 tab and the screens it opens: the user's details, UserInfoActivity's pages of
 * posts, favourites and follows, the profile editor, and the logout that follows an unknown
 * session. Tests drive the UI, then read the server's state through api() to confirm that each
 * change reached it. The static helpers declared here are package-visible for reuse. tap, type,
 * userTab and str come from AccountJobsTest.
 */
package com.tallania.news;

import static com.tallania.news.AccountJobsTest.str;
import static com.tallania.news.AccountJobsTest.tap;
import static com.tallania.news.AccountJobsTest.type;
import static com.tallania.news.AccountJobsTest.userTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24 the 我的 tab, J25 my posts, favourites and follows, J26 edit profile, and 420 handling. */
public class UserPagesTest extends ServerTestCase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The News titles a list shows. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof News) out.add(((News) item).getTitle());
        }
        return out;
    }

    /** The activity the last one started, as the app started it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the class first, so a screen that starts the wrong activity fails with a clear
        // message instead of building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>", and
     * this looks the page up by that tag and returns the ListView inside its pull-to-refresh list.
     * The page must already exist, otherwise getView is called on null.
     */
    static ListView tab(FragmentActivity a, int position) {
        View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.userViewPager + ":" + position).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * True only when an empty view is set, visible and reading 暂无数据.
     */
    static boolean showsEmpty(ListView list) {
        return list.getEmptyView() != null && list.getEmptyView().getVisibility() == View.VISIBLE
                && "暂无数据".equals(((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void userTabShowsTheUserOpensItsEntriesAndMyNewsAndSignsOut() {
        login("lihua", "lihua123");
        MainActivity main = userTab();
        waitFor(() -> "李华".equals(text(main, R.id.name)));
        assertEquals("跑时政口的记者", text(main, R.id.user_info));

        main.findViewById(R.id.my_attention).performClick();
        Intent follows = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), follows.getComponent().getClassName());
        // The follows entry opens UserInfoActivity on page 2.
        assertEquals(2, follows.getIntExtra("position", -1));

        main.findViewById(R.id.action_my_news).performClick();
        MainActivity2 mine = next(main, MainActivity2.class);
        ListView posts = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        // The user's own posts load from the server, four of them on this account.
        waitFor(() -> titles(posts).size() == 4);
        assertTrue(titles(posts).contains("采访路上的一天"));

        main.findViewById(R.id.btn_signout).performClick();
        assertFalse(App.instance().getUser_2().isLogined());
        // Signing out hides the name and the sign-out button.
        assertEquals(View.GONE, main.findViewById(R.id.name).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_signout).getVisibility());
    }

    @Test
    public void deleteMyPostsSeeNoFavouritesAndUnfollow() throws Exception {
        login("zhaomin", "zhaomin123");
        // The session id is kept for the server check of follows at the end.
        String session = App.instance().getUser_2().getId();
        MainActivity main = userTab();
        main.findViewById(R.id.my_postnews).performClick();
        UserInfoActivity mine = next(main, UserInfoActivity.class);
        ListView posts = tab(mine, 0);
        waitFor(() -> titles(posts).size() == 4);

        // Edit mode changes the title and makes item clicks mark posts.
        mine.findViewById(R.id.toolbarRight_tv).performClick(); // 编辑
        assertEquals("编辑发布", text(mine, R.id.titlebar_text));
        posts.performItemClick(null, 1, 0);
        posts.performItemClick(null, 2, 0);
        // The delete button counts the marked posts, two here.
        assertEquals("删除(2)", text(mine, R.id.deleteBt));
        mine.findViewById(R.id.deleteBt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除这2条新闻吗？", ((TextView) ask.findViewById(R.id.text)).getText().toString());
        tap(ask, R.id.btn_ok);
        // The two posts leave the list at once, while the wait below confirms that the server also
        // holds only two.
        assertEquals(2, titles(posts).size());
        waitFor(() -> api("cmd=getdiarylist&id=2002").getJSONArray("data").length() == 2);

        waitFor(() -> showsEmpty(tab(mine, 1))); // no favourites

        ((ViewPager) mine.findViewById(R.id.userViewPager)).setCurrentItem(2);
        waitFor(() -> tab(mine, 2).getAdapter() != null && tab(mine, 2).getAdapter().getCount() == 2);
        ListView follows = tab(mine, 2);
        // The second follow's row is rendered through its adapter so its delete button can be
        // clicked.
        follows.getAdapter().getView(1, null, follows).findViewById(R.id.btn_del).performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定不再关注李华吗？", ((TextView) ask.findViewById(R.id.text)).getText().toString());
        tap(ask, R.id.btn_ok);
        waitFor(() -> showsEmpty(follows));
        // After the confirmed unfollow, the server lists no follows for this session.
        assertEquals(0, api("cmd=getmyattention&userid=" + session).getJSONArray("data").length());
    }

    @Test
    public void editNicknameSexAndAvatar() throws Exception {
        login("tester", "test123");
        MainActivity main = userTab();
        main.findViewById(R.id.info).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        UserEditorActivity editor = Robolectric.buildActivity(UserEditorActivity.class, open).setup().get();
        assertEquals("tester", text(editor, R.id.accountTv));

        editor.findViewById(R.id.nicknameTv).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty nickname is refused with a toast and the dialog stays open, so it is reused for
        // the valid name.
        type(input, R.id.input, "");
        tap(input, R.id.input_ok);
        assertEquals("要有名字哟！", ShadowToast.getTextOfLatestToast());
        type(input, R.id.input, "测试员");
        tap(input, R.id.input_ok);
        waitFor(() -> "测试员".equals(text(editor, R.id.nicknameTv)));
        // The new nickname is saved on the server for user 1001.
        assertEquals("测试员", api("cmd=getotheruser&id=1001").getJSONObject("data").getString("nickname"));

        editor.findViewById(R.id.usersexTv).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.action_button2); // 女
        waitFor(() -> "女".equals(text(editor, R.id.usersexTv)));

        // an avatar pick left with back, then a background picked: only the background changes
        editor.findViewById(R.id.userlogoIv).performClick();
        // Cancelling the avatar picker must not upload anything, so the stored avatar is noted
        // before the background is changed.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String avatar = api("cmd=getotheruser&id=1001").getJSONObject("data").getString("img");
        pickPhoto(editor, R.id.userbgIv);
        waitFor(() -> api("cmd=getotheruser&id=1001").getJSONObject("data").getString("bgimg").contains("/files/upload/"));
        // Waiting for every answer to arrive means that a stray avatar upload would already be on
        // the server before the check below.
        waitForAnswers();
        assertEquals(avatar, api("cmd=getotheruser&id=1001").getJSONObject("data").getString("img"));

        Intent picked = pickPhoto(editor, R.id.userlogoIv);
        waitFor(() -> api("cmd=getotheruser&id=1001").getJSONObject("data").getString("img").contains("/files/upload/"));
        // After the upload, the temporary file named in the picker's result is deleted.
        waitFor(() -> !new File(picked.getStringExtra("tempPath")).exists());

        editor.findViewById(R.id.titlebar_bt).performClick();
        // Leaving the editor reports TO_CHANGE, and passing that result back to main updates the
        // shown name.
        assertEquals(UserEditorActivity.TO_CHANGE, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(open, UserEditorActivity.TO_CHANGE, shadowOf(editor).getResultIntent());
        assertEquals("测试员", text(main, R.id.name));
    }

    /** Taps the picture view, picks a photo in SelectPhotoAcitivty and hands its result to the editor. */
    private static Intent pickPhoto(UserEditorActivity editor, int view) throws Exception {
        editor.findViewById(view).performClick();
        // The editor's request to the picker is kept so its result can be delivered back under the
        // same intent.
        ShadowActivity.IntentForResult select = shadowOf(editor).getNextStartedActivityForResult();
        SelectPhotoAcitivty picker = Robolectric.buildActivity(SelectPhotoAcitivty.class, select.intent).setup().get();
        File photo = File.createTempFile("photo", ".png");
        // A copy of the fixture image in a temp file serves as the photo the picker returns.
        Files.copy(new File("stubs/server/data/files/img/avatar1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The picker's own next started activity is answered with an OK result whose data is the
        // temp file's URI.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picker turns that answer into a RESULT_PHOTO result for the editor.
        assertEquals(SelectPhotoAcitivty.RESULT_PHOTO, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        shadowOf(editor).receiveResult(select.intent, SelectPhotoAcitivty.RESULT_PHOTO, picked);
        return picked;
    }

    @Test
    public void anUnknownSessionLogsOutWithItsAlert() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // login returns the user, whose id is then replaced with one the server does not know.
        com.tallania.news.model.User stale = login("reader", "reader123");
        stale.setId("no-such-session");
        App.instance().setUser(stale);
        // Opening the 我的 tab requests the user from the server, and the unknown session makes the
        // app log out and show the expiry alert.
        main.findViewById(R.id.action_news).performClick();
        waitFor(() -> !App.instance().getUser_2().isLogined());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.user_expired), ((TextView) alert.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_signout).getVisibility());
    }
}
