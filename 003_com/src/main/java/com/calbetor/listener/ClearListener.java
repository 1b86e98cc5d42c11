/*
 * Carries no data; the implementer decides what to clear when CanClear is called.
 */
package com.calbetor.listener;

/**
 * Told when a video player's cached state may be cleared.
 */
public interface ClearListener {
    void CanClear();
}
