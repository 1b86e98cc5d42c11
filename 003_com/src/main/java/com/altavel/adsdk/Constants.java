/*
 * Holds shared constants for the ad SDK: request parameter keys, numeric ad-type codes, message
 * codes, server hosts and paths, timings, and user-facing download texts. Most fields are static
 * final compile-time constants. DebugMode, V_HOST, X_HOST, CLOSE_BUTTON, ISGDT and
 * video_interstitia_full are mutable statics, so any code can reassign them at runtime and every
 * reader sees the new value.
 */
package com.altavel.adsdk;

public class Constants {
	/**
	 * VERSION is the string form of V_SDK, so both must be changed together to stay in sync.
	 */
	public static final String VERSION = "60109";
	public static final int V_SDK = 60109;

	public static boolean DebugMode = false;

	public static final String PLATFORM_ANDROID = "1";
	/**
	 * These are parameter key names, unlike the numeric ad-type values defined further down.
	 */
	public static final String Altavel_Slotid = "slotid";
	public static final String Altavel_Appid = "appid";
	public static final String AD_TYPE = "adt";
	public static final String AD_WIDTH = "adw";
	public static final String AD_HEIGHT = "adh";
	public static final String CHN = "chn";
	public static final String DSO = "dso";
	public static final String DEVICE = "device";
	public static final String VSDK = "vsdk";

	public static final int AD_TYPE_BANNER = 0;
	public static final int AD_TYPE_POSTER = 1;
	public static final int AD_TYPE_VIDEO = 3;
	public static final int AD_TYPE_SPLASH = 4;
	public static final int AD_TYPE_HTML_AD = 4;
	public static final int AD_TYPE_FILL = 5;
	public static final int AD_TYPE_FVIDEO = 6;
	public static final String MI_ID = "MI_APP_ID_PLACEHOLDER";

	/**
	 * Message codes are offsets from ACTION_BASE (0x100 = 256), so MSG_SHOW_AD is 257 and HQ_RULE
	 * is 267, keeping them apart from MSG_SUCCESS (0).
	 */
	public static final int ACTION_BASE = 0x100;
	public static final int MSG_SHOW_AD = (ACTION_BASE + 1);
	public static final int MSG_DISMISS = (ACTION_BASE + 2);
	public static final int MSG_REQUES_AD = (ACTION_BASE + 3);
	public static final int MSG_TRACK = (ACTION_BASE + 4);
	public static final int MSG_LOAD_FINISH = (ACTION_BASE + 5);
	public static final int MSG_LOAD_ERROR = (ACTION_BASE + 6);
	public static final int MSG_REQUES_LPG = (ACTION_BASE + 7);
	public static final int MSG_RULE = (ACTION_BASE + 8);
	public static final int SIGNIN_RULE = (ACTION_BASE + 9);
	public static final int SIGNIN_RULE_REQUEST = (ACTION_BASE + 10);
	public static final int HQ_RULE = (ACTION_BASE + 11);

	public static final String APP = "app";
	public static final String GEO = "geo";
	public static final String ORIENTATION = "orientation";

	/**
	 * The value is in milliseconds, so 5000 is five seconds.
	 */
	public static final long DISMISS_DELAY = 5000;
	public static final String HQ_URL = "http://q.hq-service.example/q/hq.php?";

	/**
	 * The hosts have no trailing slash, and the paths GET and VIDEO start with one, so a host and
	 * a path join without doubling the slash.
	 */
	public static String V_HOST = "http://v.adhost.example";
	public static String X_HOST = "http://api.adhost.example";

	public static final String GET = "/phone/get.php";
	public static final String VIDEO = "/phone/video.php";

	public static final int Anime_Duration = 1000;
	public static final int MSG_SUCCESS = 0;

	/**
	 * 15 * 60 * 1000 = 900000 ms, which fits in int before widening to long.
	 */
	public static final long FIFTEEN_MINUTES = 15 * 60 * 1000;

	public static final String ACTION_START_UP = "altavel_action_start_up";

	/**
	 * App Download tips
	 */
	public static final String MSG_DOWNLOADING = "正在下载中...请稍候!";
	public static final String MSG_DOWNLOADED = "已下载完成,点击请安装!";

	public static final String MSG_INSTLLED = "已安装成功,点击进入!";
	/**
	 * This prefix ends with a space so that a progress value can be appended directly.
	 */
	public static final String MSG_DOWNLOAD_TIPS = "已下载 ";
	public static final String MSG_DOWNLOAD_PAUSS = "您当前在非WIFI网络环境下，已暂停下载";
	public static final String MSG_CONTINUE_DOWNLOADING = "继续下载中...请稍候!";

	public static final String URL_ABOUT_BLANK = "about:blank";

	public static final long GAP = 6000;

	public static final String CLICKID = "__CLICK_ID__";

	public static int CLOSE_BUTTON = 23;

	public static final int CLOSE_VIDEO_BUTTON_PADDING_TOP = 12;
	public static final int CLOSE_VIDEO_BUTTON_PADDING_RIGHT = 12;
	public static final int CLOSE_BUTTON_PADDING = 0;

	public static final int AD_ACTIVITY_CLOSE_BUTTON = 26;

	public static final int APK_AP = 1;

	public static String ISGDT = "isgdt";
	/**
	 * Each key string equals its own constant name.
	 */
	public static final String IT_CLK_PNT_DOWN_X = "IT_CLK_PNT_DOWN_X";
	public static final String IT_CLK_PNT_DOWN_Y = "IT_CLK_PNT_DOWN_Y";
	public static final String IT_CLK_PNT_UP_X = "IT_CLK_PNT_UP_X";
	public static final String IT_CLK_PNT_UP_Y = "IT_CLK_PNT_UP_Y";

	public static int video_interstitia_full = 0;

}
