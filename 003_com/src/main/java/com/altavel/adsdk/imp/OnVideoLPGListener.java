/*
 * Declares a single no-argument callback that implementers run when notified of a click.
 */
package com.altavel.adsdk.imp;

public interface OnVideoLPGListener {
    void onVideoLPGClickListener();
}
