/*
 * Chooses and builds switch animations. randomAnimeType picks a type, and getSwitchAnimation turns
 * a type into a SwitchAnime. Fades are AlphaAnimations lasting Constants.Anime_Duration.
 */
package com.altavel.adsdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.altavel.adsdk.Constants;

import java.util.Random;

/**
 * Type 2 is the rotation; every other type, such as the splash's 68, fades. Never returns null.
 */
public class SwitchAnimeFactory {
	static final int ROTATION = 2;
	static final int FADE = 3;
	private static final Random random = new Random();

	/**
	 * One of the types above; never 1, the type an AdView starts from, so its first switch sets an animation.
	 */
	public static int randomAnimeType() {
		// Even odds between 2 and 3.
		return random.nextBoolean() ? ROTATION : FADE;
	}

	public static SwitchAnime getSwitchAnimation(int type) {
		if (type == ROTATION) {
			return new RotationAnime();
		}
		// A fresh anonymous object on every call; adSize is ignored, and the in fade goes from
		// alpha 0 to 1 while the out fade goes from 1 to 0.
		return new SwitchAnime() {
			@Override
			public Animation getSwichInAnime(int adSize) {
				return fade(0.0f, 1.0f);
			}

			@Override
			public Animation getSwitchOutAnime(int adSize) {
				return fade(1.0f, 0.0f);
			}
		};
	}

	private static Animation fade(float from, float to) {
		AlphaAnimation alpha = new AlphaAnimation(from, to);
		// Only the duration is set, with no fill-after, so once the out fade ends the view is
		// drawn at full alpha again unless the caller hides or removes it.
		alpha.setDuration(Constants.Anime_Duration);
		return alpha;
	}
}
