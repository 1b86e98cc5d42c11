/*
 * Supplies full-turn rotations about the view's own centre for a view switching in or out, each
 * timed by the shared duration constant.
 */
package com.altavel.adsdk.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.altavel.adsdk.Constants;

class RotationAnime extends SwitchAnime{

	@Override
	public Animation getSwichInAnime(int adSize) {
		RotateAnimation rotateTop = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateTop.setDuration(Constants.Anime_Duration);
		return rotateTop;
	}

	@Override
	public Animation getSwitchOutAnime(int adSize) {
		// Starts at -360 so the outgoing turn also runs clockwise and ends at 0.
		RotateAnimation rotateTop = new RotateAnimation(-360.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateTop.setDuration(Constants.Anime_Duration);
		
		return rotateTop;
	}

}
