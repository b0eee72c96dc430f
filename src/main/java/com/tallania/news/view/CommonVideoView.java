package com.tallania.news.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Preview player of the video being posted: a VideoView with a play mark in the middle. A tap
 * pauses or resumes; the mark shows while the video is paused or has ended.
 */
public class CommonVideoView extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;
    private ImageView mPlayMark;

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mVideoView.setOnCompletionListener(this);

        mPlayMark = new ImageView(context);
        mPlayMark.setImageResource(android.R.drawable.ic_media_play);
        mPlayMark.setVisibility(View.GONE);
        addView(mPlayMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(this);
    }

    /**
     * Plays the local video file at path from its start.
     */
    public void start(String path) {
        mVideoView.setVideoPath(path);
        mVideoView.start();
        mPlayMark.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mPlayMark.setVisibility(View.VISIBLE);
        } else {
            mVideoView.start();
            mPlayMark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayMark.setVisibility(View.VISIBLE);
    }
}
