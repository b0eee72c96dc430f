package com.tallania.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The splash video: a VideoView that fills all the space its parent gives it (the video is
 * stretched instead of letterboxed) and plays a local file with playVideo(path).
 */
public class VideoFullScreenView extends VideoView {

    public VideoFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // VideoView keeps the video's aspect ratio; the splash takes the whole area instead.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void playVideo(String path) {
        setVideoPath(path);
        start();
    }
}
