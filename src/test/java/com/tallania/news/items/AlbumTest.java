/*
 * Opens album items from channel 10124 into AlbumActivity and follows its comment button into
 * CommentActivity. It checks the pager's index and title caption, comment paging, posting, likes,
 * row reuse and the login prompt. Comments are seeded through the api helper before a screen
 * opens, and results are checked both on screen and by reading getcomment back, where the newest
 * comment sits at index 0. openAlbum waits for the pager adapter and openComments waits for the
 * count suffix in the title, so every test starts from a loaded screen.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.tallania.news.AlbumActivity;
import com.tallania.news.comment.CommentActivity;
import com.tallania.news.comment.CommentReplayActivity;
import com.tallania.news.quanjiao.R;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J12 album in AlbumActivity and the J14 comment screen it opens (CommentActivity). */
public class AlbumTest extends ItemTestCase {

    static AlbumActivity openAlbum(String id) {
        // Taps the given album id in the getnewslist list of channel 10124, and returns only once
        // the image pager has an adapter, so callers can read its count right away.
        AlbumActivity a = open(AlbumActivity.class, tap(listItem("getnewslist", "10124", id), "getnewslist", "10124"));
        waitFor(() -> ((ViewPager) a.findViewById(R.id.album_image_browser)).getAdapter() != null);
        return a;
    }

    /** The comment button's screen, once its first page is in. */
    static CommentActivity openComments(AlbumActivity album) {
        click(album, R.id.btn_comment);
        // The click only records the intent under Robolectric; the test reads it and starts
        // CommentActivity itself.
        Intent intent = shadowOf(album).getNextStartedActivity();
        CommentActivity c = open(CommentActivity.class, intent);
        waitFor(() -> text(c, R.id.titleTv).endsWith("条评论"));
        return c;
    }

    /**
     * Reads the content text of the row bound at position; this throws NullPointerException if no
     * view holder is bound there, so callers scroll and wait for the holder first.
     */
    static String content(RecyclerView list, int position) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.content);
    }

    @Test
    public void albumPagesWithCountAndTitle() {
        AlbumActivity a = openAlbum("300001");
        ViewPager pager = a.findViewById(R.id.album_image_browser);
        assertEquals(3, pager.getAdapter().getCount());
        // The caption is the 1-based page, the count, then the title: page 0 reads 1/3, and
        // setCurrentItem(2) below reads 3/3.
        assertEquals("1/3 田间的油菜花", text(a, R.id.album_title));
        pager.setCurrentItem(2);
        assertEquals("3/3 花海中的村庄", text(a, R.id.album_title));
    }

    @Test
    public void commentButtonOpensTheCommentScreenWhichLoadsMorePostsAndLikes() throws Exception {
        String reader = login("reader", "reader123").getId();
        // Eleven top-level comments (parent_id=0) are posted as reader, one more than the first
        // page shows.
        for (int i = 1; i <= 11; i++) api("cmd=postcomment&id=300002&userid=" + reader, "parent_id=0&comment=p" + i);
        CommentActivity c = openComments(openAlbum("300002"));
        // The title counts loaded comments: 10 of the 11 are on the first page.
        assertEquals("10条评论", text(c, R.id.titleTv));
        RecyclerView list = c.findViewById(R.id.replay_list);
        // Scrolling to the end of the loaded rows fetches the second page, which raises the title
        // to 11.
        list.scrollToPosition(10);
        waitFor(() -> "11条评论".equals(text(c, R.id.titleTv)));

        click(c, R.id.post_replay);
        send("志愿者辛苦了");
        // Posting raises the count from 11 to 12, and the new comment goes to the top of the list
        // and to index 0 on the server.
        waitFor(() -> "12条评论".equals(text(c, R.id.titleTv)));
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("志愿者辛苦了", content(list, 0));
        assertEquals("志愿者辛苦了", api("cmd=getcomment&id=300002").getJSONArray("data").getJSONObject(0).getString("comment"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loveView).performClick();
        waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
        // The server's like count for the newest comment goes from 0 to 1.
        assertEquals(1, api("cmd=getcomment&id=300002").getJSONArray("data").getJSONObject(0).getInt("likenum"));
        // the liked row, scrolled away and reused, shows the other comments as not liked
        waitFor(() -> {
            // Each pass scrolls 100 px and checks every bound row past position 0 for the unliked
            // drawable; the loop ends once position 11, the last of the 12 comments, is bound.
            list.scrollBy(0, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView love = list.getChildAt(i).findViewById(R.id.loveImg);
                if (love != null && list.getChildAdapterPosition(list.getChildAt(i)) > 0) {
                    assertEquals(R.drawable.love_normal, shadowOf(love.getDrawable()).getCreatedFromResId());
                }
            }
            return list.findViewHolderForAdapterPosition(11) != null;
        });
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a comment row starts the reply screen for that comment.
        assertEquals(CommentReplayActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentScreenWhoseFirstLoadFailedShowsAPostedComment() throws Exception {
        login("tester", "test123");
        AlbumActivity album = openAlbum("300001");
        click(album, R.id.btn_comment);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // The server goes down after the intent is taken and before the activity starts, so only
        // the screen's first comment load fails; it comes back up before the post.
        serverDown();
        CommentActivity c = open(CommentActivity.class, intent);
        waitForAnswers();
        serverUp();
        click(c, R.id.post_replay);
        send("加载失败后的评论");
        // Even though the first load failed, the posted comment shows and the count reads 1.
        waitFor(() -> "1条评论".equals(text(c, R.id.titleTv)));
        RecyclerView list = c.findViewById(R.id.replay_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("加载失败后的评论", content(list, 0));
    }

    @Test
    public void commentPostedOnTheAlbumOpensTheCommentScreen() throws Exception {
        AlbumActivity anonymous = openAlbum("300001");
        click(anonymous, R.id.post_comment);
        // Without a login, the post button asks for one instead of opening the input.
        assertTrue(loginAsked(anonymous));

        login("tester", "test123");
        AlbumActivity a = openAlbum("300001");
        click(a, R.id.post_comment);
        send("真美");
        // The comment screen starts only after the post is answered, so the test waits for the
        // started activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent comments = shadowOf(a).getNextStartedActivity();
        // The comment screen is started with the album's id under the resid extra.
        assertEquals("300001", comments.getStringExtra("resid"));
        JSONObject first = api("cmd=getcomment&id=300001").getJSONArray("data").getJSONObject(0);
        assertEquals("真美", first.getString("comment"));
    }
}
