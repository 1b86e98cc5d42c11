/*
 * The player calls this listener for its two end events.
 */
package com.calbetor.video.jmvideoplay;

/**
 * Told when the video has played to its end, and when the skip countdown has run out.
 */
public interface OnVideoPlayed {
    void onVideoPlayCompleted();

    void onTimerEnd();
}
