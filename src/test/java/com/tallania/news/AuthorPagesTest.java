/*
 * Robolectric tests of the authors tab and of an author's page (MainActivity2 opened with cmd
 * "getotheruser") against the test server. Each test first creates its data through the server
 * API, either by a FlashHttp multipart post or by api calls. The current user is then changed or
 * cleared before the screens are built, because what a list shows depends on who is logged in. The
 * last test builds and destroys a page while its requests are held, then lets the answers arrive.
 * It makes no assertion, so it passes as long as nothing throws.
 */
package com.tallania.news;

import static com.tallania.news.UserPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.Author;
import com.tallania.news.quanjiao.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.net.FlashHttp;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J6 the authors tab and J19 another user's page. */
public class AuthorPagesTest extends ServerTestCase {

    @Test
    public void authorsTabListsAuthorsWithTheirLatestPostAndOpensOne() throws Exception {
        login("zhaomin", "zhaomin123"); // posts four pictures
        FlashHttp.FileInfo[] pictures = new FlashHttp.FileInfo[4];
        for (int i = 0; i < 4; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".png");
            // Each picture is a one-byte file; only the post's title is checked later.
            Files.write(picture.toPath(), new byte[]{1});
            // The uploaded parts are named img1 to img4.
            pictures[i] = new FlashHttp.FileInfo(picture, "img" + (i + 1));
        }
        List<NameValuePair> title = new ArrayList<NameValuePair>();
        title.add(new BasicNameValuePair("title", "四张图"));
        // The upload must answer HTTP 200 before the list can be expected to show the new post.
        assertEquals(200, new FlashHttp().postByHttpClient(Protocol.genUserApiUrl("postnews", null, null), title, pictures, new StringBuilder()));
        App.instance().setUser(null); // the list leaves out the user's own posts
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_authors).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.list)).getRefreshableView();
        // Four rows are the header plus three authors.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // header + 3
        // The scan starts at 1 to skip the header. The loop has no upper bound, so the named
        // author must be in the list.
        int lihua = 1;
        while (!"李华".equals(((Author) list.getAdapter().getItem(lihua)).getName())) lihua++;
        View row = list.getAdapter().getView(lihua, null, list);
        assertEquals("采访路上的一天", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Position 1 is the first author after the header; the author who has just posted is
        // expected there.
        View four = list.getAdapter().getView(1, null, list); // the latest poster first
        assertEquals("四张图", ((TextView) four.findViewById(R.id.title)).getText().toString());

        list.performItemClick(row, lihua, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("getotheruser", page.getStringExtra("cmd"));
        assertEquals(2001, page.getIntExtra("authorId", 0));
        // The title bar is read from the main activity, not from the started page.
        assertEquals("李华", text(main, R.id.titlebar_text));
    }

    @Test
    public void anAuthorsPageShowsHerHeaderPagesHerPostsAndFollows() throws Exception {
        // 3 seeded posts plus 8 new ones make 11, which fill more than one page of 10.
        String author = login("sunhao", "sunhao123").getId();
        for (int i = 1; i <= 8; i++) { // 3 seeded + 8 make two pages of 10
            api("cmd=postnews&userid=" + author, "title=post" + i + "&content=text" + i);
        }
        // The follow below is done as this second user, not as the author.
        login("reader", "reader123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
                .putExtra("cmd", "getotheruser").putExtra("authorId", 2003).putExtra("authorName", "孙浩");
        MainActivity2 page = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        waitFor(() -> "孙浩".equals(text(page, R.id.user_name)));
        assertEquals("广播节目主持人", text(page, R.id.user_desc));
        assertEquals("孙浩", text(page, R.id.titlebar_text));

        RecyclerView posts = page.findViewById(R.id.other_list);
        // More than 10 items means the first page has loaded. Scrolling to the last item then asks
        // for the second page.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 10);
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        // 12 is the 11 posts plus the end footer.
        waitFor(() -> posts.getAdapter().getItemCount() == 12); // 11 posts and the end footer

        View follow = page.findViewById(R.id.attention_bt);
        // The page's own attention check must answer first; otherwise the assertion could run
        // before it and miss a later change.
        waitForAnswers(); // the page's own checkattention: not followed yet
        assertFalse(follow.isSelected());
        follow.performClick();
        waitFor(() -> follow.isSelected());
        // The follow is confirmed from the server's own follow list, not only from the button.
        JSONArray follows = api("cmd=getmyattention&userid=" + App.instance().getUser_2().getId()).getJSONArray("data");
        assertTrue(follows.toString().contains("\"uid\":\"2003\""));
    }

    @Test
    public void leavingAnAuthorsPageBeforeItsAnswersArriveDropsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
                .putExtra("cmd", "getotheruser").putExtra("authorId", 2001).putExtra("authorName", "李华");
        // Requests stay held until the latch is counted down, so the page is destroyed before any
        // answer.
        CountDownLatch held = holdRequests();
        Robolectric.buildActivity(MainActivity2.class, intent).setup().pause().stop().destroy();
        held.countDown();
        waitForAnswers(); // the author's profile and posts come to a page that is gone
    }
}
