/*
 * Starts the plugin loader for an Activity. init saves the Activity, can first ask for
 * READ_PHONE_STATE at runtime, then joins the ids into one config string that it gives to
 * PluginLoader. The permission request does not wait for the user's answer before the loader
 * starts.
 */
package net.bramemex.ane.yuad;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import plugin.loader.PluginLoader;

public class YuAdManager {
	public static String VERSION = "3.01_0828";
	private static YuAdManager _instance;
	private Activity _mainActivity;

	public static YuAdManager getInstance() {
		if (_instance == null) {
			_instance = new YuAdManager();
		}
		return _instance;
	}

	public void init(Activity activity,String appId,String appKey,String deviceId,boolean permissionCheck) {
		_mainActivity = activity;
		if(permissionCheck){
			checkAndRequestPermission();
		}
		  // The parts are joined in a different order from the parameters: appId "a", appKey "k"
		  // and deviceId "d" give "a&d&k".
		  String theConfig = appId + "&" + deviceId + "&" + appKey; // 初始化相关参数
		PluginLoader.getInstance().init(activity.getApplication(), theConfig);
	}

	public Activity getMainActivity() {
		return _mainActivity;
	}


	public void dispose() {

	}

	private void checkAndRequestPermission(){
		Extension.LOG("checkAndRequestPermission");
		if(_mainActivity==null) return;
		// Android 6.0 请求权限
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || _mainActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
			return;
		}
		Extension.LOG("RequestPermission");

		// 需要动态申请的权限
		ArrayList<String> list = new ArrayList<>();

		if (_mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			list.add(Manifest.permission.READ_PHONE_STATE);
		}

		// Only permissions not yet granted are requested, so nothing is requested if
		// READ_PHONE_STATE is already held.
		if(list.size()>0){
			String[] requestpermissions=new String[list.size()];
			for( int i=0;i<list.size();i++){
				requestpermissions[i]=list.get(i);
				Extension.LOG("requestPermission"+list.get(i));
			}
			// Request code 1000 identifies this request in the Activity's permission result
			// callback.
			_mainActivity.requestPermissions(requestpermissions,1000);
		}
		
	}
}
