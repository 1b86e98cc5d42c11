/*
 * Abstract holder of an interstitial's content: a subclass supplies the view for a given activity
 * and a done() hook, stopContent does nothing unless overridden, and by default the view fills its
 * parent, centred.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The ad view and its size, handed to InterstitialAdActivity through a Sharable; the activity
 * calls stopContent() when its close button is pressed.
 */
public abstract class AdActivityContentWrapper {

	public abstract void done();

	public void stopContent() {
	}

	public ViewGroup.LayoutParams getContentLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	public abstract View getContentView(Activity activity);
}
