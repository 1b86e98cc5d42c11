package com.altavel.adsdk.info;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.altavel.adsdk.Constants;
import com.altavel.adsdk.utils.PreferencesHelper;

import org.json.JSONObject;

public class GeoInfo {
	public static JSONObject loc;

	/**
	 * Set once and never reset, so every call after the first returns at once without touching
	 * LocationManager.
	 */
	private static boolean isInited = false;

	public static final boolean initGeoInfo(final Context context) {
		if (isInited)
			return isInited;

		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// Only enabled providers are considered; any exception from here on is swallowed
			// below, leaving loc as it was.
			String provider = locationManager.getBestProvider(criteria, true);
			// No enabled provider gives null, and getLastKnownLocation refuses a null provider.
			Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);

			if (location != null) {
				loc = new JSONObject();
				loc.put("lgd", location.getLongitude());
				loc.put("ltd", location.getLatitude());
				loc.put("addr", "");
				PreferencesHelper.getInstance(context).saveLgd(
						String.valueOf(location.getLongitude()));
				PreferencesHelper.getInstance(context).saveLtd(
						String.valueOf(location.getLatitude()));
			} else {
				// No fix available: fall back to the last saved coordinates
				loc = new JSONObject();
				loc.put("lgd", PreferencesHelper.getInstance(context)
						.getLgd());
				loc.put("ltd", PreferencesHelper.getInstance(context)
						.getLtd());
				loc.put("addr", "");
			}

			// Updates come from GPS alone at most every fifteen minutes, with no minimum distance.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.FIFTEEN_MINUTES,
					0, new LocationListener() {

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {

						}

						@Override
						public void onProviderEnabled(String provider) {

						}

						@Override
						public void onProviderDisabled(String provider) {

						}

						@Override
						public void onLocationChanged(Location location) {
							try {
								// A fresh object replaces loc rather than editing the one readers
								// may already hold.
								loc = new JSONObject();
								loc.put("lgd", location.getLongitude());
								loc.put("ltd", location.getLatitude());
								loc.put("addr", "");
								PreferencesHelper.getInstance(context).saveLgd(
										String.valueOf(location.getLongitude()));
								PreferencesHelper.getInstance(context).saveLtd(
										String.valueOf(location.getLatitude()));
							} catch (Exception e) {

							}
						}
					});

		} catch (Throwable th) {

		}

		// Reached even after a failure, so setup is never retried.
		isInited = true;

		return isInited;
	}
}
