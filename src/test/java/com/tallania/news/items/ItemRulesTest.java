/*
 * Checks two rules the item tests rely on. The comment input rejects emoji outright, and blank
 * text passes the client but is refused by the server. Follow and favourite actions answered as
 * already done are then shown as done on screen.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.tallania.news.MainActivity2;
import com.tallania.news.quanjiao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the item jobs rest on: the comment input and the "already done" answers. */
public class ItemRulesTest extends ItemTestCase {

    @Test
    public void commentInputDropsEmojiAndSendsBlankTextWhichTheServerRefuses() {
        login("tester", "test123");
        MainActivity2 a = ArticleTest.openArticle("100002");
        click(a, R.id.post_comment);
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.input);
        // A character outside the BMP clears the whole input, not only that character, so the
        // field ends empty.
        input.setText("好\uD83D\uDE00");
        assertEquals("", input.getText().toString());
        // U+2600 is rejected in the same way.
        input.setText("晴\u2600");
        assertEquals("", input.getText().toString());
        input.setText("好文");
        assertEquals("好文", input.getText().toString());

        // Three spaces are not empty, so unlike the empty-text case they are sent; the server
        // refuses them, the toast reports failure, and no comment is stored.
        send("   ");
        waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, api("cmd=getcomment&id=100002").optJSONArray("data").length());
    }

    @Test
    public void followAndFavouriteDoneElsewhereShowAsDone() {
        login("reader", "reader123");
        MainActivity2 known = ArticleTest.openArticle("100001");
        // Reader's follow of the author is already on the server, so the button settles on
        // followed.
        waitFor(() -> "已关注".equals(text(known, R.id.btn_attention)));

        String tester = login("tester", "test123").getId();
        MainActivity2 a = ArticleTest.openArticle("100001");
        waitForAnswers(); // the screen's own checks answered first: neither followed nor collected
        assertEquals("关注", text(a, R.id.btn_attention));
        assertEquals(R.drawable.icon_collect_normal, icon(a, R.id.btn_collect));
        // Follow and collect are done through the api after the screen's own checks, so the screen
        // still shows neither.
        api("cmd=addattention&id=2001&userid=" + tester);
        api("cmd=addcollection&id=100001&userid=" + tester);
        click(a, R.id.btn_attention);
        waitFor(() -> "已关注".equals(text(a, R.id.btn_attention)));
        click(a, R.id.btn_collect);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The click meets an existing favourite, yet the screen shows success and the pressed
        // icon.
        assertEquals(R.drawable.icon_collect_pressed, icon(a, R.id.btn_collect));
    }
}
