/*
 * Abstract source of the in and out animations for one view swap; both take the ad size, which an
 * implementation is free to ignore.
 */
package com.altavel.adsdk.animation;

import android.view.animation.Animation;

/**
 * The pair of animations that swap two ad views: the new view comes in while the old one goes out.
 */
public abstract class SwitchAnime {

	public abstract Animation getSwichInAnime(int adSize);

	public abstract Animation getSwitchOutAnime(int adSize);
}
