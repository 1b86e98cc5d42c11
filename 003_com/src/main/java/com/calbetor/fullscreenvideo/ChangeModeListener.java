package com.calbetor.fullscreenvideo;

/**
 * Told the size of a video's first frame once it has loaded.
 */
public interface ChangeModeListener {

	public void change(int width, int height);
	
}
