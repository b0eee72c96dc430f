/*
 * Checks the sharing paths of the article and video screens against the test server. wechat() puts
 * an in-memory WeChat API into App that records each request sent, and the tests wait on the size
 * of that list instead of reading it right after a tap. pick taps one cell of the share sheet
 * dialog that is showing. The tests then check the WeChat scene, link, title and thumbnail; at
 * positions 2 and 3 they check only that the sheet closes, and at position 4 that the Weibo
 * activity starts. The reward test drives WXEntryActivity with an error code and reads the gold
 * back from both the App user and the server.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tallania.news.App;
import com.tallania.news.MainActivity2;
import com.tallania.news.PlayerActivity2;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.quanjiao.wxapi.WXEntryActivity;
import com.tallania.news.share.WeiboShareActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J20 share through the share sheet and the share buttons, and the WeChat share reward. */
public class ShareTest extends ItemTestCase {

    /** Stands for an installed WeChat and keeps what is sent to it. */
    static List<SendMessageToWX.Req> wechat() {
        // A copy-on-write list keeps the reads made while polling consistent, even if sendReq is
        // called on another thread.
        List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<SendMessageToWX.Req>();
        // Replaces the API object App holds, so every later WeChat share in the test reaches this
        // recorder.
        App.instance().mWeixin = new IWXAPI() {
            public boolean isWXAppInstalled() { return true; }
            public boolean registerApp(String appId) { return true; }
            // The cast assumes each request is a SendMessageToWX.Req; any other type would throw
            // here. A list's add returns true, so every send reports success.
            public boolean sendReq(BaseReq req) { return sent.add((SendMessageToWX.Req) req); }
            // Incoming intents are never dispatched to a handler.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
        return sent;
    }

    /** Taps target number position of the share sheet that is showing. */
    static Dialog pick(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(R.id.share_gridview);
        // getChildAt(position) finds the cell only while the grid's first visible cell is position
        // 0; the position is passed as the id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return sheet;
    }

    static String url(SendMessageToWX.Req req) {
        // The cast assumes the message carries a webpage object, which holds the shared link.
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    @Test
    public void shareSheetSendsTheArticleToWeChatMomentsQqQzoneAndWeibo() {
        List<SendMessageToWX.Req> sent = wechat();
        MainActivity2 a = ArticleTest.openArticle("100001");
        click(a, R.id.btn_share);
        // The sheet offers five targets: here 0 sends to a WeChat session, 1 to the Timeline and 4
        // starts Weibo.
        assertEquals(5, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview)).getAdapter().getCount());
        // The sheet is checked to be closed at once, while the request itself is waited for on the
        // next line.
        assertFalse(pick(0).isShowing());
        waitFor(() -> sent.size() == 1);
        click(a, R.id.btn_share);
        pick(1);
        waitFor(() -> sent.size() == 2);
        assertEquals("http://www.news-share.example/share/articledetail.do?id=100001", url(sent.get(0)));
        assertEquals("城东新建公园正式开放", sent.get(0).message.title);
        // A non-empty thumbData means a thumbnail image was attached to the message.
        assertTrue(sent.get(0).message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);

        click(a, R.id.btn_share);
        assertFalse(pick(2).isShowing());
        click(a, R.id.btn_share);
        assertFalse(pick(3).isShowing());
        click(a, R.id.btn_share);
        pick(4);
        // The Weibo pick starts an activity and passes the News as a parcelable extra named
        // "news".
        Intent weibo = shadowOf(a).getNextStartedActivity();
        assertEquals("100001", ((News) weibo.getParcelableExtra("news")).getId());
        ActivityController<WeiboShareActivity> w = Robolectric.buildActivity(WeiboShareActivity.class, weibo).setup();
        // Delivers a Weibo response with error code 0 through onNewIntent, after which the share
        // activity finishes.
        w.newIntent(new Intent().putExtra(BaseResponse.EXTRA_ERR_CODE, 0));
        assertTrue(w.get().isFinishing());
    }

    @Test
    public void videoShareButtonsSendTheVideoPage() {
        // The MediaInfo gives 60000 ms of duration and no preparation delay, so ShadowMediaPlayer
        // can prepare the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/files/media/video1.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<SendMessageToWX.Req> sent = wechat();
        PlayerActivity2 a = VideoTest.openVideo("getvideolist", "10116", "200001");
        // The player's own button sends straight to WeChat with the Timeline scene, with no sheet.
        click(a, R.id.shareToFriend);
        waitFor(() -> sent.size() == 1);
        assertEquals("http://www.news-share.example/share/video.do?id=200001", url(sent.get(0)));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        click(a, R.id.btn_share);
        pick(0);
        waitFor(() -> sent.size() == 2);
        // The sheet's link, unlike the button's, adds the list id 10116 as cid after a doubled
        // "&&", so the two paths build different URLs for the same video.
        assertEquals("http://www.news-share.example/share/video.do?id=200001&&cid=10116", url(sent.get(1)));
    }

    @Test
    public void wechatSuccessSendsShareAndAddsTheReturnedGold() throws Exception {
        String tester = login("tester", "test123").getId();
        // The variable name marks error code -2 as a cancel; the entry activity finishes without
        // any wait.
        Activity cancelled = open(WXEntryActivity.class, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, -2));
        assertTrue(cancelled.isFinishing());
        Activity shared = open(WXEntryActivity.class, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, 0));
        // With code 0 the finish is awaited, since it may come only after the server call answers.
        waitFor(shared::isFinishing);
        assertEquals(15, App.instance().getUser_2().getGold());
        assertEquals(5, App.instance().getUser_2().getGoldActive());
        assertEquals(15, api("cmd=getuserinfo&userid=" + tester).getJSONObject("data").getInt("gold"));
    }
}
