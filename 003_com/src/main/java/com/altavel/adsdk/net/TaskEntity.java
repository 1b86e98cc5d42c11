/*
 * A mutable bag of public fields, filled by the caller before the request runs and by TaskRunnable
 * afterwards. errorMsg is created with the entity, so it is never null.
 */
package com.altavel.adsdk.net;

import com.altavel.adsdk.http.HttpMethod;

/**
 * One queued request: what to send, how to parse the answer, and whom to tell. The listener gets
 * this task back, with outObject holding the parser's result or errorMsg saying what failed.
 */
public class TaskEntity {
	public String baseUrl;
	public int taskId;
	public String postParams;
	public HttpMethod httpMethod;
	public ParseInfo parseInfo;
	public OnResultListener resultCallBack;
	public Object entityObject;
	public String u_appid;
	public Object outObject;
	public ErrorMsg errorMsg = new ErrorMsg();

	public static class ErrorMsg {
		public String errorMessage;

		@Override
		public String toString() {
			// String.valueOf prints "null" while no message has been set.
			return String.valueOf(errorMessage);
		}
	}

	public interface OnResultListener {
		/**
		 * Both methods receive the TaskEntity itself as obj.
		 */
		void onResult(Object obj);

		void onError(Object obj);
	}

	@Override
	public String toString() {
		return "TaskEntity{taskId=" + taskId + ", baseUrl='" + baseUrl + "', errorMsg=" + errorMsg + "}";
	}
}
