/*
 * A mutable value object: the constructor sets the main image, title, ad logo and text, and the
 * rest arrive through setters. Until set, the other strings are null and act and index are 0.
 */
package com.altavel.adsdk.info;

/**
 * One native ad handed to the host. The host passes getIndex() back to AdNative.onDisplay and
 * the click call.
 */
public class NativeAdInfo {

	private String image_url;
	private String title;
	private String adLogo;
	private String txt;
	private String icon;
	private String lpg;
	private int act;
	private String image_url2;
	private String image_url3;
	/**
	 * Stays 0 until setIndex is called, so every ad that never gets an index reports the same
	 * value.
	 */
	private int index;

	public NativeAdInfo(String img, String title, String adLogo, String txt) {
		this.image_url = img;
		this.title = title;
		this.adLogo = adLogo;
		this.txt = txt;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public String getAdLogo() {
		return adLogo;
	}

	public String getTxt() {
		return txt;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLpg() {
		return lpg;
	}

	public void setLpg(String lpg) {
		this.lpg = lpg;
	}

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getImage_url2() {
		return image_url2;
	}

	public void setImage_url2(String image_url2) {
		this.image_url2 = image_url2;
	}

	public String getImage_url3() {
		return image_url3;
	}

	public void setImage_url3(String image_url3) {
		this.image_url3 = image_url3;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
