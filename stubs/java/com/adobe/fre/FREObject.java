// Stand-in for Adobe AIR's com.adobe.fre.FREObject: a value handed over from ActionScript. The host builds it
// from a Java String or Boolean; a getter of the wrong type throws.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	public FREObject(Object value) {
		this.value = value;
	}

	/**
	 * Throws ClassCastException here, not AIR's FRETypeMismatchException.
	 */
	public String getAsString() {
		return (String) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}
}
