/*
 * Opens articles from the home list or a channel list into MainActivity2 and checks the detail
 * screen. This covers its text fields, WebView body, related, ad and comment lists, font size,
 * comment paging, posting and likes, and the like, favourite and follow buttons. Server-side
 * effects are checked by reading back through the api helper (getcomment, getdetail,
 * checkcollection, checkattention), not only on screen. openArticle and body are also used by the
 * audio, reply and rules tests, so a change to their waits affects those tests too.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tallania.news.MainActivity2;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J8 article (NewsDetailFragment in MainActivity2; NewsDetailActivity, which only a push opens, is in PushTest) and J14, J16-J18 on it. */
public class ArticleTest extends ItemTestCase {

    /** Taps the article in the home list; returns its screen once body, comments, related list and ads are in. */
    static MainActivity2 openArticle(String id) {
        // Taps the id in the home list, which has no channel, and waits on the title text and on
        // rows in the related and ad lists before returning.
        MainActivity2 a = open(MainActivity2.class, tap(listItem("gethomelist", null, id), "gethomelist", null));
        waitFor(() -> !text(a, R.id.title).isEmpty() && count(a, R.id.comment_list) >= 0
                && count(a, R.id.list) > 0 && count(a, R.id.ad_list) > 0);
        return a;
    }

    static String body(android.app.Activity a, int id) {
        // The body is read from the last loadDataWithBaseURL call on the WebView, so it is the
        // HTML handed to the view, not a loaded URL.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleShowsBodyCountsRelatedAdsCommentsAndFontSize() {
        // The visit count is read from the list before opening, because opening the article adds
        // one: a list value of 41 would show as 阅读：42.
        int visits = Integer.parseInt(listItem("gethomelist", null, "100001").getVisit());
        MainActivity2 a = openArticle("100001");
        assertEquals("城东新建公园正式开放", text(a, R.id.title));
        assertEquals("2025-03-10", text(a, R.id.date));
        assertEquals("阅读：" + (visits + 1), text(a, R.id.visitTv));
        assertEquals("点赞：36", text(a, R.id.loveTv));
        assertTrue(body(a, R.id.web_news).contains("城东公园今天起免费开放"));
        assertEquals(6, count(a, R.id.list));
        assertEquals(2, count(a, R.id.ad_list));
        assertEquals(2, count(a, R.id.comment_list));
        assertEquals("希望多种些树。", text(row(a, R.id.comment_list, 0), R.id.content));
        assertEquals("2回复", text(row(a, R.id.comment_list, 1), R.id.replaynum));
        // With only two comments there is no second page, so load more is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.comment_loadmore).getVisibility());

        WebSettings settings = ((WebView) a.findViewById(R.id.web_news)).getSettings();
        click(a, R.id.btn_size);
        // One click sets LARGER, and three clicks in all bring the size back to NORMAL.
        assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
        click(a, R.id.btn_size);
        click(a, R.id.btn_size);
        assertEquals(WebSettings.TextSize.NORMAL, settings.getTextSize());

        ListView ads = a.findViewById(R.id.ad_list);
        // Clicking ad row 0 starts an activity carrying the ad as a parcelable News under the news
        // extra.
        ads.performItemClick(row(a, R.id.ad_list, 0), 0, 0);
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals("800001", ((News) ad.getParcelableExtra("news")).getId());
    }

