package com.tallania.news.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallania.news.helper.Util;

import org.fenvedor.library.debug.DEBUG;

/**
 * Plays one audio URL with a MediaPlayer and keeps the screen's controls in step: the SeekBar
 * follows the playing position (its secondary progress the buffered part) and the time label
 * shows the length of the track once it is known. The screen reaches the MediaPlayer itself
 * through the public field for completion, seeking and the current position.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "MusicPlayer";
    private static final long UPDATE_INTERVAL = 1000;

    public MediaPlayer mediaPlayer;

    private SeekBar mSeekBar;
    private TextView mTimeLabel;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** True once the current URL is prepared, i.e. start/pause/seek are allowed. */
    private boolean mPrepared = false;
    /** Whether the track should play once prepared (false after a pause while preparing). */
    private boolean mPlayWhenReady = false;

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mediaPlayer != null && mPrepared && mediaPlayer.isPlaying()) {
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public MusicPlayer(SeekBar seekBar, TextView timeLabel) {
        mSeekBar = seekBar;
        mTimeLabel = timeLabel;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Starts playing url from its beginning; playback begins as soon as enough is loaded.
     */
    public void playUrl(String url) {
        if (mediaPlayer == null) {
            return;
        }
        mHandler.removeCallbacks(mUpdateProgress);
        mPrepared = false;
        mPlayWhenReady = true;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            DEBUG.e(TAG, "cannot play " + url + ": " + e.getMessage());
            mPlayWhenReady = false;
        }
    }

    /** Resumes (or starts) playback. */
    public void play() {
        mPlayWhenReady = true;
        if (mediaPlayer != null && mPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startUpdates();
        }
    }

    public void pause() {
        mPlayWhenReady = false;
        if (mediaPlayer != null && mPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mHandler.removeCallbacks(mUpdateProgress);
    }

    /** Stops playback for good and frees the MediaPlayer. */
    public void stop() {
        mHandler.removeCallbacks(mUpdateProgress);
        mPlayWhenReady = false;
        if (mediaPlayer != null) {
            try {
                if (mPrepared) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                DEBUG.e(TAG, "stop: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        int duration = mp.getDuration();
        if (mTimeLabel != null && duration > 0) {
            mTimeLabel.setText(Util.stringForTime(duration));
        }
        if (mPlayWhenReady) {
            mp.start();
            startUpdates();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mSeekBar != null) {
            mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DEBUG.e(TAG, "error " + what + "/" + extra);
        mPrepared = false;
        mHandler.removeCallbacks(mUpdateProgress);
        // Returning false lets the completion listener of the screen reset its controls.
        return false;
    }

    private void startUpdates() {
        mHandler.removeCallbacks(mUpdateProgress);
        mHandler.post(mUpdateProgress);
    }

    private void updateProgress() {
        if (mediaPlayer == null || !mPrepared || mSeekBar == null) {
            return;
        }
        // While the user drags the bar it shows the finger's position, not the player's.
        if (mSeekBar.isPressed()) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            int position = mediaPlayer.getCurrentPosition();
            mSeekBar.setProgress((int) ((long) mSeekBar.getMax() * position / duration));
        }
    }
}
