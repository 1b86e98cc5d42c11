/*
 * Exposes the playing video's position and length to listeners and to progress polling.
 */
package com.altavel.adsdk.video;

/**
 * The playing video, passed to every VideoPlayerListener call; times in milliseconds.
 */
public interface Player {

    int getCurrentPosition();

    int getDuration();
}
