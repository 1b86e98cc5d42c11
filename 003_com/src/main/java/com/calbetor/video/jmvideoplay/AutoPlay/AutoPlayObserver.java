/*
 * Lets the auto-play logic ask a player whether it shows, how much of it is visible and what state
 * it is in, and then start it or cancel a play it asked for.
 */
package com.calbetor.video.jmvideoplay.AutoPlay;

import com.calbetor.video.jmvideoplay.JMobVideoPlayer;

/**
 * A player that AutoPlayManager starts and stops as it comes into and out of sight.
 */
public interface AutoPlayObserver {
    void play(Boolean isRelease);

    /**
     * Drops a play that was asked for and has not yet happened.
     */
    void onVideoPause();

    JMobVideoPlayer getJMobVideoPlayer();

    Boolean isShow();

    int getPlayState();

    /**
     * The height of the part of the player that is on screen.
     */
    int getShowHight();
}
