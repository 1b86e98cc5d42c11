/*
 * Forwards queueing calls to com.altavel.adsdk.http.HttpUtil, which has GET and POST variants. It
 * also hands out task IDs from a shared counter and percent-encodes curly braces in strings.
 */
package com.altavel.adsdk.net;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {
	private static int sTaskId = 0;

	/**
	 * Values run from 0 to Integer.MAX_VALUE - 1; on reaching MAX_VALUE the counter resets to 0,
	 * so it never overflows.
	 */
	public static synchronized int getTaskId() {
		if (sTaskId == Integer.MAX_VALUE) {
			sTaskId = 0;
		}
		return sTaskId++;
	}

	public static void AddTaskToQueueHead(String urlString, int taskId,
			ParseInfo parseInfo, TaskEntity.OnResultListener listener) {
		com.altavel.adsdk.http.HttpUtil.AddTaskToQueueHeadGet(urlString,
				taskId, parseInfo, listener);
	}

	public static void AddTaskToQueueHead(String urlString, String content,
			int taskId, ParseInfo parseInfo, TaskEntity.OnResultListener listener) {
		com.altavel.adsdk.http.HttpUtil.AddTaskToQueueHeadPost(urlString,
				content, taskId, parseInfo, listener);
	}

	/**
	 * This variant passes appid along with the POST body.
	 */
	public static void AddTaskToQueueHead(String urlString, String appid,
			String content, int taskId, ParseInfo parseInfo,
			TaskEntity.OnResultListener listener) {
		com.altavel.adsdk.http.HttpUtil.AddTaskToQueueHeadPost(urlString,
				appid, content, taskId, parseInfo, listener);
	}

	/**
	 * For example, "a{b}" becomes "a%7Bb%7D".
	 */
	public static String EncodedCurlyBraces(String str) {
		str = replaceSpecialStr("{", "%7B", str);
		return replaceSpecialStr("}", "%7D", str);
	}

	/**
	 * cs is placed inside a character class, so each character in it is matched on its own. A null
	 * or empty argument returns str unchanged, as does any exception.
	 */
	private static String replaceSpecialStr(String cs, String rs, String str) {
		try {
			if (Utils.stringIsEmpty(cs) || Utils.stringIsEmpty(rs)
					|| Utils.stringIsEmpty(str)) {
				return str;
			}
			if (!str.contains(cs)) {
				return str;
			}
			Matcher matcher = Pattern.compile("[" + cs + "]").matcher(str);
			str = matcher.replaceAll(rs);
			return str;
		} catch (Throwable t) {
			LogUtil.e(t.toString());
		}
		return str;
	}

}
