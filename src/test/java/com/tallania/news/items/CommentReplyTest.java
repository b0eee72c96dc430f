/*
 * Opens the reply screen by tapping a comment on article 100001, then posts replies to the comment
 * and to a reply. It checks parent ids through getcomment's nested chiledList, and checks the
 * header's like and follow buttons against the server. Login is done before openReplies, so each
 * test opens a fresh screen after logging in.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.tallania.news.MainActivity2;
import com.tallania.news.comment.CommentReplayActivity;
import com.tallania.news.quanjiao.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J15 replies in CommentReplayActivity, opened from a comment of an article, and J18 on the commenter. */
public class CommentReplyTest extends ItemTestCase {

    /** Taps the older comment of article 100001 (comment 1, replies 2 and 3). */
    static CommentReplayActivity openReplies() {
        MainActivity2 article = ArticleTest.openArticle("100001");
        ((ListView) article.findViewById(R.id.comment_list)).performItemClick(row(article, R.id.comment_list, 1), 1, 0);
        // The tapped comment row records the intent, and the test starts CommentReplayActivity
        // from it.
        CommentReplayActivity a = open(CommentReplayActivity.class, shadowOf(article).getNextStartedActivity());
        waitFor(() -> true);
        return a;
    }

    static JSONArray replies() throws Exception {
        // Index 1 is the older comment; its replies are under the server's chiledList key.
        return api("cmd=getcomment&id=100001").getJSONArray("data").getJSONObject(1).getJSONArray("chiledList");
    }

    @Test
    public void repliesShowAndTakeAReplyToTheCommentAndToAReply() throws Exception {
        CommentReplayActivity anonymous = openReplies();
        click(anonymous, R.id.post_replay);
        assertTrue(loginAsked(anonymous));

        login("tester", "test123");
        CommentReplayActivity a = openReplies();
        assertEquals("2条回复", text(a, R.id.titleTv));
        click(a, R.id.post_replay);
        send("北门停车方便吗");
        waitFor(() -> "3条回复".equals(text(a, R.id.titleTv)));
        // The reply to the comment is added third in chiledList with parent_id 1, and the title
        // rises from 2 to 3.
        assertEquals("1", replies().getJSONObject(2).getString("parent_id"));

        RecyclerView list = a.findViewById(R.id.replay_list);
        list.scrollToPosition(2);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // header, new reply, then reply 2
        send("谢谢");
        waitFor(() -> "4条回复".equals(text(a, R.id.titleTv)));
        // The reply to reply 2 is added fourth with parent_id 2.
        assertEquals("2", replies().getJSONObject(3).getString("parent_id"));
    }

    @Test
    public void likeTheCommentAndFollowItsWriter() throws Exception {
        String tester = login("tester", "test123").getId();
        CommentReplayActivity a = openReplies();
        View header = ((RecyclerView) a.findViewById(R.id.replay_list)).getChildAt(0);
        header.findViewById(R.id.loveView).performClick();
        // The like count changes from 3 to 4 on screen at once, before the server answers.
        assertEquals("4", text(header, R.id.lovenum));
        waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
        // The server agrees at 4 for comment index 1.
        assertEquals(4, api("cmd=getcomment&id=100001").getJSONArray("data").getJSONObject(1).getInt("likenum"));

        header.findViewById(R.id.attentBt).performClick();
        waitFor(() -> "已关注".equals(text(header, R.id.attentBt)));
        // Following writer 1002 from the header gives 824 from checkattention, and unfollowing
        // gives 825.
        assertEquals(824, api("cmd=checkattention&id=1002&userid=" + tester).optInt("code"));
        header.findViewById(R.id.attentBt).performClick();
        waitFor(() -> "关注".equals(text(header, R.id.attentBt)));
        assertEquals(825, api("cmd=checkattention&id=1002&userid=" + tester).optInt("code"));
    }
}
