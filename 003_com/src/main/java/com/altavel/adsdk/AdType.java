/*
 * String constants naming ad types; AdView sends AD_TYPE_BANNER as its default slot id in each ad
 * request and uses it as the per-slot preference key.
 */
package com.altavel.adsdk;

public class AdType {
	public static final String AD_TYPE_SPLASH = "splash";
	public static final String AD_TYPE_BANNER = "banner";
	public static final String AD_TYPE_INTERST = "interst";
	public static final String AD_TYPE_VIDEO = "video";
	public static final String AD_TYPE_CVIDEO = "cvideo";
	public static final String AD_TYPE_FVIDEO = "fvideo";
	public static final String AD_TYPE_FEED = "feed";
}
