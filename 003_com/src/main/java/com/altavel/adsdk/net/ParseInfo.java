/*
 * Converts a request's input object into its parsed result, as HQParser does for HQ.
 */
package com.altavel.adsdk.net;

public interface ParseInfo {
	Object parseInBackground(Object inObject);
}
