/*
 * Three static slots with no locking, which JMMediaManager reads to route player events.
 * getCurrentjmvd picks one slot by priority, and completeAll finishes the two floors and clears
 * them. The full-screen slot is changed only through its own setter and clearFullScreenVideo.
 */
package com.calbetor.video.jmvideoplay;

import com.calbetor.utils.LogUtil;

/**
 * Keeps the players in use: the first floor is the player in the list that plays, the second floor its
 * full-screen copy, and the full-screen video the one that LoadFullScreenVideo hands to the video screens.
 */
public class JmvdMgr {
    private static Jmvd FIRST_FLOOR_JMVD;
    private static Jmvd SECOND_FLOOR_JMVD;
    private static Jmvd FULL_SCREEN_JMVD;

    public static Jmvd getFirstFloor() {
        return FIRST_FLOOR_JMVD;
    }

    public static void setFirstFloor(Jmvd jmvd) {
        FIRST_FLOOR_JMVD = jmvd;
    }

    public static Jmvd getSecondFloor() {
        return SECOND_FLOOR_JMVD;
    }

    public static void setSecondFloor(Jmvd jmvd) {
        SECOND_FLOOR_JMVD = jmvd;
    }

    public static void setFullScreenVideo(Jmvd jmvd) {
        FULL_SCREEN_JMVD = jmvd;
    }

    public static void clearFullScreenVideo() {
        FULL_SCREEN_JMVD = null;
    }

    /**
     * The full-screen video if one is set, else the second floor, else the first floor.
     */
    public static Jmvd getCurrentjmvd() {
        // While a full-screen video is set, it gets every event even when floors are also set.
        if (FULL_SCREEN_JMVD != null) {
            return FULL_SCREEN_JMVD;
        }
        if (SECOND_FLOOR_JMVD != null) {
            return SECOND_FLOOR_JMVD;
        }
        return FIRST_FLOOR_JMVD;
    }

    /**
     * Ends the playing of both floors and forgets them; tag names the caller in the log.
     */
    public static void completeAll(String tag) {
        LogUtil.d("completeAll " + tag);
        // The full-screen copy ends before the list player does, and FULL_SCREEN_JMVD is left as
        // it is.
        if (SECOND_FLOOR_JMVD != null) {
            SECOND_FLOOR_JMVD.onCompletion();
            SECOND_FLOOR_JMVD = null;
        }
        if (FIRST_FLOOR_JMVD != null) {
            FIRST_FLOOR_JMVD.onCompletion();
            FIRST_FLOOR_JMVD = null;
        }
    }
}
