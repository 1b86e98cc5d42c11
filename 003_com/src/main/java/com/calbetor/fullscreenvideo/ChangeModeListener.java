package com.calbetor.fullscreenvideo;

/**
 * Single callback that receives a begin value and a current value.
 */
public interface ChangeModeListener {

	public void change(int begin, int now);
	
}
