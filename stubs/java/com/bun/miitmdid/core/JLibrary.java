// Stand-in for the device-id (OAID) SDK's com.bun.miitmdid.core.JLibrary, which is not served by
// any package registry. Only the member the SDK calls; it supports no id, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

	public static void InitEntry(Context context) {
	}
}
