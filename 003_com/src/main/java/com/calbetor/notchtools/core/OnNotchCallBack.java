/*
 * Receives the NotchProperty from NotchTools.notch, once per call when a callback is given.
 */
package com.calbetor.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
