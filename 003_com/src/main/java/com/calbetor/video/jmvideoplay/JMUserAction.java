/*
 * One callback carries the action type, the url and the screen.
 */
package com.calbetor.video.jmvideoplay;

/**
 * Receives the user's actions on the current player (Jmvd.onEvent).
 */
public interface JMUserAction {
    void onEvent(int type, Object url, int screen);
}
