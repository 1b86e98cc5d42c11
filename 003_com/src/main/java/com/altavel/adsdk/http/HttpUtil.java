/*
 * Issues HTTP requests in two ways. The static AddTaskToQueue methods pack a URL, body, task id,
 * ParseInfo and callback into a TaskEntity and submit it wrapped in a TaskRunnable to
 * TaskThreadPool.executeUrgent. The instance methods doGet and doPost instead open an
 * HttpURLConnection synchronously. Both send the same headers, including the SDK version and
 * package name, and use a 15 s connect and 20 s read timeout. They return the body stream only for
 * status 200 and null otherwise, leaving the caller to read and close it.
 */
package com.altavel.adsdk.http;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.net.ParseInfo;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.Utils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

    /**
     * Each request sends Constants.VERSION and AppInfo.packageName under these header names.
     */
    private static final String ALTAVEL_VERSION = "U-Version";
    private static final String ALTAVEL_PKG = "U-Pkg";

    /**
     * 连接超时时间
     */
    private static final int CONNECT_TIME_OUT_MILLISECOND = 15000;
    /**
     * 读取超时时间
     */
    private static final int READ_TIME_OUT_MILLISECOND = 20000;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HttpUtil instance = null;

    private HttpUtil() {

    }

    public static HttpUtil getInstance() {
        if (null == instance) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * 添加任务到网络请求队列，这些任务不会等待队列里其他任务而立即执行
     *
     * @param baseUrl        请求url
     * @param taskId         任务Id
     * @param parseInfo      解析模式
     * @param resultCallBack 请求结果回调
     */
    public static void AddTaskToQueueHeadGet(String baseUrl, int taskId, ParseInfo parseInfo, TaskEntity.OnResultListener resultCallBack) {
        // Uses the six-argument overload, which has no u_appid parameter, so postParams is null
        // and the task's u_appid is left as TaskEntity initialises it.
        AddTaskToQueue(baseUrl, null, taskId, parseInfo, resultCallBack, HttpMethod.GET);
    }

    /**
     * 添加任务到网络请求队列，这些任务不会等待队列里其他任务而立即执行。
     *
     * @param baseUrl        请求url
     * @param postParams     post数据
     * @param taskId         任务Id
     * @param parseInfo      解析模式
     * @param resultCallBack 请求结果回调
     * @param httpMethod     请求方式：GET ，POST。选择GET,postParams为空
     */
    private static void AddTaskToQueue(String baseUrl, String postParams, int taskId,
                                       ParseInfo parseInfo, TaskEntity.OnResultListener resultCallBack, HttpMethod httpMethod) {
        TaskEntity taskEntity = new TaskEntity();
        taskEntity.baseUrl = baseUrl;
        taskEntity.taskId = taskId;
        taskEntity.postParams = postParams;
        taskEntity.httpMethod = httpMethod;
        taskEntity.parseInfo = parseInfo;
        taskEntity.resultCallBack = resultCallBack;
        taskEntity.entityObject = null;
        // The method returns nothing, so results reach the caller only through the resultCallBack
        // stored in the task.
        TaskThreadPool.getInstance().executeUrgent(new TaskRunnable(taskEntity));
    }

    /**
     * 发送get请求。
     *
     * @param url 请求地址
     * @return 返回请求结果输入流
     */
    public InputStream doGet(String url) {

        try {
            // Logs the URL decoded as UTF-8. If decoding fails, the error is only logged and the
            // request still proceeds with the raw url.
            LogUtil.d(URLDecoder.decode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e.toString());
        }

        HttpURLConnection conn;
        try {
            // Curly braces are percent-encoded first, so a placeholder block such as the one
            // GdtEntity appends is sent as %7B...%7D.
            URL serverURL = new URL(encodedCurlyBraces(url));
            conn = (HttpURLConnection) serverURL.openConnection();
            conn.setReadTimeout(READ_TIME_OUT_MILLISECOND);
            conn.setConnectTimeout(CONNECT_TIME_OUT_MILLISECOND);
            conn.setRequestMethod(String.valueOf(HttpMethod.GET));
            // Connection: close asks for a new connection per request instead of reusing a
            // kept-alive one.
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("user-agent", DeviceInfo.USER_AGENT);
            conn.setRequestProperty(ALTAVEL_VERSION, Constants.VERSION);
            conn.setRequestProperty(ALTAVEL_PKG, AppInfo.packageName);
            conn.setRequestProperty("New-Http", "YES");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();

            // Only exactly 200 counts as success; any other code, even 204, falls through to
            // disconnect and null.
            if (conn.getResponseCode() == 200) {
                // 返回输入流
                return conn.getInputStream();
            }

            // 请求失败时断开连接
            conn.disconnect();
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a timeout, is logged and ends in the null
            // return.
            LogUtil.e(e.toString());
        }

        return null;
    }

    /**
     * 添加任务到网络请求队列，这些任务不会等待队列里其他任务而立即执行。
     *
     * @param baseUrl        请求url
     * @param postParams     post数据
     * @param taskId         任务Id
     * @param parseInfo      解析模式
     * @param resultCallBack 请求结果回调
     */
    public static void AddTaskToQueueHeadPost(String baseUrl, String postParams, int taskId, ParseInfo parseInfo, TaskEntity.OnResultListener resultCallBack) {
        // Passes a null u_appid to the six-argument overload, which submits the task with
        // HttpMethod.POST.
        AddTaskToQueueHeadPost(baseUrl, null, postParams, taskId, parseInfo, resultCallBack);
    }

    /**
     * 添加任务到网络请求队列，这些任务不会等待队列里其他任务而立即执行。
     *
     * @param baseUrl        请求url
     * @param u_appid        appid参数
     * @param postParams     post数据
     * @param taskId         任务Id
     * @param parseInfo      解析模式
     * @param resultCallBack 请求结果回调
     */
    public static void AddTaskToQueueHeadPost(String baseUrl, String u_appid, String postParams, int taskId,
                                              ParseInfo parseInfo, TaskEntity.OnResultListener resultCallBack) {
        AddTaskToQueue(baseUrl, u_appid, postParams, taskId, parseInfo, resultCallBack, HttpMethod.POST);
    }

    /**
     * 添加任务到网络请求队列，这些任务不会等待队列里其他任务而立即执行。
     *
     * @param baseUrl        请求url
     * @param u_appid        appid参数
     * @param postParams     post数据
     * @param taskId         任务Id
     * @param parseInfo      解析模式
     * @param resultCallBack 请求结果回调
     * @param httpMethod     请求方式：GET ，POST。选择GET,postParams为空
     */
    private static void AddTaskToQueue(String baseUrl, String u_appid, String postParams, int taskId,
                                       ParseInfo parseInfo, TaskEntity.OnResultListener resultCallBack, HttpMethod httpMethod) {
        TaskEntity taskEntity = new TaskEntity();
        taskEntity.baseUrl = baseUrl;
        taskEntity.taskId = taskId;
        taskEntity.postParams = postParams;
        taskEntity.httpMethod = httpMethod;
        taskEntity.parseInfo = parseInfo;
        taskEntity.resultCallBack = resultCallBack;
        taskEntity.entityObject = null;
        // Unlike the GET variant, this overload also stores u_appid on the task.
        taskEntity.u_appid = u_appid;
        TaskThreadPool.getInstance().executeUrgent(new TaskRunnable(taskEntity));
    }

    /**
     * 发送post请求。
     *
     * @param url    请求地址
     * @param params 请求参数
     * @return 返回请求结果输入流
     */
    public InputStream doPost(String url, String params) {

        LogUtil.d(url + "--params--" + params);
        HttpURLConnection conn;

        try {
            URL serverURL = new URL(url);
            conn = (HttpURLConnection) serverURL.openConnection();
            conn.setReadTimeout(READ_TIME_OUT_MILLISECOND);
            conn.setConnectTimeout(CONNECT_TIME_OUT_MILLISECOND);
            conn.setRequestMethod(String.valueOf(HttpMethod.POST));
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("user-agent", DeviceInfo.USER_AGENT);
            conn.setRequestProperty(ALTAVEL_VERSION, Constants.VERSION);
            conn.setRequestProperty(ALTAVEL_PKG, AppInfo.packageName);
            conn.setRequestProperty("New-Http", "YES");
            conn.setDoInput(true);
            // setDoOutput(true) must come before connect for getOutputStream to accept the request
            // body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();

            // 写出请求参数
            conn.getOutputStream().write(params.getBytes("UTF-8"));

            // getResponseCode sends the written body and waits for the reply. A null params
            // already fails before this with a NullPointerException, which the catch below turns
            // into a null return.
            if (conn.getResponseCode() == 200) {
                // 返回输入流
                return conn.getInputStream();
            }

            // 请求失败时断开连接
            conn.disconnect();
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return null;
    }

    /**
     * 编码大括号
     *
     * @param url 请求地址
     * @return 编码后的地址
     */
    private String encodedCurlyBraces(String url) {
        // Replaces one brace kind at a time: "a{b}" becomes "a%7Bb}" and then "a%7Bb%7D".
        url = replaceSpecialStr("{", "%7B", url);
        url = replaceSpecialStr("}", "%7D", url);
        return url;
    }

    /**
     * 替换特殊字符
     *
     * @param regexStr   要替换的字符
     * @param replaceStr 替换后字符
     * @param src        被替换字符
     * @return 替换后的字符串
     */
    private String replaceSpecialStr(String regexStr, String replaceStr, String src) {
        try {
            // Returns src unchanged when any argument is empty as judged by Utils.stringIsEmpty.
            if (Utils.stringIsEmpty(regexStr) || Utils.stringIsEmpty(replaceStr) || Utils.stringIsEmpty(src)) {
                return src;
            }

            if (!src.contains(regexStr)) {
                return src;
            }

            // Wrapping the text in brackets makes a character class, so "{" matches literally
            // instead of being read as a quantifier. A multi-character regexStr would match any
            // one of its characters. "%7B" contains no $ or backslash, so replaceAll inserts it
            // literally.
            Pattern pattern = Pattern.compile("[" + regexStr + "]");
            Matcher matcher = pattern.matcher(src);
            src = matcher.replaceAll(replaceStr);
        } catch (Throwable throwable) {
            // On a regex error the exception is logged and src is returned as it was before the
            // failed step.
            LogUtil.e(throwable.toString());
        }

        return src;
    }
}
