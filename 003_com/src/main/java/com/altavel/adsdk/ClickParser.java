/*
 * Click-report parser that returns the response's string form unchanged.
 */
package com.altavel.adsdk;

public class ClickParser extends JsonParser<String> {

	@Override
	public Object parseInBackground(Object obj) {
		return obj.toString();
	}
}
