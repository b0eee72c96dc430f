package com.tallania.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tallania.news.helper.ChannelManage;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app against the stand-in news server: one in-process server per
 * test class, on a free loopback port, set as the app's "news.server" before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static NewsServer server;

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

    /** The next test's new App builds its own channel manager, bound to its own database. */
    @After
    public void forgetChannelManager() {
        ChannelManage.channelManage = null;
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
}
