/*
 * A single callback with no arguments, so the listener learns only of success, never of failure.
 */
package com.calbetor.listener;

/**
 * Told when a deferred splash ad has loaded and can be shown.
 */
public interface OnCalbeTorLoadAdListener {
    void loadAdSuccess();
}
