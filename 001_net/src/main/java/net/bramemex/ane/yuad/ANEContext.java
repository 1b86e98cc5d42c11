/*
 * Maps ActionScript call names to native functions, and on dispose releases the YuAdManager
 * singleton and clears the static Extension.context that other code reads.
 */
package net.bramemex.ane.yuad;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: the functions that ActionScript calls by name.
 */
public class ANEContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on every call, and "init" is the only name ActionScript can invoke.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("init", new ANEFunctions.Init());
		return functions;
	}

	@Override
	public void dispose() {
		YuAdManager.getInstance().dispose();
		Extension.context = null;
	}

}
