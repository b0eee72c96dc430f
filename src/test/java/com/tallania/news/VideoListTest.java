/*
 * Drives the video list two ways: through a started MainActivity's reporters tab, and through a
 * NewsListFragment hosted on its own. Robolectric shadows stand in for the accelerometer, the
 * media player, the main looper clock and toasts. The first test registers a sensor before opening
 * the tab and primes a media duration for the second row's URL. It then moves fake time forward so
 * playback goes from playing to complete, with a tilt and a back press in between. The second test
 * pages a video channel across a failed lookup and checks that a refresh followed by paging again
 * does not repeat page 2.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.quanjiao.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J7 short videos in the reporters tab: inline play, fullscreen on tilting, share panel at the end. */
public class VideoListTest extends HomeTestCase {

    @Test
    public void reportersTabPlaysAVideoInlineThenOffersSharing() {
        MainActivity main = startMain();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        main.findViewById(R.id.action_reporters).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
        NewsListFragment videos = (NewsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Four items are expected, and more than one child must be laid out, because the test
        // reads row index 1 next.
        waitFor(() -> videos.getListData().size() == 4 && list(videos).getRefreshableView().getChildCount() > 1);
        ListView rows = list(videos).getRefreshableView();
        // The failure message is the text of every visible row, so a wrong first row can be
        // diagnosed from the report.
        assertTrue(rows(rows).toString(), rows(rows).get(0).contains("访谈：交通局谈道路改造"));

        View row = rows.getChildAt(1);
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) row.findViewById(R.id.jc_videoplayer);
        assertEquals(server.getBaseUrl() + "/files/media/video1.mp4", player.url);
        // MediaInfo(5000, 100) gives the shadow player a 5 s clip with a 100 ms preparation delay;
        // the info is keyed by the player's own URL, so it must be added after reading player.url
        // and before the start click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        player.startButton.performClick();
        // Two seconds of looper time is well past the 100 ms preparation, so the player has
        // reached the playing state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(JZVideoPlayer.STATE_PLAYING, player.currentState);

        // held on its side the playing video goes fullscreen; back brings it back into the row
        SensorEvent tilt = SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(tilt);
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.screen);
        // The back press is taken by the fullscreen player, which returns to the list window, so
        // the activity itself is not finishing.
        main.onBackPressed();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_LIST, player.screen);
        assertFalse(main.isFinishing());

        // The 2 s already run plus these 4 s give 6 s of fake time, which is past the 5000 ms
        // duration, so playback completes and the row shows its end panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(JZVideoPlayer.STATE_COMPLETE, player.currentState);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shareLayout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.retryBt).getVisibility());
        row.findViewById(R.id.shareToWeixin).performClick();
        assertEquals("微信未安装!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageOfVideosWithoutUrlsShowsOnceItsLookupsAreAnswered() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment sits in a bare AppCompatActivity instead of MainActivity; commitNow
        // attaches it at once, so the wait below can read its list data straight away.
        NewsListFragment videos = NewsListFragment.newInstance("getvideolist", "321203", 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        // The first page holds 15 items.
        waitFor(() -> videos.getListData().size() == 15);
        // page 2 starts with a video without url: its getvod lookup fails, the page still shows
        CountDownLatch held = holdRequests();
        // The order matters: scroll to request page 2, take the server down, and only then release
        // the held latch, so that the held requests run while the server is down.
        HomeFeedTest.scrollToEnd(videos);
        serverDown();
        held.countDown();
        waitForAnswers();
        serverUp();
        // 15 items from page 1 plus the one item of page 2 make 16, even though page 2's lookup
        // failed.
        assertEquals(16, videos.getListData().size());

        // pulled down to page 1, then paged on: the looked-up page 2 shows once
        list(videos).getRefreshableView().setSelection(0);
        waitFor(() -> true);
        drag(list(videos), 20, 600);
        // After the pull-down the list is back to page 1 (15 items) and no longer refreshing, so
        // the next scroll pages from a clean state.
        waitFor(() -> videos.getListData().size() == 15 && !list(videos).isRefreshing());
        HomeFeedTest.scrollToEnd(videos);
        waitForAnswers();
        // Index 15 is the 16th item, the first one on page 2.
        assertEquals("200115", videos.getListData().get(15).getId());
        // Still 16 and not 17, so page 2 appears once after the refresh and paging again.
        assertEquals(16, videos.getListData().size());
    }
}