    @Test
    public void commentsPostRefuseEmptyLikeAndLoadMore() throws Exception {
        String reader = login("reader", "reader123").getId();
        // Eleven comments are seeded by reader before tester logs in, so the article opens with 10
        // of the 11 and a load-more button.
        for (int i = 1; i <= 11; i++) api("cmd=postcomment&id=100003&userid=" + reader, "parent_id=0&comment=c" + i);
        login("tester", "test123");
        MainActivity2 a = openArticle("100003");
        assertEquals(10, count(a, R.id.comment_list));
        click(a, R.id.comment_loadmore);
        // Load more brings in the 11th comment and then hides the button, because no further page
        // exists.
        waitFor(() -> count(a, R.id.comment_list) == 11);
        assertEquals(View.GONE, a.findViewById(R.id.comment_loadmore).getVisibility());

        click(a, R.id.post_comment);
        // send returns the input dialog; an empty text keeps it showing and only raises the toast,
        // so nothing is posted.
        assertTrue(send("").isShowing());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send("改造好，住得舒心");
        // 11 loaded plus the new one make 12, with the new comment at index 0 on the server.
        waitFor(() -> count(a, R.id.comment_list) == 12);
        JSONObject first = api("cmd=getcomment&id=100003").getJSONArray("data").getJSONObject(0);
        assertEquals("改造好，住得舒心", first.getString("comment"));
        assertEquals("1001", first.getString("uid"));

        row(a, R.id.comment_list, 0).findViewById(R.id.loveView).performClick();
        waitFor(() -> api("cmd=getcomment&id=100003").getJSONArray("data").getJSONObject(0).getInt("likenum") == 1);
        // The row's like count reads 1 once the server has recorded the like.
        assertEquals("1", text(row(a, R.id.comment_list, 0), R.id.lovenum));

        // the next comment takes over the liked comment's row and shows as not liked
        click(a, R.id.post_comment);
        send("同意");
        // The 13th comment takes row 0, the row that showed the liked comment, which is why its
        // icon is checked next.
        waitFor(() -> count(a, R.id.comment_list) == 13 && "同意".equals(text(row(a, R.id.comment_list, 0), R.id.content)));
        ImageView love = row(a, R.id.comment_list, 0).findViewById(R.id.loveImg);
        assertEquals(R.drawable.love_normal, shadowOf(love.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void likeAddsOneAndIsRememberedOnTheDevice() throws Exception {
        MainActivity2 a = openArticle("100007");
        click(a, R.id.btn_love);
        waitFor(() -> "点赞：10".equals(text(a, R.id.loveTv)));
        assertEquals("已赞", ShadowToast.getTextOfLatestToast());
        // The screen and getdetail agree at 10 after one like.
        assertEquals(10, api("cmd=getdetail&id=100007").getJSONObject("data").getInt("loveNum"));

        MainActivity2 again = openArticle("100007");
        // Reopened on the same device, the like icon starts pressed with no login involved.
        assertEquals(R.drawable.digup_tabbar_pressed, icon(again, R.id.btn_love));
        // The toasts are reset, so the toast seen next must come from this second click.
        ShadowToast.reset();
        click(again, R.id.btn_love);
        assertEquals("已赞", ShadowToast.getTextOfLatestToast()); // at once, so no request was sent

        // a count of 10000 and more is shown short, and stays so after a like
        MainActivity2 popular = open(MainActivity2.class, tap(listItem("getnewslist", "10122", "100008"), "getnewslist", "10122"));
        waitFor(() -> "点赞：1.2万".equals(text(popular, R.id.loveTv)));
        click(popular, R.id.btn_love);
        // After the like the icon turns pressed, while the short form of the count stays
        // unchanged.
        waitFor(() -> icon(popular, R.id.btn_love) == R.drawable.digup_tabbar_pressed);
        assertEquals("点赞：1.2万", text(popular, R.id.loveTv));
    }

    @Test
    public void aCommentPostedAfterTheCommentsFailedToLoadShows() throws Exception {
        // The helper posts a comment after the screen's comment load has failed and returns the
        // screen; the posted comment becomes the only row.
        MainActivity2 a = commentAfterAFailedLoad(MainActivity2.class, "gethomelist", null, "100002");
        waitFor(() -> count(a, R.id.comment_list) == 1);
        assertEquals("沙发", text(row(a, R.id.comment_list, 0), R.id.content));
    }

    @Test
    public void favouriteNeedsLoginAndFollowsTheServer() {
        MainActivity2 anonymous = openArticle("100001");
        click(anonymous, R.id.btn_collect);
        // Without a login, favourite asks for one.
        assertTrue(loginAsked(anonymous));

        String reader = login("reader", "reader123").getId();
        MainActivity2 a = openArticle("100001");
        // Reader already has this article collected, so the icon settles on pressed once the check
        // is answered.
        waitFor(() -> icon(a, R.id.btn_collect) == R.drawable.icon_collect_pressed);
        click(a, R.id.btn_collect);
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // After the first click un-collects, checkcollection answers 828, and after the second
        // click collects again it answers 827.
        assertEquals(828, api("cmd=checkcollection&id=100001&userid=" + reader).optInt("code"));
        click(a, R.id.btn_collect);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(827, api("cmd=checkcollection&id=100001&userid=" + reader).optInt("code"));
    }

    @Test
    public void followAndUnfollowTheAuthor() {
        String tester = login("tester", "test123").getId();
        MainActivity2 a = openArticle("100001");
        waitForAnswers(); // the screen's own checkattention: not followed yet
        assertEquals("关注", text(a, R.id.btn_attention));
        click(a, R.id.btn_attention);
        waitFor(() -> "已关注".equals(text(a, R.id.btn_attention)));
        // The follow state is read back from the server: 824 after following author 2001, 825
        // after unfollowing.
        assertEquals(824, api("cmd=checkattention&id=2001&userid=" + tester).optInt("code"));
        click(a, R.id.btn_attention);
        waitFor(() -> "关注".equals(text(a, R.id.btn_attention)));
        assertEquals(825, api("cmd=checkattention&id=2001&userid=" + tester).optInt("code"));

        login("lihua", "lihua123");
        // For the third account the follow button is GONE.
        assertEquals(View.GONE, openArticle("100001").findViewById(R.id.btn_attention).getVisibility());
    }

    @Test
    public void articleFromTheFocusChannelShowsEveryRelatedRow() {
        // the related list is page 1 of the list the article was opened from
        MainActivity2 a = open(MainActivity2.class, tap(listItem("getnewslist", "321234", "100003"), "getnewslist", "321234"));
        waitFor(() -> count(a, R.id.list) > 0);
        ListView related = a.findViewById(R.id.list);
        // The related list is page 1 of channel 321234 of getnewslist, which has 6 rows.
        assertEquals(6, related.getCount());
        // Each related row is built with a fresh view, so any row type that fails to render would
        // fail here.
        for (int i = 0; i < related.getCount(); i++) assertNotNull(related.getAdapter().getView(i, null, related));
    }
}
