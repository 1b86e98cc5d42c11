/*
 * Provides one shared instance that builds request URLs from the mutable host fields in Constants
 * and runs the HQ request that can replace those hosts. HQ queues a GET whose query string comes
 * from BuildHQ, and the parsed reply may overwrite Constants.V_HOST and Constants.X_HOST.
 * getVideoUrl and getXUrl read those fields on every call, so they return the server-supplied
 * hosts only after an HQ result has arrived.
 */
package com.altavel.adsdk.net;

import android.content.Context;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.entity.HQEntity;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.parser.HQParser;
import com.altavel.adsdk.utils.Utils;

import java.net.URLEncoder;

public class AltavelAdAPI {
	private AltavelAdAPI() {

	}

	/**
	 * The instance is created once, the first time getInstance touches this holder class.
	 */
	private static class SingletonHolder {
		private static AltavelAdAPI instance = new AltavelAdAPI();
	}

	public static AltavelAdAPI getInstance() {
		return SingletonHolder.instance;
	}

	public String getVideoUrl() {
		return Constants.V_HOST + "/phone/video.php";
	}

	public String getXUrl() {
		return Constants.X_HOST + "/phone/get.php";
	}

	private final static String AND = "&";

	public void HQ(final Context context, final String pid) {
		int taskId = Constants.HQ_RULE;
		// The task goes to the head of the queue, so it runs before work already waiting there.
		HttpUtil.AddTaskToQueueHead("https://q.adhost.example/q/hq.php?"
				+ BuildHQ(context, pid), taskId, new HQParser(),
				new TaskEntity.OnResultListener() {

					@Override
					public void onResult(Object obj) {
						try {
							TaskEntity task = (TaskEntity) obj;
							HQEntity ent = (HQEntity) task.outObject;
							// A host is replaced only when the reply's value passes
							// Utils.isHttpUrl; otherwise the previous host stays in use.
							if (Utils.isHttpUrl(ent.getHvapi())) {
								Constants.V_HOST = ent.getHvapi();
							}
							if (Utils.isHttpUrl(ent.getHxapi())) {
								Constants.X_HOST = ent.getHxapi();
							}
							LogUtil.d("--HQ:V:" + Constants.V_HOST + "---X:"
									+ Constants.X_HOST);
						} catch (Throwable t) {
							LogUtil.e(t.toString());
						}
					}

					@Override
					public void onError(Object obj) {
						LogUtil.e(obj.toString());
					}
				});

	}

	/**
	 * The first three pairs are not URL-encoded, and a null value becomes the text "null" through
	 * the appended empty string. If any later lookup throws, the query keeps a trailing "&", for
	 * example "vsdk=V&pid=P&pkg=K&".
	 */
	public static String BuildHQ(Context context, String pid) {
		StringBuffer b = new StringBuffer();
		b.append(buildKeyValuePair("vsdk", Constants.VERSION)).append(AND)
		.append(buildKeyValuePair("pid", pid)).append(AND)
		.append(buildKeyValuePair("pkg", AppInfo.packageName))
		.append(AND);
		try {
		b.append(buildKeyValuePair("ime", URLEncoder.encode(DeviceInfo.device.get("ime") + ""))).append(AND)
				.append(buildKeyValuePair("plt", Constants.PLATFORM_ANDROID)).append(AND)
				.append(buildKeyValuePair("net", URLEncoder.encode(DeviceInfo.getNetWorkState(context) + "")))
				.append(AND)
				.append(buildKeyValuePair("opt", URLEncoder.encode(DeviceInfo.getOperator(context) + "")))
				.append(AND)
				.append(buildKeyValuePair("mdl", URLEncoder.encode(DeviceInfo.device.get("mdl") + "")))
				.append(AND)
				.append(buildKeyValuePair("brd", URLEncoder.encode(DeviceInfo.device.get("brd") + "")))
				.append(AND)
				.append(buildKeyValuePair("osv", URLEncoder.encode(DeviceInfo.device.get("ov") + "")))
				.append(AND)
				.append(buildKeyValuePair("ltd", GeoInfo.loc.getString("ltd")))
				.append(AND)
				.append(buildKeyValuePair("lgd", GeoInfo.loc.getString("lgd")));
		} catch (Throwable t) {
			// missing device or location data leaves the query as built so far
		}
		return b.toString();
	}

	/**
	 * Neither key nor value is encoded here; callers encode where they need it.
	 */
	private static String buildKeyValuePair(String key, String value) {
		return key + "=" + value;
	}
}
