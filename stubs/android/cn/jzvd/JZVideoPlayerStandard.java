// Stand-in for the JiaoZi video player's JZVideoPlayerStandard, in the modified form the app calls
// (a small working replacement): a player with a picture (thumbImageView) until it plays, a start
// button (play / pause), an optional title bar (setShowTitle), a bottom bar with time, seek bar
// and fullscreen button (no seek bar or times for a live stream, setIsLive), and a state listener
// told when playback starts and when it completes. Tapping the video shows or hides the controls.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class JZVideoPlayerStandard extends JZVideoPlayer implements View.OnClickListener {

    public interface onStateListener {
        void onPlaying();

        void onComplete();
    }

    private static final int HIDE_CONTROLS_MS = 3000;

    public ImageView thumbImageView;
    public ImageView startButton;
    private final ProgressBar loading;
    private final TextView titleView;
    private final LinearLayout bottomBar;
    private final TextView positionView, durationView;
    private final SeekBar seekBar;
    private boolean showTitle = true;
    private boolean isLive;
    private boolean controlsShown = true;
    private onStateListener stateListener;

    /**
     * Progress is polled by a Runnable posted on this view every 500 ms, while the library updates
     * progress from a Timer task.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
                int duration = mediaPlayer.getDuration(), position = mediaPlayer.getCurrentPosition();
                seekBar.setMax(duration);
                seekBar.setProgress(position);
                positionView.setText(time(position));
                durationView.setText(time(duration));
                postDelayed(this, 500);
            }
        }
    };

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (currentState == STATE_PLAYING) {
                controlsShown = false;
                showControls();
            }
        }
    };

    /**
     * The controls are built in code here instead of being inflated from the library's layout, so
     * none of the library's view ids exist inside this player.
     */
    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(8);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setOnClickListener(this);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setBackgroundColor(0x66000000);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(dp(48), dp(48), Gravity.CENTER));

        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setPadding(pad, 0, pad, 0);
        positionView = timeView(context);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(bar.getProgress());
                }
                scheduleHide();
            }
        });
        durationView = timeView(context);
        ImageView fullscreen = new ImageView(context);
        fullscreen.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreen.setOnClickListener(this);
        bottomBar.addView(positionView);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bottomBar.addView(durationView);
        bottomBar.addView(fullscreen, new LinearLayout.LayoutParams(dp(36), dp(36)));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        textureView.setOnClickListener(this);
        setState(STATE_NORMAL);
    }

    private TextView timeView(Context context) {
        TextView v = new TextView(context);
        v.setTextColor(Color.WHITE);
        v.setTextSize(12);
        v.setText(time(0));
        return v;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** objects[0], if given, is the title. */
    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
        showControls();
    }

    /** A live stream has no length: the seek bar and times are hidden. */
    public void setIsLive(boolean live) {
        isLive = live;
        showControls();
    }

    public void setStateListener(onStateListener listener) {
        stateListener = listener;
    }

    @Override
    protected void setState(int state) {
        int old = currentState;
        super.setState(state);
        controlsShown = true;
        showControls();
        removeCallbacks(progressTask);
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            post(progressTask);
        }
        if (state == STATE_PLAYING) {
            scheduleHide();
        }
        if (stateListener != null && state != old) {
            if (state == STATE_PLAYING) {
                stateListener.onPlaying();
            } else if (state == STATE_COMPLETE) {
                stateListener.onComplete();
            }
        }
    }

    private void showControls() {
        int state = currentState;
        boolean started = state == STATE_PLAYING || state == STATE_PAUSE;
        thumbImageView.setVisibility(started ? GONE : VISIBLE);
        loading.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        startButton.setVisibility(state != STATE_PREPARING && controlsShown ? VISIBLE : GONE);
        startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        titleView.setVisibility(showTitle && controlsShown ? VISIBLE : GONE);
        bottomBar.setVisibility(started && controlsShown ? VISIBLE : GONE);
        int timeVisibility = isLive ? GONE : VISIBLE;
        positionView.setVisibility(timeVisibility);
        seekBar.setVisibility(isLive ? INVISIBLE : VISIBLE);
        durationView.setVisibility(timeVisibility);
    }

    private void scheduleHide() {
        removeCallbacks(hideControls);
        postDelayed(hideControls, HIDE_CONTROLS_MS);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton || v == thumbImageView) {
            switch (currentState) {
                case STATE_PLAYING:
                    pause();
                    break;
                case STATE_PAUSE:
                    resume();
                    break;
                case STATE_PREPARING:
                    break;
                default:
                    if (url != null && url.length() > 0) {
                        startVideo();
                    }
                    break;
            }
        } else if (v == textureView) {
            if (currentState == STATE_PLAYING) {
                controlsShown = !controlsShown;
                showControls();
                if (controlsShown) {
                    scheduleHide();
                }
            }
        } else if (screen == SCREEN_WINDOW_FULLSCREEN) { // the fullscreen button
            exitFullscreen();
        } else {
            startFullscreen();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTask);
        removeCallbacks(hideControls);
        super.onDetachedFromWindow();
    }
}
