/*
 * Runs FlashActivity, the launch screen, through its picture, video, skip and back paths. It also
 * checks how the getsplash answer fetched at start is stored for the next start. The preferences
 * splash_url, splash_video_url and splash_video_path carry the chosen splash between launches;
 * tests seed them with Utils.savePref before launch() and read them back with pref(). tick()
 * advances the main looper's clock to drive the one-second countdown, and opened() pops the next
 * activity the splash started. Tests that change the server's splash restore the type-1 picture in
 * finally, and a last test checks that App start deletes old log files.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallania.news.helper.Utils;
import com.tallania.news.quanjiao.R;
import com.tallania.news.service.DownloadFileServices;
import com.tallania.news.view.VideoFullScreenView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 the splash screen: the saved splash, skip, double back, and getsplash choosing the next one. */
public class SplashTest extends ServerTestCase {

    private static FlashActivity launch() {
        // Launched with the MAIN / LAUNCHER intent, the same one a home-screen launch delivers.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
    }

    private static String pref(String key) {
        return Utils.getPrefString(App.instance(), key);
    }

    private static String opened(FlashActivity flash) {
        // Returns null when nothing was started, which lets tests prove that main has not opened,
        // or has not opened a second time.
        Intent next = shadowOf(flash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void tick(int seconds) {
        // idleFor runs every delayed message that falls due within the span, so each countdown
        // step set to fire in it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A splash picture still loading when a test ends is never delivered (its answer goes with the
     * test's main looper), and a later load of the same picture would wait for it: each test gets
     * a new Glide.
     */
    @After
    public void forgetPictureLoads() {
        Glide.tearDown();
    }

    @Test
    public void savedSplashImageCountsDownThenOpensMain() {
        // The picture's address is saved before launch, so this start shows it from the first
        // frame.
        Utils.savePref(App.instance(), "splash_url", server.getBaseUrl() + "/files/img/splash.png");
        FlashActivity flash = launch();
        TextView skip = (TextView) flash.findViewById(R.id.keep_bt);
        ImageView image = (ImageView) flash.findViewById(R.id.image);
        // The countdown starts at 4 and is shown on the skip button.
        assertEquals("跳过4", skip.getText().toString());
        // the server's picture (720 px wide), not the bundled one (180 px)
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 180);
        // One second later the label reads 跳过3 and nothing has been opened yet.
        tick(1);
        assertEquals("跳过3", skip.getText().toString());
        assertNull(opened(flash));
        // Three seconds in all, the splash has finished and opened main.
        tick(2);
        assertTrue(flash.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(flash));
        tick(2); // the countdown has stopped: main is opened once
        assertNull(opened(flash));
    }

    @Test
    public void aSplashVideoThatCannotPlayCountsDownOverThePicture() throws Exception {
        // An empty temporary file is saved as the video, so playback reports an error.
        Utils.savePref(App.instance(), "splash_video_path", File.createTempFile("splash", ".mp4").getPath());
        FlashActivity flash = launch();
        VideoFullScreenView video = (VideoFullScreenView) flash.findViewById(R.id.sp_play);
        // The error callback is fired by hand, as the player would on failure.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // After the error the picture stays visible, and the countdown runs over it.
        assertEquals(View.VISIBLE, flash.findViewById(R.id.image).getVisibility());
        tick(4);
        assertEquals(MainActivity.class.getName(), opened(flash));
    }

    @Test
    public void skipOpensMainAndBackTwiceExits() {
        FlashActivity flash = launch();
        // Skip opens main at once and finishes the splash without waiting for the countdown.
        flash.findViewById(R.id.keep_bt).performClick();
        assertEquals(MainActivity.class.getName(), opened(flash));
        assertTrue(flash.isFinishing());

        FlashActivity second = launch();
        second.onBackPressed();
        // The first back press only warns with a toast and keeps the splash open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        // A second back press finishes it.
        second.onBackPressed();
        assertTrue(second.isFinishing());
        tick(4); // the countdown stopped: main is not opened after leaving
        assertNull(opened(second));
    }

    @Test
    public void getsplashSavesTheImageForTheNextStart() {
        launch();
        // The server's default answer is a picture, so getsplash saves its address for the next
        // start.
        waitFor(() -> pref("splash_url").equals(server.getBaseUrl() + "/files/img/splash.png"));
        // A picture answer leaves the video address empty.
        assertEquals("", pref("splash_video_url"));
    }

    @Test
    public void videoSplashIsDownloadedAndPlayedOnTheNextStart() {
        String url = server.getBaseUrl() + "/files/media/video1.mp4";
        // The server now answers with a video of type "0".
        server.setSplash("/files/media/video1.mp4", "0");
        try {
            FlashActivity flash = launch();
            waitFor(() -> pref("splash_video_url").equals(url));
            // The push service is started first, so the queue is read until the download service's
            // intent turns up.
            Intent download = shadowOf(flash).getNextStartedService(); // after the push service
            while (!download.getComponent().getClassName().equals(DownloadFileServices.class.getName())) {
                download = shadowOf(flash).getNextStartedService();
            }
            assertEquals(url, download.getStringExtra("url"));
            assertEquals(11, download.getIntExtra("notifyId", 0));
            // The download service is built from that intent and run by hand with start id 1.
            Robolectric.buildService(DownloadFileServices.class, download).create().startCommand(0, 1);
            // The path is saved only once the download has finished.
            waitFor(() -> pref("splash_video_path").length() > 0);
            // The saved file must have the served video's length, asserted here as 292 bytes.
            assertEquals(292, new File(pref("splash_video_path")).length());
            // the system restarts the killed service without its intent: it stops itself
            DownloadFileServices restarted = Robolectric.buildService(DownloadFileServices.class).create().get();
            // A null intent with start id 2 makes the service stop itself instead of downloading.
            restarted.onStartCommand(null, 0, 2);
            assertTrue(shadowOf(restarted).isStoppedBySelf());

            FlashActivity next = launch();
            VideoFullScreenView video = (VideoFullScreenView) next.findViewById(R.id.sp_play);
            // On the next start the saved video plays, the picture is hidden and the skip label
            // changes.
            assertEquals(View.VISIBLE, video.getVisibility());
            assertEquals(View.GONE, next.findViewById(R.id.image).getVisibility());
            assertEquals("跳过广告", ((TextView) next.findViewById(R.id.keep_bt)).getText().toString());
            assertEquals(pref("splash_video_path"), shadowOf(video).getVideoPath());
            // the end of the video opens main
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            assertEquals(MainActivity.class.getName(), opened(next));
        } finally {
            server.setSplash("/files/img/splash.png", "1");
        }
    }

    @Test
    public void splashTypeFourIsAPictureAndOtherTypesForgetTheSplash() throws Exception {
        // Both video preferences are seeded, along with a real file, so clearing them and deleting
        // the file can be checked.
        File video = File.createTempFile("splash", ".mp4");
        Utils.savePref(App.instance(), "splash_video_url", "old");
        Utils.savePref(App.instance(), "splash_video_path", video.getPath());
        // With type "4", getsplash saves the address as a picture splash.
        server.setSplash("/files/img/ad1.png", "4");
        try {
            launch();
            waitFor(() -> pref("splash_url").equals(server.getBaseUrl() + "/files/img/ad1.png"));
            // Concatenating the two preferences checks that both are empty at once.
            assertEquals("", pref("splash_video_url") + pref("splash_video_path"));

            Utils.savePref(App.instance(), "splash_video_path", video.getPath());
            // Type "2" is neither a picture nor a video here, so the whole saved splash is
            // forgotten.
            server.setSplash("/files/img/ad1.png", "2");
            launch();
            waitFor(() -> pref("splash_url").isEmpty());
            assertEquals("", pref("splash_video_url") + pref("splash_video_path"));
            // Forgetting the splash also deletes the downloaded video file.
            assertFalse(video.exists());
        } finally {
            server.setSplash("/files/img/splash.png", "1");
        }
    }

    @Test
    public void startDeletesLogFilesOlderThan90Days() throws Exception {
        // External storage is set to mounted so the log directory can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "log");
        dir.mkdirs();
        File old = new File(dir, "log-old.log");
        File recent = new File(dir, "log-recent.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // 100 days and 80 days fall on either side of the 90-day limit.
        old.setLastModified(System.currentTimeMillis() - Duration.ofDays(100).toMillis());
        recent.setLastModified(System.currentTimeMillis() - Duration.ofDays(80).toMillis());
        // onCreate is called again on the running App so its start-up cleanup runs over the files
        // just made.
        App.instance().onCreate();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
