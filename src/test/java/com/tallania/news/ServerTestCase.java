package com.tallania.news;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.tallania.news.helper.ChannelManage;
import com.tallania.news.helper.Parser;
import com.tallania.news.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests that run the app against the stand-in news server: one in-process server per
 * test class, on a free loopback port, set as the app's "news.server" before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static NewsServer server;

    /** The app's requests (each an AsyncTask of HttpHelper) whose answers are not yet posted. */
    private static AtomicInteger requests;

    /** Holds the port of serverDown(), where nothing listens. */
    private static Socket down;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("news.server");
    }

    /** The app's requests fail at once (the connection is refused) until serverUp() or the test's end. */
    protected static void serverDown() throws IOException {
        down = new Socket();
        down.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        System.setProperty("news.server", "http://127.0.0.1:" + down.getLocalPort());
    }

    @After
    public void serverUp() throws IOException {
        System.setProperty("news.server", server.getBaseUrl());
        if (down != null) down.close();
        down = null;
    }

    /** The next test's new App builds its own channel manager, bound to its own database. */
    @After
    public void forgetChannelManager() {
        ChannelManage.channelManage = null;
    }

    /** Counts the app's requests as they start and end; they still run in the order they are sent. */
    @Before
    public void countRequests() {
        AtomicInteger open = requests = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            open.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run(); // posts the answer to the main looper before it returns
                } finally {
                    open.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until the condition holds (answers arrive on background threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Runs the main looper until every request the app has sent is answered and the answer handled. */
    public static void waitForAnswers() {
        waitFor(() -> {
            if (requests.get() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return requests.get() == 0;
        });
    }

    /** Keeps the app's requests from running (they queue in order) until the latch is counted down (20 s at most). */
    public static CountDownLatch holdRequests() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** The server's JSON answer to /api?query, sent as a form POST when post is given. */
    protected static JSONObject api(String query, String... post) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api?" + query).openConnection();
            if (post.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(post[0].getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs name in on the server (a new session) and keeps the answer as the app's user. */
    protected static User login(String name, String pwd) {
        User user = new User();
        assertTrue(Parser.parseUser(api("cmd=login", "name=" + name + "&pwd=" + pwd).toString(), 200, user).isSuccess());
        App.instance().setUser(user);
        return user;
    }
}
