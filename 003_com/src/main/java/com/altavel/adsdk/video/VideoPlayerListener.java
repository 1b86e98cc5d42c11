/*
 * Receives the playback events of a video ad player. Every call passes the Player, so a listener
 * can read the position and length at that moment.
 */
package com.altavel.adsdk.video;

public interface VideoPlayerListener {

    void onVideoClick(Player player);

    void onVideoComplete(Player player);

    void onVideoError(Player player);

    void onVideoPause(Player player);

    void onVideoPlay(Player player);

    void onVideoResume(Player player);

    /**
     * @param currentPosition seconds played
     * @param duration        seconds of the whole video
     */
    void onVideoProgress(Player player, int currentPosition, int duration);

    void onVideoVolumeChanged(Player player, int leftDelta);
}
