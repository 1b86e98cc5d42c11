/*
 * Holds the state of one flying text sprite. It has no logic: its owner moves and draws it by
 * reading and setting the fields. The text and image URL are fixed at construction. The bitmap,
 * size, colour, position, speed, length and flags are set afterwards.
 */
package com.altavel.adsdk.video.flyview;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One flying text (with an optional image) of NewsFlyView and FlyView: its text, look and
 * position.
 */
public class TextSprite {

	private String img_url;
	private String text;
	/**
	 * Null until setBitmap is called, so drawing code must allow for a sprite without an image.
	 */
	private Bitmap bitmap;
	private int text_size;
	/**
	 * White unless the three-argument constructor or setText_color gives another colour.
	 */
	private int text_color = Color.WHITE;
	private float x;
	private float y;
	private float speed_x;
	private int lenght;
	private int which_rom;
	private boolean isAdd = false;

	public TextSprite(String img_url, String text) {
		this.img_url = img_url;
		this.text = text;
	}

	public TextSprite(String img_url, String text, int color) {
		this(img_url, text);
		this.text_color = color;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getText() {
		return text;
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	public int getText_color() {
		return text_color;
	}

	public void setText_color(int text_color) {
		this.text_color = text_color;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getSpeed_x() {
		return speed_x;
	}

	public void setSpeed_x(float speed_x) {
		this.speed_x = speed_x;
	}

	public int getLenght() {
		return lenght;
	}

	public void setLenght(int lenght) {
		this.lenght = lenght;
	}

	public void setWhich_rom(int which_rom) {
		this.which_rom = which_rom;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
}
