/*
 * Base for response parsers, with static readers that pull one typed value from a JSONObject and
 * return a fallback instead of throwing when the key is absent or its value cannot be converted.
 * The fallbacks differ: false for booleans, an empty string for strings, and -1 for int and long
 * unless the caller passes a default.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.net.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> implements ParseInfo{
	public static final String TAG = "JsonParser";

	public static boolean getBooleanValue(JSONObject object, String key){
		boolean bValue = false;
		try {
			if(object.has(key)){
				bValue = object.getBoolean(key);
			}
		} catch (JSONException e) {
		}
		return bValue;
	}

	public static String getStringValue(JSONObject object, String key){
		String sValue = "";
		try {
			if(object.has(key)){
				// Strings are trimmed, so "  ok " reads as "ok".
				sValue = object.getString(key).trim();
			}
		} catch (JSONException e) {
		}
		return sValue;
	}

	public static int getIntegerValue(JSONObject object, String key){
		// A stored -1 cannot be told apart from a missing key; the overload that takes a default
		// avoids this.
		int iValue = -1;
		try {
			if(object.has(key)){
				// org.json coerces here: the string "12" and the number 12.9 both read as 12.
				iValue = object.getInt(key);
			}
		} catch (JSONException e) {
		}
		return iValue;
	}

	public static int getIntegerValue(JSONObject object, String key, int def){
		try {
			if(object.has(key)){
				return object.getInt(key);
			}
		} catch (JSONException e) {
		}
		return def;
	}

	public static long getLongValue(JSONObject object, String key, long def){
		try {
			if(object.has(key)){
				return object.getLong(key);
			}
		} catch (JSONException e) {
		}
		return def;
	}

	public static long getLongValue(JSONObject object, String key){
		long lValue = -1;
		try {
			if(object.has(key)){
				lValue = object.getLong(key);
			}
		} catch (JSONException e) {
		}
		return lValue;
	}
}
