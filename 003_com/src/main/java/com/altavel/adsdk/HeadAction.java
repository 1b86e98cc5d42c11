package com.altavel.adsdk;

/**
 * Constant header names only; the class holds no state.
 */
public final class HeadAction {
	public static final String AltavelVersion = "U-Version";
	public static final String AltavelPkg = "U-Pkg";
}
