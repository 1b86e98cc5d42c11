/*
 * Callbacks for a splash ad's show, click, dismissal and failure.
 */
package com.altavel.adsdk;

public interface SplashAdListener {

    public void onSplashAdShow();

    public void onSplashAdClick();

    public void onSplashAdDismiss();

    public void onSplashAdFailed(String msg);
}
