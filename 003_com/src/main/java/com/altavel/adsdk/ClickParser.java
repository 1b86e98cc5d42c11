package com.altavel.adsdk;

public class ClickParser extends JsonParser<String> {

	@Override
	public Object parseInBackgroud(Object obj) {
		String jsonString = obj.toString();
		return jsonString;
	}
}
