/*
 * Every Sharable with the same key shares one slot of the static map, so a later constructor call
 * replaces the object that earlier holders will see. obj() returns null when nothing is stored
 * under the key.
 */
package com.altavel.adsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Carries a live object through an Intent inside this process: the object stays in a static map
 * under its key, and only the key is parcelled.
 */
public class Sharable implements Parcelable {

	private static final HashMap<String, Object> OBJECTS = new HashMap<String, Object>();
	private final String key;

	public Sharable(Object obj, String key) {
		this.key = key;
		// HashMap is not thread-safe, so every access takes its lock.
		synchronized (OBJECTS) {
			OBJECTS.put(key, obj);
		}
	}

	private Sharable(String key) {
		this.key = key;
	}

	public Object obj() {
		synchronized (OBJECTS) {
			return OBJECTS.get(key);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
	}

	public static final Creator<Sharable> CREATOR = new Creator<Sharable>() {
		@Override
		public Sharable createFromParcel(Parcel source) {
			// The rebuilt Sharable stores nothing; it reads whatever the map holds under its key
			// when obj() is called.
			return new Sharable(source.readString());
		}

		@Override
		public Sharable[] newArray(int size) {
			return new Sharable[size];
		}
	};
}
