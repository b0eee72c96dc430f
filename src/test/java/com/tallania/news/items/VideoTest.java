/*
 * Drives PlayerActivity2 against the test server, opened with the same intent a tap on a list row
 * starts. The tests cover playback, the title and visit texts, the related, ad and comment counts,
 * switching to a related video, a live item with author and visits hidden, comment paging,
 * commenting after a failed load, and replying through the CommentFragment overlay. The @Before
 * registers media so ShadowMediaPlayer can prepare both stream files. openVideo waits for the
 * lists to fill, and playing reads the player's state field.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.tallania.news.PlayerActivity2;
import com.tallania.news.comment.CommentFragment;
import com.tallania.news.quanjiao.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J10 video and live in PlayerActivity2, its comments and the J15 reply overlay. */
public class VideoTest extends ItemTestCase {

    @Before
    public void media() {
        // Each file reports 60000 ms of duration and no preparation delay, so prepare can complete
        // and the player reaches the playing state.
        for (String file : new String[]{"video1.mp4", "live1.m3u8"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/files/media/" + file),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    static PlayerActivity2 openVideo(String cmd, String listId, String id) {
        PlayerActivity2 a = open(PlayerActivity2.class, tap(listItem(cmd, listId, id), cmd, listId));
        // count gives -1 while a list has no adapter, so comment_list >= 0 only waits for the
        // adapter to exist, even if empty; the related and ad lists need at least one row.
        waitFor(() -> count(a, R.id.list) > 0 && count(a, R.id.ad_list) > 0 && count(a, R.id.comment_list) >= 0);
        return a;
    }

    static boolean playing(PlayerActivity2 a) {
        // Assumes the view with id jc is a JZVideoPlayerStandard; STATE_PLAYING is set once its
        // media is prepared.
        return ((JZVideoPlayerStandard) a.findViewById(R.id.jc)).currentState == JZVideoPlayer.STATE_PLAYING;
    }

    @Test
    public void videoPlaysWithInfoRelatedCommentsAndOpensARelatedVideoThroughGetvod() {
        PlayerActivity2 a = openVideo("getvideolist", "10116", "200001");
        waitFor(() -> playing(a));
        assertEquals("访谈：交通局谈道路改造", text(a, R.id.video_title));
        assertEquals("660次播放", text(a, R.id.video_visit));
        // Item 200001 on the test server has 4 related videos, 2 ads and 1 comment.
        assertEquals(4, count(a, R.id.list));
        assertEquals(2, count(a, R.id.ad_list));
        assertEquals(1, count(a, R.id.comment_list));

        ((ListView) a.findViewById(R.id.list)).performItemClick(row(a, R.id.list, 1), 1, 0);
        // Waits until both the title has changed and the new video plays.
        waitFor(() -> "镜头里的早市".equals(text(a, R.id.video_title)) && playing(a));
        assertEquals("391次播放", text(a, R.id.video_visit));
    }

    @Test
    public void liveStreamPlaysWithoutAuthorAndVisits() {
        PlayerActivity2 a = openVideo("gethomelist", null, "700001");
        waitFor(() -> playing(a));
        assertEquals("直播：新闻联播", text(a, R.id.video_title));
        assertEquals(View.GONE, a.findViewById(R.id.author_ly).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_visit).getVisibility());
    }

    @Test
    public void loadMoreFetchesTheNextCommentPage() {
        String reader = login("reader", "reader123").getId();
        // Posts 11 top-level comments (parent_id=0) straight to the server before opening, so the
        // first page shows 10 and one is left for the next page.
        for (int i = 1; i <= 11; i++) api("cmd=postcomment&id=200003&userid=" + reader, "parent_id=0&comment=v" + i);
        PlayerActivity2 a = openVideo("getvideolist", "10116", "200003");
        assertEquals(10, count(a, R.id.comment_list));
        click(a, R.id.comment_loadmore);
        // The load-more button hides once the last page has arrived.
        waitFor(() -> a.findViewById(R.id.comment_loadmore).getVisibility() == View.GONE);
        assertEquals(11, count(a, R.id.comment_list));
    }

    @Test
    public void aCommentPostedAfterTheCommentsFailedToLoadIsListed() throws Exception {
        // The helper opens the item with the server down, so the comment load fails; the comment
        // posted afterwards must still show up as the only row.
        PlayerActivity2 a = commentAfterAFailedLoad(PlayerActivity2.class, "getvideolist", "10116", "200002");
        waitFor(() -> count(a, R.id.comment_list) == 1);
    }

    @Test
    public void commentTapOpensTheReplyOverlayWhichAsksForLoginAndPostsAReply() throws Exception {
        PlayerActivity2 a = openVideo("getvideolist", "10116", "200001");
        ((ListView) a.findViewById(R.id.comment_list)).performItemClick(row(a, R.id.comment_list, 0), 0, 0);
        waitFor(() -> CommentFragment.instance() != null && CommentFragment.instance().isResumed());
        View overlay = a.findViewById(R.id.comment_fragment);
        // The tapped comment already has one reply, which the overlay title shows.
        assertEquals("1回复", text(overlay, R.id.titleTv));

        overlay.findViewById(R.id.post_replay).performClick();
        // No user is logged in yet, so the first tap asks for login; the second tap, after logging
        // in, opens the comment dialog.
        assertTrue(loginAsked(a));
        loginInDialog(a, "tester", "test123");
        overlay.findViewById(R.id.post_replay).performClick();
        send("同问");
        // Polls the server until the tapped comment's chiledList holds two replies, the existing
        // one and the new one.
        waitFor(() -> api("cmd=getcomment&id=200001").optJSONArray("data").optJSONObject(0).optJSONArray("chiledList").length() == 2);
        JSONObject reply = api("cmd=getcomment&id=200001").getJSONArray("data").getJSONObject(0).getJSONArray("chiledList").getJSONObject(1);
        assertEquals("同问", reply.getString("comment"));
        // parent_id links the new reply to comment 5, the tapped comment.
        assertEquals("5", reply.getString("parent_id"));
    }
}
