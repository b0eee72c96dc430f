// Stand-in for the JiaoZi video player's JZVideoPlayer, in the modified form the app calls (a small
// working replacement): plays a url through android.media.MediaPlayer onto a TextureView, one
// player at a time, with a fullscreen mode. The statics act on the player that holds the media:
// backPress leaves fullscreen, releaseAllVideos stops it, goOnPlayOnPause / goOnPlayOnResume
// pause it with the screen and go on playing after.
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Each player here owns its own MediaPlayer and TextureView, unlike the library, where a shared
 * media manager holds one media player and its texture for all players.
 */
public abstract class JZVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    /** The player that holds the media, if any. */
    static JZVideoPlayer current;
    private static boolean pausedWithScreen;

    public String url = "";
    public int screen = SCREEN_WINDOW_NORMAL;
    public int currentState = STATE_NORMAL;

    protected MediaPlayer mediaPlayer;
    protected final TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private int videoWidth, videoHeight;

    private ViewGroup normalParent;
    private int normalIndex, normalScreen, normalOrientation;
    private ViewGroup.LayoutParams normalParams;

    /**
     * Only the (Context, AttributeSet) constructor is given here, while the library's player also
     * has a one-argument (Context) constructor.
     */
    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // the video's aspect ratio, fitted into the player
                int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
                if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
                    if ((long) w * videoHeight > (long) h * videoWidth) {
                        w = h * videoWidth / videoHeight;
                    } else {
                        h = w * videoHeight / videoWidth;
                    }
                }
                setMeasuredDimension(w, h);
            }
        };
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Shows the new state; subclasses update their controls. */
    protected void setState(int state) {
        currentState = state;
    }

    public void setUp(String url, int screen, Object... objects) {
        if (this == current && !url.equals(this.url)) {
            release();
        }
        this.url = url;
        if (this.screen == SCREEN_WINDOW_FULLSCREEN) {
            normalScreen = screen; // taken back on leaving fullscreen
        } else {
            this.screen = screen;
        }
        if (mediaPlayer == null) {
            setState(STATE_NORMAL);
        }
    }

    protected void startVideo() {
        if (current != null && current != this) {
            current.release();
        }
        current = this;
        releaseMedia();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceTexture != null) {
                mediaPlayer.setSurface(new Surface(surfaceTexture));
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            releaseMedia();
            setState(STATE_ERROR);
        }
    }

    protected void pause() {
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSE);
        }
    }

    protected void resume() {
        if (mediaPlayer != null && currentState == STATE_PAUSE) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    /** Stops and frees the media, leaves fullscreen, and shows the player as new. */
    public void release() {
        if (screen == SCREEN_WINDOW_FULLSCREEN) {
            exitFullscreen();
        }
        releaseMedia();
        if (current == this) {
            current = null;
        }
        setState(STATE_NORMAL);
    }

    private void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        releaseMedia();
        setState(STATE_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releaseMedia();
        setState(STATE_ERROR);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        textureView.requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // while media plays the texture is kept, to be put back when the view is shown again
        if (mediaPlayer != null) {
            return false;
        }
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceTexture != null && textureView.getSurfaceTexture() != surfaceTexture) {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Moves the player over the whole window, in landscape. */
    public void startFullscreen() {
        // This stub moves this same view into the content view and back again, while the library
        // builds a new player instance for the fullscreen window.
        Activity activity = activity();
        if (activity == null || screen == SCREEN_WINDOW_FULLSCREEN || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = screen;
        normalOrientation = activity.getRequestedOrientation();
        normalParent.removeView(this);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        screen = SCREEN_WINDOW_FULLSCREEN;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setState(currentState);
    }

    /** Puts the player back where it was before startFullscreen. */
    public void exitFullscreen() {
        Activity activity = activity();
        if (screen != SCREEN_WINDOW_FULLSCREEN || normalParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        normalParent = null;
        screen = normalScreen;
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(normalOrientation);
        }
        setState(currentState);
    }

    /** Leaves fullscreen if a player is in it; false when there was nothing to go back from. */
    public static boolean backPress() {
        if (current != null && current.screen == SCREEN_WINDOW_FULLSCREEN) {
            current.exitFullscreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
        pausedWithScreen = false;
    }

    public static void goOnPlayOnPause() {
        if (current != null && current.currentState == STATE_PLAYING) {
            current.pause();
            pausedWithScreen = true;
        }
    }

    public static void goOnPlayOnResume() {
        if (current != null && pausedWithScreen) {
            current.resume();
        }
        pausedWithScreen = false;
    }

    /** Turns the playing video to fullscreen when the device is held on its side. */
    public static class JZAutoFullscreenListener implements SensorEventListener {
        private long lastSwitch;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1];
            long now = SystemClock.uptimeMillis();
            if (Math.abs(x) > 7.5f && Math.abs(y) < 3f && now - lastSwitch > 2000 && current != null
                    && current.currentState == STATE_PLAYING && current.screen != SCREEN_WINDOW_FULLSCREEN) {
                lastSwitch = now;
                current.startFullscreen();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
