/*
 * Drives the app's push path end to end under Robolectric. Each test feeds a JSON payload to
 * PushManager, passes the service intent this queues to one PushIntentService, reads back the
 * posted notification, and fires its content intent to see which activities start. startApp must
 * run first so FlashActivity has started push. push() relies on the newest started-service intent,
 * and tap() relies on the started-activity queue. PushIntentService.cnt is shared static state: it
 * grows by one per push, is the id the notification is posted under, and drops to 0 once
 * MainActivity opens from a tapped push.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.service.PushIntentService;
import com.tallania.news.service.PushService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** J2 push notifications and J28 the push switch in 我的. */
public class PushTest extends ServerTestCase {

    private Application app;
    /**
     * Built on the first push of a test and kept, so every later push in that test is handled by
     * the same service instance.
     */
    private PushIntentService service;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before FlashActivity is built, so any permission check made during its setup
        // already sees both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(FlashActivity.class).setup(); // starts push and registers PushIntentService
    }

    @Test
    public void pushShowsNotificationThatOpensTheItemOverMain() throws Exception {
        // cnt is static and carries over from earlier pushes, so only its growth by one is
        // checked, not an absolute value.
        int badge = PushIntentService.cnt;
        Notification n = push("{\"title\":\"早间快讯\",\"text\":\"今日要闻\",\"resid\":\"100001\",\"type\":1}");
        assertEquals(badge + 1, PushIntentService.cnt);
        assertEquals("早间快讯", n.extras.getString(Notification.EXTRA_TITLE));
        // After this push cnt is badge + 2, but n is still the first notification object; tapping
        // it must open 100001, so the later push must not have replaced its content intent.
        push("{\"title\":\"晚间快讯\",\"resid\":\"100002\",\"type\":1}"); // a second article: the first still opens its own
        // tap keeps the last two activities started, bottom first: get(0) is MainActivity
        // underneath and get(1) is the article on top.
        List<Intent> opened = tap(n);
        assertEquals(MainActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(NewsDetailActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("100001", ((News) opened.get(1).getParcelableExtra("news")).getId());

        // the article screen a push opens (NewsDetailActivity, which nothing else starts) fetches and shows the item
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, opened.get(1)).setup().get();
        TextView title = article.findViewById(R.id.title);
        // The article is fetched on a background thread, so the main looper is run until the title
        // is filled in.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("城东新建公园正式开放", title.getText().toString());
        assertTrue(shadowOf((WebView) article.findViewById(R.id.web_news)).getLastLoadDataWithBaseURL().data.contains("城东公园今天起免费开放"));
        assertEquals("点赞：36", ((TextView) article.findViewById(R.id.loveTv)).getText().toString());

        // Opening MainActivity with the intent from the tapped push is what resets cnt to 0.
        Robolectric.buildActivity(MainActivity.class, opened.get(0)).setup();
        assertEquals(0, PushIntentService.cnt);
    }

    @Test
    public void anArticleThatFailedToLoadOffersReloadAndTakesALike() throws Exception {
        Intent open = tap(push("{\"title\":\"t\",\"resid\":\"100002\",\"type\":1}")).get(1);
        // The server is taken down before the article is built, so its first fetch is refused.
        serverDown();
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        waitForAnswers();
        // On a failed load, the reload panel shows and the loading view is hidden.
        assertEquals(View.VISIBLE, article.findViewById(R.id.reload_layout).getVisibility());
        assertEquals(View.INVISIBLE, article.findViewById(R.id.list_loading_view).getVisibility());
        serverUp();
        // A like is still accepted when no like count was loaded.
        article.findViewById(R.id.btn_love).performClick(); // no like count was loaded
        waitForAnswers();
        assertEquals("已赞", ShadowToast.getTextOfLatestToast());
        // serverUp() has restored the address, so reloading fetches 100002 and the reload panel
        // hides again.
        article.findViewById(R.id.reload_bt).performClick();
        waitForAnswers();
        assertEquals(View.INVISIBLE, article.findViewById(R.id.reload_layout).getVisibility());
        assertEquals("全县春耕生产全面展开", ((TextView) article.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anArticleWithTensOfThousandsOfLikesTakesALike() throws Exception {
        Intent open = tap(push("{\"title\":\"t\",\"resid\":\"100008\",\"type\":1}")).get(1);
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        waitForAnswers();
        // A like count in the tens of thousands is shown in units of 万 with one decimal.
        assertEquals("点赞：1.2万", ((TextView) article.findViewById(R.id.loveTv)).getText().toString());
        article.findViewById(R.id.btn_love).performClick();
        waitForAnswers();
        assertEquals("已赞", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // type 1 is the push above, type 2 the big picture below
        int[] types = {0, 3};
        // Paired with types by index: type 0 opens PlayerActivity2 and type 3 opens
        // MusicPlayerActivity.
        Class<?>[] screens = {PlayerActivity2.class, MusicPlayerActivity.class};
        for (int i = 0; i < types.length; i++) {
            // Every payload uses the same resid, so only the type decides which screen ends up on
            // top at get(1).
            Intent top = tap(push("{\"title\":\"t\",\"resid\":\"1\",\"type\":" + types[i] + "}")).get(1);
            assertEquals(screens[i].getName(), top.getComponent().getClassName());
        }
        // any other type opens its address in a web view
        Intent web = tap(push("{\"type\":8,\"url\":\"http://127.0.0.1/p\"}")).get(1);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p", web.getStringExtra("key_url"));
    }

    @Test
    public void bigPictureComesFromThePushsPictureUrl() throws Exception {
        // The picture is served by the test server on loopback, so the notification's picture
        // really has to be downloaded.
        String pic = server.getBaseUrl() + "/files/img/news1.png";
        push("{\"title\":\"图\",\"bigPicUrl\":\"" + pic + "\",\"type\":2}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // push()'s return value is ignored; the notification is polled for until it is posted
        // under the current cnt.
        waitFor(() -> shadowOf(nm).getNotification(PushIntentService.cnt) != null);
        Notification n = shadowOf(nm).getNotification(PushIntentService.cnt);
        // A non-null EXTRA_PICTURE shows that the downloaded image was attached to the
        // notification.
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null);
        assertEquals(AlbumActivity.class.getName(), tap(n).get(1).getComponent().getClassName());
    }

    @Test
    public void pushSwitchIsSavedAndStopsPush() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar's action_news button switches to the page holding the push switch; idling
        // the main looper lets that page finish binding before the switch is read.
        main.findViewById(R.id.toolbar_layout).findViewById(R.id.action_news).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CompoundButton button = main.findViewById(R.id.push_Button);
        assertTrue(button.isChecked());
        button.performClick();
        // Turning the switch off saves the choice and stops PushService straight away.
        assertFalse(Utils.isPush(app));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A new start reads the saved choice and stops PushService again instead of leaving it
        // running.
        Robolectric.buildActivity(FlashActivity.class).setup(); // next start keeps push off
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolbar_layout).findViewById(R.id.action_news).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        button = main.findViewById(R.id.push_Button);
        // The switch is bound from the saved preference, so it shows off here.
        assertFalse(button.isChecked());
        button.performClick();
        assertTrue(Utils.isPush(app));
        // lastStartedService drains the queue, so this is the newest start, the one made by
        // turning the switch back on.
        assertEquals(PushService.class.getName(), lastStartedService().getComponent().getClassName());
    }

    /** Sends a payload through the push stand-in, the running push service handles it; returns the notification. */
    private Notification push(String payload) {
        // A successful send leaves a service-start intent queued, which is read next.
        assertTrue(PushManager.getInstance().sendTransmission(app, "m", payload.getBytes()));
        Intent intent = lastStartedService();
        if (service == null) service = Robolectric.buildIntentService(PushIntentService.class, intent).create().get();
        // Calling onHandleIntent directly runs the handling synchronously, so the notification is
        // already posted when the next line reads it.
        service.onHandleIntent(intent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under cnt as it stands after this push's increment.
        return shadowOf(nm).getNotification(PushIntentService.cnt);
    }

    private Intent lastStartedService() {
        ShadowApplication shadow = shadowOf(app);
        Intent last = null;
        // Drains every queued start and keeps the newest; it returns null if none was queued, and
        // later calls see only starts made after this one.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) last = i;
        return last;
    }

    /** Taps the notification: the activities it starts, bottom first. */
    private List<Intent> tap(Notification n) throws Exception {
        // Sending the PendingIntent makes Robolectric record each activity start it causes.
        n.contentIntent.send();
        List<Intent> started = new ArrayList<>();
        // Inserting at index 0 reverses the order the queue hands the intents out in, which gives
        // the bottom-first list the tests index.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
        // Only the last two are kept; fewer than two starts gives a negative fromIndex and an
        // IndexOutOfBoundsException.
        return started.subList(started.size() - 2, started.size());
    }
}
