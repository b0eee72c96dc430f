/*
 * Plays an audio item in MusicPlayerActivity under a shadow media player with a primed duration.
 * It checks the item's fields, its WebView texts and lists, and then play, seek and pause by
 * advancing the main looper clock. A second test checks that a comment posted after a failed
 * comment load is listed.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.tallania.news.MusicPlayerActivity;
import com.tallania.news.quanjiao.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J11 audio in MusicPlayerActivity with player.MusicPlayer. */
public class AudioTest extends ItemTestCase {

    @Test
    public void audioShowsItsInfoAndPlaysPausesAndSeeks() {
        // The 90000 ms duration is registered for the audio URL before the screen opens, which is
        // why the total time reads 01:30; 0 means no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/files/media/audio1.wav"),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        int visits = Integer.parseInt(listItem("gethomelist", null, "400001").getVisit());
        MusicPlayerActivity a = open(MusicPlayerActivity.class, tap(listItem("gethomelist", null, "400001"), "gethomelist", null));
        waitFor(() -> "01:30".equals(text(a, R.id.music_time)) && count(a, R.id.list) > 0
                && count(a, R.id.ad_list) > 0 && count(a, R.id.comment_list) > 0);
        assertEquals("晨间广播：今日要闻", text(a, R.id.music_name));
        assertEquals("2025-03-10", text(a, R.id.music_date));
        // Opening the item adds one play to the visit count read from the list.
        assertEquals((visits + 1) + "播放", text(a, R.id.music_reder));
        assertEquals("孙浩", text(a, R.id.music_from));
        assertTrue(ArticleTest.body(a, R.id.music_lrc).contains("欢迎收听晨间广播"));
        assertTrue(ArticleTest.body(a, R.id.author_desc).contains("广播节目主持人"));
        assertEquals(6, count(a, R.id.list));
        assertEquals(1, count(a, R.id.comment_list));

        click(a, R.id.startButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.stopButton).getVisibility());
        SeekBar bar = a.findViewById(R.id.music_progress);
        // Half the bar's maximum is 45 s of the 90 s clip, and the seek is applied when tracking
        // stops.
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Playing for another 2.6 s from 45 s reaches 47.6 s, which is shown as 00:47.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("00:47", text(a, R.id.current_time));

        click(a, R.id.stopButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds after stopping leave the time at 00:47, so stop pauses playback.
        assertEquals("00:47", text(a, R.id.current_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.startButton).getVisibility());
    }

    @Test
    public void aCommentPostedAfterTheCommentsFailedToLoadIsListed() throws Exception {
        // Uses the getaudiolist channel 10120 list, not the home list.
        MusicPlayerActivity a = commentAfterAFailedLoad(MusicPlayerActivity.class, "getaudiolist", "10120", "400002");
        waitFor(() -> count(a, R.id.comment_list) == 1);
    }
}
