/*
 * Callbacks for the life of a video ad, from ready or failed through start and progress to
 * completion and close.
 */
package com.altavel.adsdk;

public interface VideoAdListener {

	public void onVideoAdReady();

	public void onVideoAdFailed(String error);

	public void onVideoAdStart();

	public void onVideoAdProgress(int currentPosition, int duration);

	public void onVideoAdComplete();

	public void onVideoAdClose();
}
