/*
 * Wraps a TrackingVideoView and a countdown label in one frame and exposes play, pause, resume,
 * mute and stop to ad code. Every call is forwarded to the video view, which also delivers the
 * callbacks. The view's own listener keeps the label in step with playback. pause and resume share
 * pausedPosition, so resume acts only after a pause, and only once.
 */
package com.altavel.adsdk.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The video of a video ad: a TrackingVideoView with the seconds left shown in a TextView tagged
 * "countdowntextview".
 */
public class VideoPlayerView extends FrameLayout implements Player {
    private TrackingVideoView videoView;
    private TextView countdown;
    /**
     * -1 means no pause is pending; any other value is the position in milliseconds saved by
     * pause.
     */
    private int pausedPosition = -1;

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new TrackingVideoView(context, this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        countdown = new TextView(context);
        countdown.setTag("countdowntextview");
        countdown.setTextColor(Color.WHITE);
        // Added after the video, so it is drawn on top of it, in the bottom-left corner.
        addView(countdown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
        videoView.addCallback(new VideoPlayerListener() {
            @Override
            public void onVideoProgress(Player player, int currentPosition, int duration) {
                // A duration of 0 means the length is not known yet, so the label keeps its text.
                // max clamps at 0: duration 15 at position 6 shows 9, and at position 16 shows 0.
                if (duration > 0) {
                    countdown.setText(String.valueOf(Math.max(0, duration - currentPosition)));
                }
            }

            @Override
            public void onVideoClick(Player player) {
            }

            @Override
            public void onVideoComplete(Player player) {
            }

            @Override
            public void onVideoError(Player player) {
            }

            @Override
            public void onVideoPause(Player player) {
            }

            @Override
            public void onVideoPlay(Player player) {
            }

            @Override
            public void onVideoResume(Player player) {
            }

            @Override
            public void onVideoVolumeChanged(Player player, int leftDelta) {
            }
        });
    }

    /**
     * Plays a file path or a URL.
     */
    public void playAd(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }

    public void addCallback(VideoPlayerListener callback) {
        videoView.addCallback(callback);
    }

    public void setMute() {
        videoView.setMute();
    }

    public void setSysMute() {
        videoView.setSysMute();
    }

    public void start() {
        videoView.start();
    }

    /**
     * TrackingVideoView.pause() stops playback, so the video is opened again at the saved position.
     */
    public void resume() {
        if (pausedPosition < 0) {
            return;
        }
        videoView.resume();
        // The seek comes after resume() and before start(), so playback begins at the saved
        // position and not at 0.
        videoView.seekTo(pausedPosition);
        pausedPosition = -1;
        videoView.start();
    }

    public void pause() {
        // The position is read first, while the video still holds it.
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void stopAd() {
        videoView.stopPlayback();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }
}
