/*
 * Init is a native function for AIR. It reads four arguments in fixed order: app id, app key,
 * device id and a permission-check flag. It passes them to YuAdManager.init, catches and logs any
 * exception (including missing arguments), and always returns null.
 */
package net.bramemex.ane.yuad;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ANEFunctions {

	public static class Init implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				Activity activity = context.getActivity();

				String appId = args[0].getAsString();
				String appKey = args[1].getAsString();
				String deviceId = args[2].getAsString();
				boolean permissionCheck = args[3].getAsBool();

				YuAdManager.getInstance()
						.init(activity, appId, appKey, deviceId, permissionCheck);
			} catch (Exception e) {
				e.printStackTrace();
				Extension.LOG("init::Error::" + e.getMessage());
			}
			return null;
		}

	}

}
