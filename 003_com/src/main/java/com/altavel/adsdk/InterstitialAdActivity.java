/*
 * Shows a full-screen video ad that switches to its landing page when playback ends. When the
 * launching intent has no vurl extra, it instead shows the content of an AdActivityContentWrapper
 * inside a dimmed frame, with a close button that can be delayed. onCreate copies every ad setting
 * from the intent extras into fields, builds the view tree in code, starts playback and registers
 * a close broadcast receiver. Web-view touches, page navigations, downloads and the JavaScript
 * bridge all lead into one click path. When clktype is 1, the click first resolves the landing URL
 * through HttpUtil and continues in onResult or onError.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetor.listener.OnSendReportListener;
import com.calbetor.notchtools.NotchTools;
import com.calbetor.notchtools.core.NotchProperty;
import com.calbetor.notchtools.core.OnNotchCallBack;
import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.HtmlUtil;
import com.altavel.adsdk.utils.MD5Util;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Sharable;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.video.Player;
import com.altavel.adsdk.video.VideoPlayerListener;
import com.altavel.adsdk.video.VideoPlayerView;
import com.altavel.adsdk.video.flyview.NewsFlyView;
import com.altavel.adsdk.webview.WZAdWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频广告 展现页面
 *
 */
public class InterstitialAdActivity extends Activity implements
		VideoPlayerListener, DownloadListener, View.OnTouchListener,
		TaskEntity.OnResultListener {

	/**
	 * Records which entry point started a pending clktype 1 lookup, so onResult and onError know
	 * whether to continue with onTouchClick (ON_TOUCH) or onDownloadStartClick (ON_DOWNLOAD). With
	 * the initial -1, onResult still rewrites click ids but continues with neither.
	 */
	private int clickType = -1; // 点击类型
	private final int ON_TOUCH = 0; // ontouch 点击事件
	private final int ON_DOWNLOAD = 2; // onDownloadStart 点击事件

	/**
	 * Set only in the branch of onCreate without vurl. Being non-null also enables the resizing in
	 * onConfigurationChanged and the stopContent call on close.
	 */
	private AdActivityContentWrapper adActivityContentWrapper = null;
	/**
	 * Extra key under which both start methods wrap the content wrapper in a Sharable. onCreate
	 * reads it back with getParcelable and casts it, but only when the intent has no vurl extra.
	 */
	public final static String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";

	/**
	 * These four touch coordinates, in view pixels, are written by the touch listeners. They are
	 * handed to every Utils.replaceXY call and every ReportRule, and stay 0 until the first touch
	 * arrives.
	 */
	float dx; // 滑动起始位置坐标x
	float dy; // 滑动起始位置坐标y
	float ux; // 滑动结束位置坐标x
	float uy; // 滑动结束位置坐标y

	/**
	 * Read from the isfxy extra (default 0) and passed unchanged to every report through setIsfxy.
	 */
	private int isfxy = 0;
	/**
	 * Stays -1 when the extra is absent. It is applied to the inline html by
	 * HtmlUtil.changeCloseTime before the html loads.
	 */
	private int closeTiem = -1; // 关闭网页的时间
	private String adLogo; // 图片 logo
	private int clktype;
	/**
	 * Chooses the layout and the end-of-video behavior. When true, the video sits above the
	 * visible web view and restarts on completion. When false, the video covers a hidden web layer
	 * that is revealed on completion.
	 */
	private boolean isPlayGame = false;
	private String onDownloadStart_url;

	private NewsFlyView mNewsFlyView;
	private String ad_deeplink; // deeplink
	/**
	 * Set by onTouchClick and checked first in openMethod. A web navigation caused by the same
	 * touch therefore returns at once instead of opening the landing page a second time.
	 */
	private boolean isOnTouch = false; // 重复点击
	private CheckBox mCheckBox;
	/**
	 * When the assets hold an image for this id, it becomes the close button's background.
	 * Otherwise Utils.getDrawCloseView draws a button sized from btnsz.
	 */
	private int btnid = 0;// 关闭按钮id
	private int btnsz = 26;// 关闭按钮大小
	private ClocseInterstitialAdActivityReceiver mClocseInterstitialAdActivityReceiver; // 关闭
	/**
	 * When this is 1 and the inline html contains the isbtn placeholder, the "wzad" JavaScript
	 * bridge is exposed and touches only record coordinates. In every other case this activity's
	 * onTouch turns touches into clicks.
	 */
	private int isbtn = 0; // 0——onTouch，1——js实现
	/**
	 * openMethod's plain http branch sends the click report only while this is true, then clears
	 * it. Repeated web navigations are therefore reported at most once per activity.
	 */
	private boolean isSendClick = true; // 重复发送点击上报
	private int dtimes;
	/**
	 * Seconds before the close button appears in the wrapper layout. Message 1 of mHandler
	 * decrements it and redraws the label once per second.
	 */
	private int waitsec;
	private TextView tv_waitsec;
	/**
	 * Passed to GdtEntity.getDstlink whenever the resolved destination link is chosen after a
	 * lookup.
	 */
	private int noxy = 0;

	private FrameLayout adLayout;
	/**
	 * Makes the page's getShowUrl() function run only once, at the first 100% progress, and only
	 * when no countdown (waitsec 0) is in use.
	 */
	private boolean isShowUrl = true;
	private String lpic; // 落地页图片
	private ImageView iv_lpic; // 落地页图片
	private int hidedtip = 0; // 隐藏下载提示
	/**
	 * In onTouch, 1 turns the first move into a click, and 2 does the same but only once vlpg is
	 * non-empty. Value 2 also sends every http(s) landing link down the download path in
	 * onTouchClick and openMethod.
	 */
	private int act; // 点击触发方式：0——抬起，1、2——滑动

	/**
	 * Set by the first touch that counts as a click and never cleared anywhere in this class.
	 * Every later up, move and LPGClient navigation is therefore ignored for the rest of the
	 * activity's life.
	 */
	private AtomicBoolean isMove = new AtomicBoolean(false); // 是否已触发点击
	private VideoPlayerView videoPlayerView;
	private FrameLayout webViewLayout; // 包含 web视图
	private WZAdWebView adWebView;
	/**
	 * Always this activity. It is used for intents, asset images, the database and report sizing.
	 */
	private Context context;

	/**
	 * show Ad Activity
	 *
	 * @param context
	 *            context
	 * @param adActivityContentWrapper
	 *            content
	 */
	public static void startActivity(Context context,
			AdActivityContentWrapper adActivityContentWrapper) {
		// Same as the three-argument form with no extra bundle to merge into the intent.
		startActivity(context, adActivityContentWrapper, null);
	}

	/**
	 * show Ad Activity
	 *
	 * @param context
	 *            context
	 * @param adActivityContentWrapper
	 *            content
	 * @param bundle
	 *            bundle
	 */
	public static void startPushActivity(Context context,
			AdActivityContentWrapper adActivityContentWrapper,
			Bundle bundle) {
		// Builds exactly the intent that startActivity builds. FLAG_ACTIVITY_NEW_TASK lets callers
		// without an activity context launch it, and any failure is only logged, never rethrown.
		try {
			Intent intent = new Intent(context,
					InterstitialAdActivity.class);
			if (bundle != null)
				intent.putExtras(bundle);
			// The wrapper is placed after the optional bundle, so it overrides any bundle entry
			// with the same key.
			intent.putExtra(InterstitialAdActivity.CONTENT_WRAPPER_EXTRA,
					new Sharable(adActivityContentWrapper,
							InterstitialAdActivity.CONTENT_WRAPPER_EXTRA));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			LogUtil.e("try catch -->startPushActivity err.", e);
		}
	}

	public static void startActivity(Context context,
			AdActivityContentWrapper adActivityContentWrapper,
			Bundle bundle) {
		try {
			Intent intent = new Intent(context,
					InterstitialAdActivity.class);
			// Caller extras such as vurl, the tracking lists and the layout switches travel in
			// this bundle. Whether it contains vurl decides which layout onCreate builds.
			if (bundle != null)
				intent.putExtras(bundle);
			intent.putExtra(InterstitialAdActivity.CONTENT_WRAPPER_EXTRA,
					new Sharable(adActivityContentWrapper,
							InterstitialAdActivity.CONTENT_WRAPPER_EXTRA));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
			LogUtil.e("try catch -->startInterstitialAdActivityActivity err.", e);
		}

	}

	/**
	 * False while the video plays and set by onVideoComplete. It decides whether closing sends
	 * lpgclose (528) plus the completion callback or vi (526), and whether onResume and onPause
	 * still drive the player.
	 */
	private boolean isComplete = false;
	/**
	 * The last position from onVideoProgress, attached to every report and used as the key into
	 * pt.
	 */
	private int currentPosition = 0;
	/**
	 * Built in onCreate. In video mode it is added to contentView only by mHandler message 0,
	 * after playback completes. In wrapper mode it goes into adLayout, either at once or after the
	 * countdown.
	 */
	View closeButton = null;
	FrameLayout contentView = null;

	private String vurl; // 视频
	private String lurl; // 落地页网页
	private String vhtml; // html
	private String vlpg; // 落地页

	/**
	 * Read from the keep extra, default 0. The only branches that test it have no body.
	 */
	private int keep;
	/**
	 * Filled from the extras of the same name. onResult may replace lpgclick with a copy whose
	 * click-id placeholder is substituted, and each successful click send removes its URL so later
	 * reports skip it.
	 */
	public ArrayList<String> lpgclick = new ArrayList<String>(); // 落地页点击监测
	public ArrayList<String> lpgclose = new ArrayList<String>(); // 落地页关闭监测
	public ArrayList<String> vs = new ArrayList<String>(); // 开始播放视频
	public ArrayList<String> vc = new ArrayList<String>(); // 播放完成视频监测
	public ArrayList<String> vi = new ArrayList<String>(); // 中途关闭监测
	public ArrayList<String> imp = new ArrayList<String>(); // 曝光
	public ArrayList<String> cname = new ArrayList<String>();
	public ArrayList<String> kt = new ArrayList<String>();// deeplink 监测

	// apk
	public int sin;
	public String md5;
	public String pkg; // 应用安装检测包名
	public int rpt;
	public String appname;
	public String appicon;

	private String altavelAppid;

	/**
	 * Maps a playback position to URLs that onVideoProgress sends with id 529. It is replaced
	 * wholesale by the serializable pt extra.
	 */
	public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
	public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();
	/**
	 * Static, so every instance shares the value of the most recent launch that carried sq_id. It
	 * is the record id handed to DatabaseUtils, DownloadService and AdActivity.
	 */
	public static long databaseId = 0;

	/**
	 * Builds one of two screens depending on whether the intent carries vurl, then always calls
	 * initSound and registers the close receiver. A failure while building either screen finishes
	 * the activity.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Requesting a window feature is only allowed before content is set. A failure is
			// swallowed so that setup still proceeds.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} catch (Throwable e) {

		}
		super.onCreate(savedInstanceState);
		context = InterstitialAdActivity.this;

		// vurl marks the video mode. Every other screen shows the wrapper content instead.
		if (getIntent().hasExtra("vurl")) {
			try {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// 必传参数
				if (getIntent().hasExtra("vurl")) {
					vurl = getIntent().getStringExtra("vurl");
				}
				// finishActivity does not return from onCreate, so the remaining setup still runs
				// while the activity finishes.
				if (TextUtils.isEmpty(vurl)) {
					finishActivity();

				}
				if (getIntent().hasExtra("sq_id")) {
					// The -1 fallback applies only when the stored value is not a long.
					databaseId = getIntent().getLongExtra("sq_id", -1);
				}
				if (getIntent().hasExtra("vhtml")) {
					vhtml = getIntent().getStringExtra("vhtml");
				}
				if (getIntent().hasExtra("lpg")) {
					vlpg = getIntent().getStringExtra("lpg");
				}
				if (getIntent().hasExtra("lpgclick")) {
					lpgclick.addAll(getIntent().getStringArrayListExtra(
							"lpgclick"));
				}
				if (getIntent().hasExtra("lpgclose")) {
					lpgclose.addAll(getIntent().getStringArrayListExtra(
							"lpgclose"));
				}
				if (getIntent().hasExtra("vs")) {
					vs.addAll(getIntent().getStringArrayListExtra("vs"));
				}
				if (getIntent().hasExtra("vc")) {
					vc.addAll(getIntent().getStringArrayListExtra("vc"));
				}
				if (getIntent().hasExtra("vi")) {
					vi.addAll(getIntent().getStringArrayListExtra("vi"));
				}
				if (getIntent().hasExtra("kt")) {
					kt.addAll(getIntent().getStringArrayListExtra("kt"));
				}
				if (getIntent().hasExtra("imp")) {
					imp.addAll(getIntent().getStringArrayListExtra("imp"));
				}
				if (getIntent().hasExtra("keep")) {
					keep = getIntent().getIntExtra("keep", 0);
				}

				if (getIntent().hasExtra("lurl")) {
					lurl = getIntent().getStringExtra("lurl");
				}

				if (getIntent().hasExtra("adLogo")) {
					adLogo = getIntent().getStringExtra("adLogo");
				}
				if (getIntent().hasExtra("closeTiem")) {
					closeTiem = getIntent().getIntExtra("closeTiem", -1);
				}
				if (getIntent().hasExtra(ParserTags.clktype)) {
					clktype = getIntent().getIntExtra(ParserTags.clktype, 0);
				}
				if (getIntent().hasExtra("playgame")) {
					isPlayGame = getIntent().getBooleanExtra("playgame", false);
				}

				if (getIntent().hasExtra(ParserTags.ad_deeplink)) {
					ad_deeplink = getIntent().getStringExtra(
							ParserTags.ad_deeplink);
				}

				// A value of the wrong class throws here. The outer catch then finishes the
				// activity.
				if (getIntent().hasExtra(ParserTags.words)) {
					words = (ArrayList<WordsEntity>) getIntent()
							.getSerializableExtra(ParserTags.words);
				}
				if (getIntent().hasExtra("btnid")) {
					btnid = getIntent().getIntExtra("btnid", 0);
				}
				if (getIntent().hasExtra("btnsz")) {
					btnsz = getIntent().getIntExtra("btnsz", 0);
				}
				if (getIntent().hasExtra("isbtn")) {
					isbtn = getIntent().getIntExtra("isbtn", 0);
				}
				if (getIntent().hasExtra("dtimes")) {
					dtimes = getIntent().getIntExtra("dtimes", 0);
				}

				if (getIntent().hasExtra("noxy")) {
					noxy= getIntent().getIntExtra("noxy", 0);
				}
				
				if (getIntent().hasExtra("isfxy")) {
					LogUtil.d("--has isfxy");
					isfxy = getIntent().getIntExtra("isfxy", 0);
				}else{
					LogUtil.d("--no isfxy");
				}
				
				if (getIntent().hasExtra("uniplayappid")) {
					altavelAppid = getIntent().getStringExtra("uniplayappid");
				}

				// 自建落地页
				if (getIntent().hasExtra("lpic")) {
					lpic = getIntent().getStringExtra("lpic");
				}
				if (getIntent().hasExtra("hidedtip")) {
					hidedtip = getIntent().getIntExtra("hidedtip", 0);
				}
				if (getIntent().hasExtra("act")) {
					act = getIntent().getIntExtra("act", 0);
				}

				contentView = new FrameLayout(this);
				contentView.setBackgroundColor(Color.BLACK);

				isComplete = false;
				webViewLayout = new FrameLayout(this);
				adWebView = new WZAdWebView(this);

				// webview 加载 html 与 js 交互
				if (isbtn == 1 && vhtml != null && !vhtml.isEmpty()
						&& vhtml.contains("isbtn = \"_ISBTN_\"")) {
					adWebView.addJavascriptInterface(this, "wzad");
				} else {
					adWebView.setWebViewClient(new LPGClient());
					adWebView.setWebChromeClient(new LPGWebChromeClient());
				}
				adWebView.setDownloadListener(this);
				// Inline html is rewritten for close time, logo and button mode, then loaded with
				// an empty base URL. Without html nothing loads yet, and the landing page loads in
				// onVideoComplete.
				if (!Utils.stringIsEmpty(vhtml)) {

					vhtml = HtmlUtil.changeCloseTime(closeTiem, vhtml);
					vhtml = HtmlUtil.changeAdLogo(adLogo, vhtml);
					vhtml =HtmlUtil.changeBtn(vhtml, isbtn);

					adWebView.loadDataWithBaseURL("", vhtml, "text/html",
							"UTF-8", "");
				} else {
					if (!Utils.stringIsEmpty(vlpg)) {
						// 自建落地页：落地页图片 + webview实现
						if (!Utils.stringIsEmpty(lpic)) {
							// For a landing page built from an image, the image is preloaded into
							// the loader's file cache under DL_PATH so onVideoComplete can show it
							// from memory. Whether iv_lpic exists later decides if the image layer
							// is added.
							try {
								AsyncImageLoader.getInstance().init(context).setCache2File(true)
										.setCachedDir(DownloadService.DL_PATH);
								AsyncImageLoader.getInstance().preLoadNextImage(lpic);
								// ImageView
								iv_lpic = new ImageView(context);
								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								lp.gravity = Gravity.CENTER;
							} catch (Throwable e) {
								LogUtil.e(e.toString());
							}
						}
					}
				}

				videoPlayerView = new VideoPlayerView(this);
				videoPlayerView
						.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));

				// Game mode keeps portrait unless landscape is already requested. The video sits
				// above the web view in a vertical LinearLayout, and both are visible from the
				// start.
				if (isPlayGame) {
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}

					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout
							.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
					linearLayout.addView(videoPlayerView,
							new LinearLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT));
					linearLayout.addView(adWebView,
							new LinearLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));
					contentView.addView(linearLayout,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));
				} else {
					// Normal mode stacks views in FrameLayout order: the hidden web layer at the
					// bottom, the video above it and the NewsFlyView on top. onVideoComplete hides
					// the upper two and reveals the web layer.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					// webViewLayout 嵌套 web视图
					webViewLayout.addView(adWebView, params);
					// ImageView
					if (null != iv_lpic) {
						webViewLayout.addView(iv_lpic, params);
						iv_lpic.setVisibility(View.GONE);
					}

					webViewLayout.setVisibility(View.INVISIBLE);
					contentView
							.addView(
									webViewLayout,
									new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT,
											FrameLayout.LayoutParams.MATCH_PARENT));
					mNewsFlyView = new NewsFlyView(context);
					mNewsFlyView.setDrawingCacheEnabled(false);
					mNewsFlyView.init(context, words, 60, 4, false);
					mNewsFlyView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
					contentView.addView(videoPlayerView,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));

					contentView.addView(mNewsFlyView,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));

				}
				// A file in DL_PATH named by the MD5 of vurl is treated as a cached copy and
				// played locally. Otherwise the ad streams from vurl.
				File video = new File(DownloadService.DL_PATH + MD5Util.getMD5(vurl));
				if (video.exists()) {
					videoPlayerView.playAd(video.getPath()); 
				} else {
					videoPlayerView.playAd(vurl);
				}
				videoPlayerView.addCallback(this);
                // In video mode the button is only created and given its close action here. It is
                // attached after playback ends.
                try {
                    closeButton = new ImageButton(this);
                    // 图片方案
                    if (null != PicUtils.loadImageFromAsserts(context, btnid)) {
                        closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));

                    } else {
                        // 调用方案
                        closeButton = Utils.getDrawCloseView(this,btnsz);
                    }
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivity();
                        }
                    });
                } catch (Exception e) {
                }

				setContentView(contentView);

				if (keep != 0) {
				}

				// Read after setContentView because they are needed only later, by the click and
				// download paths.
				if (getIntent().hasExtra("cname")) {
					cname.addAll(getIntent().getStringArrayListExtra("cname"));
				}
				if (getIntent().hasExtra("sin")) {
					sin = getIntent().getIntExtra("sin", 0);
				}
				if (getIntent().hasExtra("md5")) {
					md5 = getIntent().getStringExtra("md5");
				}
				if (getIntent().hasExtra("pkg")) {
					pkg = getIntent().getStringExtra("pkg");
				}
				if (getIntent().hasExtra("rpt")) {
					rpt = getIntent().getIntExtra("rpt", 0);
				}
				if (getIntent().hasExtra("appname")) {
					appname = getIntent().getStringExtra("appname");
				}
				if (getIntent().hasExtra("appicon")) {
					appicon = getIntent().getStringExtra("appicon");
				}
				if (getIntent().hasExtra("pt")) {
					pt = (HashMap<Integer, ArrayList<String>>) getIntent()
							.getSerializableExtra("pt");
				}

				// The inner listener only stores coordinates and returns false, so the page still
				// receives every touch. downloadlpg later uses these coordinates when page script
				// calls it.
				if (isbtn == 1) {
					LogUtil.d("---isbtn=" + isbtn + "---内部类实现监听");
					adWebView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// 记录按下的坐标
								dx = event.getX();
								dy = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								// 记录抬起的坐标
								ux = event.getX();
								uy = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								ux = event.getX();
								uy = event.getY();
								break;
							}
							return false;
						}
					});

				} else {
					LogUtil.d("---isbtn=" + isbtn + "---接口实现回调监听");
					adWebView.setOnTouchListener(this);
				}

				// The watermark appears only when hidelogo is present and equal to 0. An absent
				// extra means no logo.
				if (getIntent().hasExtra("hidelogo")) {
					if (getIntent().getIntExtra("hidelogo", 0) == 0) {

						try {

							DisplayMetrics displayMetrics = getResources()
									.getDisplayMetrics();
							ImageView logoView = new ImageView(context);

							// Logo source, in order of priority: decoded bytes from
							// video_topleft_logo, then an asset chosen by logoid (0, 1 or 2, with
							// other values using the same image as 1), then that default asset.
							// The asset cases get a translucent dark background.
							if (getIntent().hasExtra(
									"video_topleft_logo")) {
								byte[] logoBytes = getIntent().getByteArrayExtra(
										"video_topleft_logo");
								Bitmap bitmap_logo = BitmapFactory
										.decodeByteArray(logoBytes, 0, logoBytes.length);
								logoView.setImageBitmap(bitmap_logo);
							}else{
								
									Intent intent = getIntent();
									if(intent.hasExtra("logoid")){
									int logoId=intent.getIntExtra("logoid", 1);
									
									try {
										logoView.setBackgroundColor(Color
												.parseColor("#79000000"));
										logoView.setPadding(10, 2, 10, 2);
									} catch (Exception e) {
									}
									if (logoId==0) {

										logoView
												.setImageDrawable(PicUtils
														.loadImageFromAsserts(
																context,
																"uniplayad_logo.png"));

									}else if (logoId==1) {
										
										logoView
												.setImageDrawable(PicUtils
														.loadImageFromAsserts(
																context,
																"uniplayad_logo_jl.png"));
										
									}else if (logoId==2) {
										
										logoView
												.setImageDrawable(PicUtils
														.loadImageFromAsserts(
																context,
																"uniplayad_logo_ejl.png"));
										
									}else{
										
										logoView
												.setImageDrawable(PicUtils
														.loadImageFromAsserts(
																context,
																"uniplayad_logo_jl.png"));

									}
									
								}else{
									try {
										logoView.setBackgroundColor(Color
												.parseColor("#79000000"));
										logoView.setPadding(10, 2, 10, 2);
									} catch (Exception e) {
									}
									logoView
									.setImageDrawable(PicUtils
											.loadImageFromAsserts(
													context,
													"uniplayad_logo_jl.png"));
								}
							}
							// The factor 0 makes padding always 0. The logo is therefore a fixed
							// 200x80 pixel box 15 px from the top-left corner. Its tag lets notch
							// move it and onVideoComplete remove it.
							float scale = displayMetrics.density;
							float padding = 0 * scale;
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									200, 80, Gravity.TOP | Gravity.LEFT);
							lp.setMargins(15, 15, (int)padding, (int)padding);		
							logoView.setTag("logoImage");
							contentView.addView(logoView, lp);
						} catch (Exception e) {

							e.printStackTrace();
						}

					}
				}
			} catch (Throwable e) {
				// Any failure while building the video screen closes the ad through the normal
				// finish path, which also sends the close report.
				finishActivity();
			}
		} else {
			// Wrapper mode: the ad content comes from the Sharable extra, and there is no video
			// player.
			LogUtil.d("vurl:null no tag");
			try {
				final Intent intent = getIntent();
				final Bundle extras = intent.getExtras();
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				final FrameLayout layout = new FrameLayout(this);
				// Alpha 120 of 255 gives a translucent black backdrop behind the centered ad.
				layout.setBackgroundColor(Color.argb(120, 0, 0, 0));
				adLayout = new FrameLayout(this);
				adLayout
				.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				final Sharable sharable = (Sharable) extras
						.getParcelable(InterstitialAdActivity.CONTENT_WRAPPER_EXTRA);

				if (getIntent().hasExtra("waitsec")) {
					waitsec = getIntent().getIntExtra("waitsec", 0);
				}
				if (getIntent().hasExtra("noxy")) {
					noxy= getIntent().getIntExtra("noxy", 0);
				}
				if (getIntent().hasExtra("uniplayappid")) {
					altavelAppid = getIntent().getStringExtra("uniplayappid");
				}
				// The content view is also cast to WZAdWebView below. Any other view type throws,
				// and the catch finishes the activity.
				adActivityContentWrapper = (AdActivityContentWrapper) sharable
						.obj();
				View contentView = adActivityContentWrapper
						.getContentView(this);
				ViewGroup.LayoutParams lp = adActivityContentWrapper
						.getContentLayoutParams();
				adLayout.addView(contentView, lp);

				adWebView = (WZAdWebView) contentView;
				// This client replaces any chrome client the wrapper had. At 100% progress with no
				// countdown, it calls getShowUrl() once in the page.
				adWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
						if (newProgress == 100 && isShowUrl) {
							if (waitsec == 0) {
								adWebView.loadUrl("javascript:getShowUrl()");
								isShowUrl = false;
							}
						}
					}
				});

				DisplayMetrics displayMetrics = getResources()
						.getDisplayMetrics();
				try {

					// In this branch btnid and btnsz keep their field defaults of 0 and 26,
					// because their extras are read only in video mode.
					closeButton = new ImageButton(this);
					// 图片方案
					if (null != PicUtils.loadImageFromAsserts(context, btnid)) {
						closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));
					} else {
						// 调用方案
						closeButton = Utils.getDrawCloseView(this,btnsz);
					}
				} catch (Throwable e) {
					LogUtil.d("Create closebutton err:" + e.getMessage());
				}

				// The size starts at 23 dp converted to pixels and is then adjusted by
				// Utils.getBtnsz with btnsz. For example, at density 2.0 the starting size is 46
				// px.
				float scale = displayMetrics.density;
				float padding = Constants.CLOSE_BUTTON_PADDING * scale;
				int buttonSize = (int) (23.0 * scale);

				buttonSize = Utils.getBtnsz(buttonSize, btnsz, scale);

				FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(
						buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
				buttonLayout.setMargins((int) padding, (int) padding,
						(int) padding, (int) padding);
				//
				if (waitsec > 0) {
					try {

						// With waitsec 5 the label first shows "5秒". Message 1 then rewrites it
						// each second ("04秒", "03秒" and so on), and after 5000 ms the runnable
						// adds the close button and removes the label.
						tv_waitsec = new TextView(context);
						tv_waitsec.setText(waitsec + "秒");
						tv_waitsec.setTextColor(Color.WHITE);

						tv_waitsec.setTag("tv_waitsec");
						tv_waitsec.setPadding(0, 0, 5, 5);

						FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.TOP | Gravity.RIGHT);
						adLayout.addView(tv_waitsec, lp1);

						mHandler.sendEmptyMessageDelayed(1, 1000);

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								adLayout.addView(closeButton,
										buttonLayout);

								adLayout.removeView(tv_waitsec);
							}
						}, waitsec * 1000);
					} catch (Exception e) {
					}
				} else {
					try {
						// Swaps in a drawn close view when the assets have no image for btnsz.
						// This happens before the button is added, so the new view is the one that
						// gets placed.
						if (PicUtils
								.loadImageFromAsserts(
										InterstitialAdActivity.this, btnsz) == null) {
							layout.removeView(closeButton);
							closeButton = Utils.getDrawCloseView(
									InterstitialAdActivity.this, btnsz);
						}
					} catch (Throwable e) {
					}
					adLayout.addView(closeButton, buttonLayout);
				}
				// The listener is set after any swap above so that it lands on the view actually
				// shown. The wrapper's content is stopped before the activity finishes.
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != adActivityContentWrapper)
							adActivityContentWrapper.stopContent();
						finishActivity();
					}
				});
				layout.addView(adLayout);

				setContentView(layout);
			} catch (Throwable e) {
				finishActivity();
			}

		}

		// Runs in both modes. In wrapper mode videoPlayerView is null, so initSound only creates a
		// checkbox and never attaches it.
		try {
			initSound();

			if (null == mClocseInterstitialAdActivityReceiver) {
				mClocseInterstitialAdActivityReceiver = new ClocseInterstitialAdActivityReceiver();
			}
			IntentFilter closeFilter = new IntentFilter();
			// Any broadcast with this action calls finishActivity through the receiver. It stays
			// registered until onDestroy.
			closeFilter
					.addAction("com.altavel.adsdk.clocseInterstitialAdActivity");
			registerReceiver(mClocseInterstitialAdActivityReceiver,
					closeFilter);
		} catch (Throwable e) {

		}

	}

	/** 下载apk **/
	@JavascriptInterface
	public void downloadlpg() {
		// Called from page script through the "wzad" bridge; WebView runs such methods off the UI
		// thread. With clktype 1 the landing URL is resolved first and the flow continues in
		// onResult; otherwise onTouchClick runs at once.
		LogUtil.d("downloadlpg");
		clickType = ON_TOUCH;
		if (clktype == 1) {
			String lpgUrl = Utils.replaceXY(vlpg, dx, dy, ux, uy,
					InterstitialAdActivity.this.getClass().getName());
			HttpUtil.AddTaskToQueueHead(lpgUrl, Constants.MSG_REQUES_LPG,
					new GdtParser(), InterstitialAdActivity.this);
		} else {
			onTouchClick("");
		}
	}

	/**
	 * Relays out wrapper mode on rotation. Landscape with video_interstitia_full set fills the
	 * screen; otherwise positive adw and adh restore that size. Any countdown label is reattached
	 * at the top-left, and the blur background is refreshed 500 ms later in every mode.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Only applies when Constants.video_interstitia_full is 0 and wrapper views exist, so
			// video mode skips straight to the blur refresh.
			if (Constants.video_interstitia_full == 0 && null != adActivityContentWrapper && null != adLayout) {
				Intent intent = getIntent();
				if (null != intent) {
					int adw = intent.getIntExtra("adw",-1);
					int adh = intent.getIntExtra("adh",-1);
					if (newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
						// 视频插屏全屏的动态设置
						if (intent.getBooleanExtra("video_interstitia_full",false)) {
							View contentView = adActivityContentWrapper.getContentView(this);
							// 落地页全屏处理
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									ScreenUtil.getScreenWidth(context),
									ScreenUtil.getScreenHeight(context), Gravity.CENTER);
							float scale = getResources().getDisplayMetrics().density;
							int buttonSize = (int) (23.0 * scale);
							buttonSize = Utils.getBtnsz(buttonSize, btnsz, scale);
							TextView textView = (TextView) adLayout.findViewWithTag("tv_waitsec");
							if (null != textView) {
								adLayout.removeView(textView);
								FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Gravity.TOP | Gravity.LEFT);
								textView.setLayoutParams(lp1);
								adLayout.addView(textView,lp1);
							}
							contentView.setLayoutParams(lp);
							adLayout.setLayoutParams(lp);
						}
					}else {
						if (adw > 0 && adh >0) {
							View contentView = adActivityContentWrapper.getContentView(this);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
							float radio = getResources().getDisplayMetrics().density;
							TextView textView = (TextView) adLayout.findViewWithTag("tv_waitsec");
							if (null != textView) {
								adLayout.removeView(textView);
								FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Gravity.TOP | Gravity.LEFT);
								textView.setLayoutParams(lp1);
								adLayout.addView(textView,lp1);
							}
							adLayout.setLayoutParams(lp);
							contentView.setLayoutParams(lp);
						}
					}

				}
			}
			// The delay lets the new layout settle before webViewLayout is snapshotted. In wrapper
			// mode the blur does nothing because contentView and webViewLayout are null.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public void run() {
					try {
						setVideoBlurBackground();
					} catch (Throwable e) {

					}
				}
			},500);
		} catch (Throwable e) {

		}
	}

	/**
	 * 配置视频插屏是否静音和是否开启音效支持
	 */
	private void initSound() {
		// Both switches are read as int extras where only 1 counts as on. With issuona on, the
		// checkbox toggles mute freely. With only ismute on, the player starts muted and a tap
		// unmutes once and hides the checkbox. With neither, the checkbox is created but never
		// shown.
		boolean sound_first = false;
		boolean sound_mute=false;
		if(getIntent().hasExtra(ParserTags.ismute)){
			if (getIntent().getIntExtra(ParserTags.ismute,0)==1) {
				sound_mute=true;
			}
	    }
		
		if(getIntent().hasExtra(ParserTags.issuona)){
			if (getIntent().getIntExtra(ParserTags.issuona,0)==1) {
				sound_first = true;
			}
	    }
	
		// The sound_mute tag lets notch find this checkbox and move it below a display cutout.
		mCheckBox = new CheckBox(this);
		mCheckBox.setTag("sound_mute");
		mCheckBox.setBottom(0);
		mCheckBox.setButtonDrawable(0);
		mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
		mCheckBox.setChecked(false);
		// Needs the player, so wrapper mode leaves the checkbox unattached and never touches the
		// player.
		if(videoPlayerView != null){
			if (sound_first) {
				if (sound_mute) {
					videoPlayerView.setMute();
					mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
					mCheckBox.setChecked(true);
				}else {
					videoPlayerView.setSysMute();
					mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
					mCheckBox.setChecked(false);
				}
				mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
							videoPlayerView.setMute();
						}else {
							mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
							videoPlayerView.setSysMute();
						}
					}

				});
				
				// Sized like the close button, from Constants.CLOSE_BUTTON dp times density
				// adjusted by btnsz, and placed in the same top-right corner. On completion,
				// onVideoComplete hides it.
				float scale = getResources().getDisplayMetrics().density;
				float padding = 0 * scale;
				int buttonSize = (int) (Constants.CLOSE_BUTTON * scale);
				buttonSize = Utils.getBtnsz(buttonSize, btnsz, scale);

				FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
						buttonSize, buttonSize, Gravity.TOP|Gravity.RIGHT);
				frameLayoutParams.setMargins(0, (int) padding, (int) padding, 0);		
				contentView.addView(mCheckBox,frameLayoutParams);
			}else {
				// Here a tap restores system sound through setSysMute and hides the checkbox, so
				// muting cannot be turned back on.
				if (sound_mute) {
					videoPlayerView.setMute();
					mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
					mCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							videoPlayerView.setSysMute();	
							mCheckBox.setVisibility(View.GONE);
						}
					});
					
					float scale = getResources().getDisplayMetrics().density;
					float padding = 0 * scale;
					int buttonSize = (int) (Constants.CLOSE_BUTTON * scale);
					buttonSize = Utils.getBtnsz(buttonSize, btnsz, scale);

					FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(
							buttonSize, buttonSize, Gravity.TOP|Gravity.RIGHT);
					frameLayoutParams1.setMargins(0, (int) padding, (int) padding, 0);		
					contentView.addView(mCheckBox,frameLayoutParams1);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back first walks the web view's history. With no history left, it returns false without
	 * passing the key to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != adWebView && adWebView.canGoBack()) {
				adWebView.goBack();
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The click entry point when the JavaScript bridge is not used. An up event, or a move when
	 * act is 1 or 2, becomes one click. It always returns false so the web view still handles the
	 * event, and any navigation that follows is swallowed by LPGClient because isMove is set.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			if (v == adWebView) {
				LogUtil.d("---action:" + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 记录按下的坐标
					dx = event.getX();
					dy = event.getY();
					LogUtil.d("dx:" + dx + "--dy:" + dy);

					break;
				case MotionEvent.ACTION_UP:
					// 记录抬起的坐标
					ux = event.getX();
					uy = event.getY();
					LogUtil.d("ux:" + ux + "--uy:" + uy);
					// The flag is taken even when vlpg is empty. In that case no click happens,
					// yet later touches and navigations are still ignored.
					if (!isMove.get()) {
						isMove.set(true);
						if (!TextUtils.isEmpty(vlpg)) {
							clickType = ON_TOUCH;
							if (clktype == 1) {
								String lpgUrl = Utils.replaceXY(vlpg, dx, dy,
										ux, uy, InterstitialAdActivity.this
												.getClass().getName());
								HttpUtil.AddTaskToQueueHead(lpgUrl,Constants.MSG_REQUES_LPG,
										new GdtParser(),InterstitialAdActivity.this);

							} else {
								onTouchClick("");

							}
						}
					} else {
						LogUtil.d("---isMove:" + isMove + "--不做处理");
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 记录滑动的坐标
					ux = event.getX();
					uy = event.getY();
					LogUtil.d("ux:" + ux + "--uy:" + uy);
					// With act 2 the flag is taken only once vlpg has a value. With act 1 the
					// first move takes it regardless.
					if (act == 2) {
						if (!TextUtils.isEmpty(vlpg) && !isMove.get()) {
							isMove.set(true);
							clickType = ON_TOUCH;
							if (clktype == 1) {
								String lpgUrl = Utils.replaceXY(vlpg, dx, dy,
										ux, uy, InterstitialAdActivity.this
												.getClass().getName());
								HttpUtil.AddTaskToQueueHead(lpgUrl,Constants.MSG_REQUES_LPG,
										new GdtParser(),InterstitialAdActivity.this);

							} else {
								onTouchClick("");
							}
						} else {
							LogUtil.d("---isMove:" + isMove + "--不做处理");
						}
					} else if (act == 1 && !isMove.get()) {
						isMove.set(true);
						if (!TextUtils.isEmpty(vlpg)) {
							clickType = ON_TOUCH;
							if (clktype == 1) {
								String lpgUrl = Utils.replaceXY(vlpg, dx, dy,
										ux, uy, InterstitialAdActivity.this
												.getClass().getName());
								HttpUtil.AddTaskToQueueHead(lpgUrl,Constants.MSG_REQUES_LPG,
										new GdtParser(),InterstitialAdActivity.this);

							} else {
								onTouchClick("");

							}
						}
					} else {
						LogUtil.d("---isMove:" + isMove + "--不做处理");
					}

					break;
				}
			}

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Carries out a click on vlpg in order. It substitutes coordinates, reports lpgclick with id
	 * 524 and notifies the listener. It then tries the deeplink, and failing that routes on the
	 * scheme: download, open in AdActivity or hand to the system. clickid is empty except when
	 * called from onResult.
	 */
	private void onTouchClick(String clickid) {
		try {
			isOnTouch = true;
			vlpg = Utils.replaceXY(vlpg, dx, dy, ux, uy,
					InterstitialAdActivity.this.getClass().getName());
			Uri uri = Uri.parse(vlpg);
			// A vlpg without a scheme makes getScheme return null. The click then ends in the
			// catch below, which only logs.
			String scheme = uri.getScheme().toLowerCase();
			// 点击监测
			new ReportRule.Builder().arrayList(lpgclick)
					.clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
					.change_WH(Utils.getRigthWH(context),Utils.getErroWH(context),
							Utils.getViewLocation(adWebView))
					.currentPosition(currentPosition)
					.sendTypeId(524)
					.setGdtClickId(clickid)
					.setRequestListener(new OnSendReportListener() {
						@Override
						public void onSuccess(String url) {
							try{
								// A URL that was delivered is dropped from lpgclick, so a later
								// click report sends only the ones that have not gone out.
								lpgclick.remove(url);
							}catch(Throwable e){}
						}
					})
					.build()
					.sendReportTrack();

			if (VideoAd.getInstance().getOnVideoLPGListener() != null) {
				VideoAd.getInstance().getOnVideoLPGListener()
				.onVideoLPGClickListener();
			}

			// deeplink 监测
			if (!TextUtils.isEmpty(ad_deeplink)) { // 包含deeplink监测
				// 有deeplink
				Intent dplinkIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ad_deeplink));
				// The deeplink is used only when some app can handle it. It then reports kt with
				// id 523 and finishes. Otherwise the normal landing URL is followed.
				if (Utils.deviceCanHandleIntent(context, dplinkIntent)) {
					dplinkIntent.setAction(Intent.ACTION_VIEW); // 隐士Intent的声明
					dplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(dplinkIntent);

					// deeplink 监测上报
					new ReportRule.Builder().clickXY(dx, dy, ux, uy)
							.setIsfxy(isfxy).arrayList(kt)
							.sendTypeId(523).build()
							.sendReportTrack();
					finishActivity();
					return;
				}
			}

			if (scheme.equals("http") || scheme.equals("https")) {

				// A path ending in .apk, a URL Utils.isAPK accepts, or act 2 turns the click into
				// a download. The record's URL is updated first so DownloadService fetches this
				// address.
				if (uri.getPath().toLowerCase().endsWith(".apk")
						|| Utils.isAPK(vlpg) || act==2) { // 链接是apk
					DatabaseUtils.updateRecordUrl(context, vlpg, databaseId);
					startDownLoad(databaseId);

				} else {

					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("url", vlpg);
					if (!TextUtils.isEmpty(ad_deeplink)) {
						intent.putExtra("dplink", ad_deeplink);
					}

					if (!Utils.stringIsEmpty(appname)) {
						intent.putExtra("appname", appname);
					}
					if (!Utils.stringIsEmpty(pkg)) {
						intent.putExtra("pkg", pkg);
					}
					intent.putExtra("btnsz", btnsz);
					intent.putExtra("btnid", btnid);
					intent.putExtra("dtimes", dtimes);
					// AdActivity gets the static record id, so a later launch that changed
					// databaseId changes what is passed here.
					intent.putExtra("sq_id", InterstitialAdActivity.databaseId);
					context.startActivity(intent);

					finishActivity();

				}
			} else {
				// For other schemes, a link built by getUrlFromDepLink is opened if the system can
				// handle it. When nothing can, the activity simply stays open.
				vlpg = Utils.getUrlFromDepLink(vlpg);
				Intent viewIntent = new Intent();
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setData(Uri.parse(vlpg));
				if (Utils.deviceCanHandleIntent(context,
						viewIntent)) { // 能处理该intent
					context.startActivity(viewIntent);
					finishActivity();
				}
			}
		} catch (Exception e) {
			LogUtil.e("try catch -->onTouchClick err.", e);
		}

	}

	/**
	 * Continues an activity-level lookup. When ret is "0" and a click id came back, it substitutes
	 * the click id into lpgclick and into the stored record's install, active and download URLs.
	 * It then resumes the pending click with the resolved destination link. For example,
	 * "…&cid=__CLICK_ID__" with click id "abc" becomes "…&cid=abc".
	 */
	@Override
	public void onResult(Object obj) {
		TaskEntity taskEntity = (TaskEntity) obj;
		if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
			GdtEntity entity = (GdtEntity) taskEntity.outObject;
			String click_id = "";
			if (!TextUtils.isEmpty(entity.getRet())
					&& entity.getRet().equals("0")) {
				if (!TextUtils.isEmpty(entity.getClickid())) {
					// 替换本次落地页URL中点击id参数
					lpgclick = Utils.replaceClickId(lpgclick,
							entity.getClickid());
					click_id = entity.getClickid();

					// The record's three tracking URLs are updated in the database, so the
					// download service later reports with the real click id.
					Record record = DatabaseUtils.getRecordById(context,
							InterstitialAdActivity.databaseId);
					record.setInstallsucc(record.getInstallsucc().replaceAll(
							"__CLICK_ID__", entity.getClickid()));
					record.setAppactive(record.getAppactive().replaceAll(
							"__CLICK_ID__", entity.getClickid()));
					record.setDownsucc(record.getDownsucc().replaceAll(
							"__CLICK_ID__", entity.getClickid()));
					DatabaseUtils.updateRecord(context, record,
							InterstitialAdActivity.databaseId);

				}
			}

			// An empty destination link keeps the current vlpg. onTouchClick then runs with
			// whatever click id was obtained, or with "" when none was.
			if (clickType == ON_TOUCH) { // ontouch 调用
				if (!TextUtils.isEmpty(entity.getDstlink(noxy))) {
					vlpg = entity.getDstlink(noxy);
					if (vlpg.contains("__CLICK_ID__")) {
						vlpg = vlpg.replaceAll("__CLICK_ID__",
								entity.getClickid());
					}

				}
				onTouchClick(click_id);
			}

			if (clickType == ON_DOWNLOAD) { // onDownloadStart 调用
				if (!TextUtils.isEmpty(entity.getDstlink(noxy))) {
					onDownloadStart_url = entity.getDstlink(noxy);
					if (onDownloadStart_url.contains("__CLICK_ID__")) {
						onDownloadStart_url = onDownloadStart_url.replaceAll(
								"__CLICK_ID__", entity.getClickid());
					}
				}
				onDownloadStartClick(onDownloadStart_url);

			}

		}

	}

	/**
	 * A failed lookup still completes the click, using the unresolved URL and an empty click id.
	 */
	@Override
	public void onError(Object obj) {
		TaskEntity taskEntity = (TaskEntity) obj;
		if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {

			if (clickType == ON_TOUCH) { // ontouch 调用
				onTouchClick("");
			}

			if (clickType == ON_DOWNLOAD) { // onDownloadStart 调用
				onDownloadStartClick(onDownloadStart_url);
			}

		}
	}

	/**
	 * Intercepts page navigations when the JavaScript bridge is not used. view and url are kept in
	 * fields because a clktype 1 lookup finishes later in this class's own onResult, which may
	 * replace url before calling openMethod.
	 */
	private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
		private WebView view;
		private String url;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LogUtil.d("ad.clktype ----:" + clktype + "--url:" + url);

			this.view = view;
			this.url = url;
			// The first navigation adopts its URL as vlpg when none was given, so later touch or
			// download lookups have a landing address.
			if (Utils.stringIsEmpty(vlpg)) { // 用于自己落地页
				vlpg = url;
			}

			// 防止执行不必要重定向 [这里点击只执行一次]
			if (isMove.get()) {
				LogUtil.d("isMove:" + isMove.get() + "--不做处理");
				return true;
			}

			// This client is the lookup's listener, so its onResult, not the activity's, continues
			// the flow. Returning true stops the web view from loading the page in the meantime.
			if (clktype == 1) { // 需要广告xy
				String lpgUrl = Utils.replaceXY(vlpg, dx, dy, ux, uy, getClass()
						.getName());
				HttpUtil.AddTaskToQueueHead(lpgUrl,
						Constants.MSG_REQUES_LPG, new GdtParser(), this);
				return true;
			} else {

				return openMethod(lpgclick, "");

			} // 不需要xy 拼接

		}

		/**
		 * Routes one navigation, given the report list to send and the click id. It first returns
		 * if a touch already handled the click, then notifies the listener, tries the deeplink and
		 * finally branches on the URL's scheme.
		 */
		private boolean openMethod(final ArrayList<String> lpgclick,
				String click_id) {
			try {

				// Returns true with no report, so a navigation triggered by an already-handled
				// touch is dropped.
				if (isOnTouch) { // ontouch点击事件，网页就忽略
					return true;
				}

				if (VideoAd.getInstance().getOnVideoLPGListener() != null) {
					VideoAd.getInstance().getOnVideoLPGListener()
							.onVideoLPGClickListener();
				}

				// deeplink 监测
				if (!Utils.stringIsEmpty(ad_deeplink)) { // 包含deeplink监测
					// 有deeplink
					Intent dplinkIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ad_deeplink));
					if (Utils.deviceCanHandleIntent(context, dplinkIntent)) {

						dplinkIntent.setAction(Intent.ACTION_VIEW); // 隐士Intent的声明
						dplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(dplinkIntent);

						// deeplink 监测上报
						new ReportRule.Builder()
								.arrayList(lpgclick)
								.clickXY(dx, dy, ux, uy)
								.setIsfxy(isfxy)
								.change_WH(Utils.getRigthWH(context),
										Utils.getErroWH(context),
										Utils.getViewLocation(adWebView))
								.currentPosition(currentPosition)
								.sendTypeId(524)
								.setGdtClickId(click_id)
								.setRequestListener(new OnSendReportListener() {
									@Override
									public void onSuccess(String url) {
										try{
										lpgclick.remove(url);
										}catch(Throwable e){}
									}
								}).build().sendReportTrack();
						finishActivity();
						return true;
					}
				}
				// Uses the url field rather than vlpg. A lookup result may have replaced it with
				// the resolved destination link.
				Uri uri = Uri.parse(url);
				// 链接拦截
				String scheme = uri.getScheme().toLowerCase();
				if (scheme.equals("http") || scheme.equals("https")) {

					String path = uri.getPath().toLowerCase();

					// Unlike onTouchClick, a path that merely contains ".apk" also counts.
					// Returning false lets the web view proceed while startDownLoad finishes the
					// activity.
					if (path.endsWith(".apk") || path.contains(".apk")
							|| Utils.isAPK(url) || act==2) {
						// 点击监测
						new ReportRule.Builder()
								.arrayList(lpgclick)
								.clickXY(dx, dy, ux, uy)
								.setIsfxy(isfxy)
								.change_WH(Utils.getRigthWH(context),
										Utils.getErroWH(context),
										Utils.getViewLocation(adWebView))
								.currentPosition(currentPosition)
								.sendTypeId(524)
								.setGdtClickId(click_id)
								.setRequestListener(new OnSendReportListener() {
									@Override
									public void onSuccess(String url) {
										try{
										lpgclick.remove(url);
										}catch(Throwable e){}
									}
								}).build().sendReportTrack();
						DatabaseUtils.updateRecordUrl(context, url, databaseId);
						startDownLoad(databaseId);
						return false;
					}
					// Reports only the first plain-web navigation. Every one of them still opens
					// AdActivity and finishes.
					if (isSendClick) {
						isSendClick = false;
						// 点击监测
						new ReportRule.Builder()
								.arrayList(lpgclick)
								.clickXY(dx, dy, ux, uy)
								.setIsfxy(isfxy)
								.change_WH(Utils.getRigthWH(context),
										Utils.getErroWH(context),
										Utils.getViewLocation(adWebView))
								.currentPosition(currentPosition)
								.sendTypeId(524)
								.setGdtClickId(click_id)
								.setRequestListener(new OnSendReportListener() {
									@Override
									public void onSuccess(String url) {
										try{
										lpgclick.remove(url);
										}catch(Throwable e){}
									}
								}).build().sendReportTrack();
					}
				
					// Coordinates are substituted into the URL again, using "openMethod" as the
					// caller label, before AdActivity loads it.
					Intent intent = new Intent(context, AdActivity.class);
					String newUrl = Utils.replaceXY(url, dx, dy, ux, uy,
							"openMethod");
					intent.putExtra("url", newUrl);
					if (!TextUtils.isEmpty(ad_deeplink)) {
						intent.putExtra("dplink", ad_deeplink);
					}
					if (!Utils.stringIsEmpty(appname)) {
						intent.putExtra("appname", appname);
					}
					if (!Utils.stringIsEmpty(pkg)) {
						intent.putExtra("pkg", pkg);
					}
					intent.putExtra("btnsz", btnsz);
					intent.putExtra("btnid", btnid);
					intent.putExtra("dtimes", dtimes);
					intent.putExtra("sq_id", InterstitialAdActivity.databaseId);
					context.startActivity(intent);
					finishActivity();
					return true;
				} else {
					// tel and sms links are reported and handed to the system without checking for
					// a handler and without finishing. If no app takes them, the exception is
					// caught below and super's result is returned.
					if (scheme.equals("tel")) {
						// 点击监测
						new ReportRule.Builder()
								.arrayList(lpgclick)
								.clickXY(dx, dy, ux, uy)
								.setIsfxy(isfxy)
								.change_WH(Utils.getRigthWH(context),
										Utils.getErroWH(context),
										Utils.getViewLocation(adWebView))
								.currentPosition(currentPosition)
								.sendTypeId(524)
								.setGdtClickId(click_id).build()
								.sendReportTrack();
						Intent viewIntent = new Intent();
						viewIntent.setAction(Intent.ACTION_VIEW);
						viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						viewIntent.setData(Uri.parse(url));
						context.startActivity(viewIntent);
						return true;
					} else {
						if (scheme.equals("sms")) {
							// 点击监测
							new ReportRule.Builder()
									.arrayList(lpgclick)
									.clickXY(dx, dy, ux, uy)
									.setIsfxy(isfxy)
									.change_WH(Utils.getRigthWH(context),
											Utils.getErroWH(context),
											Utils.getViewLocation(adWebView))
									.currentPosition(currentPosition)
									.sendTypeId(524)
									.setGdtClickId(click_id).build()
									.sendReportTrack();
							Intent viewIntent = new Intent();
							viewIntent.setAction(Intent.ACTION_VIEW);
							viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							viewIntent.setData(Uri.parse(url));
							context.startActivity(viewIntent);
							return true;
						} else {
							// 点击监测
							new ReportRule.Builder()
									.arrayList(lpgclick)
									.clickXY(dx, dy, ux, uy)
									.setIsfxy(isfxy)
									.change_WH(Utils.getRigthWH(context),
											Utils.getErroWH(context),
											Utils.getViewLocation(adWebView))
									.currentPosition(currentPosition)
									.sendTypeId(524)
									.setGdtClickId(click_id).build()
									.sendReportTrack();
							// Other schemes are tried as given, then through getUrlFromDepLink.
							// true is returned even when neither could be opened.
							Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							if (Utils.deviceCanHandleIntent(context,viewIntent)) { // 能处理该intent
								context.startActivity(viewIntent);
								finishActivity();
							} else {
								url = Utils.getUrlFromDepLink(url);
								Intent linkIntent = new Intent();
								linkIntent.setAction(Intent.ACTION_VIEW);
								linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								linkIntent.setData(Uri.parse(url));
								if (Utils.deviceCanHandleIntent(context,linkIntent)) { // 能处理该intent
									context.startActivity(linkIntent);
									finishActivity();
								}
							}
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when an exception skipped every return above.
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Refreshes the blurred background after each page load, so the blur matches what the web
		 * layer shows.
		 */
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setVideoBlurBackground();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Continues a navigation lookup. With ret "0" and a click id, current_trackUrl is lpgclick
		 * with the placeholder substituted, and url becomes the destination link with coordinates
		 * and click id. With ret "0" but an empty click id, the list stays empty and no click
		 * report is sent. With any other ret, lpgclick is used as is.
		 */
		@Override
		public void onResult(Object obj) {
			TaskEntity taskEntity = (TaskEntity) obj;
			if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {

				GdtEntity entity = (GdtEntity) taskEntity.outObject;
				// 广点通本次落地页监测
				ArrayList<String> current_trackUrl = new ArrayList<String>();
				String click_id = "";
				if (!TextUtils.isEmpty(entity.getRet())
						&& entity.getRet().equals("0")) {
					if (!TextUtils.isEmpty(entity.getClickid())) {
						// 本次落地页 监测组合
						for (String url : lpgclick) {
							String c_url = url.replaceAll("__CLICK_ID__",
									entity.getClickid());
							current_trackUrl.add(c_url);
						}
						// 替换本次落地页URL中点击id参数
						lpgclick = Utils.replaceClickId(lpgclick,
								entity.getClickid());
						click_id = entity.getClickid();
						// An empty destination link leaves url as the navigation that started the
						// lookup.
						if (!Utils.stringIsEmpty(entity
								.getDstlink(InterstitialAdActivity.this.noxy))) {
							url = Utils.replaceXY(entity
									.getDstlink(InterstitialAdActivity.this.noxy),
									dx, dy, ux, uy, "openMethod");
							if (url.contains("__CLICK_ID__")) {
								url = url.replaceAll("__CLICK_ID__",
										entity.getClickid());
							}
						}

						Record record = DatabaseUtils.getRecordById(context,
								InterstitialAdActivity.databaseId);
						record.setInstallsucc(record.getInstallsucc()
								.replaceAll("__CLICK_ID__",
										entity.getClickid()));
						record.setAppactive(record.getAppactive().replaceAll(
								"__CLICK_ID__", entity.getClickid()));
						record.setDownsucc(record.getDownsucc().replaceAll(
								"__CLICK_ID__", entity.getClickid()));
						DatabaseUtils.updateRecord(context, record,
								InterstitialAdActivity.databaseId);
					}

				} else {
					// This shares the list itself, so removals made by successful sends in
					// openMethod shrink lpgclick too.
					current_trackUrl = lpgclick;
				}

				openMethod(current_trackUrl, click_id);

			}

		}

		@Override
		public void onError(Object obj) {
			// A failed lookup opens the originally intercepted url with the untouched lpgclick and
			// no click id.
			TaskEntity taskEntity = (TaskEntity) obj;
			if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
				openMethod(lpgclick, "");
			}
		}

	}

	/**
	 * Only acts when the isblur extra is true. It snapshots webViewLayout, blurs it and sets the
	 * result as the black container's background. Wrapper mode has neither view, so nothing
	 * happens there.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setVideoBlurBackground() {
		try {
			if (getIntent().hasExtra(ParserTags.isblur)) {
				if (getIntent().getBooleanExtra(ParserTags.isblur, false)) {
					if (null != contentView && null != webViewLayout) {
						contentView.setBackground(null);
						// 设置模糊背景
						contentView.setBackground(new BitmapDrawable(
								Utils.blur(context,
										Utils.view2Bitmap(webViewLayout))));
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	// 启动 下载
	private void startDownLoad(long id) {
		// Starts DownloadService for the stored record with action "b". If Utils.isServiceExisted
		// then reports it missing, the same extras go to gdService as well. The activity finishes
		// even if starting failed.
		try {
			Utils.showToast(context, "正在下载中...请稍候!");
			Intent downloadIntent = new Intent(context.getApplicationContext(),
					DownloadService.class);
			downloadIntent.putExtra("action", "b");
			downloadIntent.putExtra("id", id);
			downloadIntent.putExtra("isdown", true);
			downloadIntent.putExtra("dtimes", dtimes);
			downloadIntent.putExtra("hidedtip", hidedtip);
			downloadIntent.putExtra("pkg", pkg);
			context.getApplicationContext().startService(downloadIntent);
			if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
				Intent intent = new Intent(context.getApplicationContext(),
						gdService.class);
				intent.putExtra("action", "b");
				intent.putExtra("id", id);
				intent.putExtra("isdown", true);
				intent.putExtra("dtimes", dtimes);
				intent.putExtra("hidedtip", hidedtip);
				intent.putExtra("pkg", pkg);
				context.getApplicationContext().startService(intent);
			}
		} catch (Throwable e) {
			LogUtil.e("start download err.", e);
		}
		// Outside the try, so the ad closes however the service start went.
		finishActivity();
	}

	/**
	 * The web view's download callback. The URL is kept so onError can still use it. With clktype
	 * 1 the lookup resolves vlpg, not the download URL, and a destination link in the result
	 * replaces the URL before onDownloadStartClick runs.
	 */
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		clickType = ON_DOWNLOAD;
		this.onDownloadStart_url = url;
		if (clktype == 1) {
			String lpgUrl = Utils.replaceXY(vlpg, dx, dy, ux, uy,
					InterstitialAdActivity.this.getClass().getName());

			HttpUtil.AddTaskToQueueHead(lpgUrl, Constants.MSG_REQUES_LPG,
					new GdtParser(), InterstitialAdActivity.this);
		} else {
			onDownloadStartClick(url);
		}

	}

	/**
	 * Acts only on http(s) URLs that look like an apk. It reports lpgclick with id 524 and no
	 * click id, then starts the download. Anything else is ignored, and the activity stays open.
	 */
	private void onDownloadStartClick(String url) {
		try {
			Uri uri = Uri.parse(url);
			// 链接拦截
			String scheme = uri.getScheme().toLowerCase();
			if (scheme.equals("http") || scheme.equals("https")) { //
				if (uri.getPath().toLowerCase().endsWith(".apk")
						|| Utils.isAPK(url)) {
					// 点击监测
					new ReportRule.Builder().arrayList(lpgclick)
					.clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
					.change_WH(Utils.getRigthWH(context),
							Utils.getErroWH(context),
							Utils.getViewLocation(adWebView))
					.currentPosition(currentPosition)
					.sendTypeId(524).build()
					.sendReportTrack();
					DatabaseUtils.updateRecordUrl(context, url, databaseId);
					startDownLoad(databaseId);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chrome client used only when the JavaScript bridge is not, so the alerts, titles and
	 * location requests of landing pages pass through here.
	 */
	private class LPGWebChromeClient extends WebChromeClient {

		public boolean onJsAlert(WebView view, String url, final String message,
				JsResult result) {
			// Showing a dialog on a finishing or destroyed activity can fail. The alert is
			// therefore dropped, and returning true keeps the web view from showing its own.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (isDestroyed() || isFinishing())) {
				return true;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					InterstitialAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			builder.setMessage(message).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.create().show();

			// Confirmed at once, so the page's script continues without waiting for the dialog to
			// be dismissed.
			result.confirm();
			return true;
		}

		/**
		 * Confirms are accepted without any dialog being shown.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * Prompts are confirmed at once, with no dialog.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}

		/**
		 * The page title and load progress are forwarded to the activity window.
		 */
		public void onReceivedTitle(WebView view, String title) {
			InterstitialAdActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);

		}

		public void onProgressChanged(WebView view, int newProgress) {
			InterstitialAdActivity.this.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		// 设置地理位置
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		/**
		 * Asks the user before the page gets a location. Allow, deny and cancel each call the
		 * callback exactly once, always with retain false so the choice is not remembered. A
		 * finishing activity denies immediately instead of showing a dialog.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// 位置只在用户同意后提供
			if (isFinishing()) {
				callback.invoke(origin, false, false);
				return;
			}
			new AlertDialog.Builder(InterstitialAdActivity.this)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onVideoClick(Player player) {

	}

	/**
	 * Ends playback and shows the landing content. It hides the mute checkbox, sets isComplete and
	 * reports vc with id 527. In normal mode it picks the image or web page and reveals the web
	 * layer; in game mode it restarts the video. It then reports imp with id 523 and removes the
	 * logo.
	 */
	@Override
	public void onVideoComplete(Player player) {
		try {
			if (mCheckBox != null) {
				mCheckBox.setVisibility(View.GONE);
			}
			isComplete = true;
			// 播放完成监测
			new ReportRule.Builder().arrayList(vc).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
					.currentPosition(currentPosition)
					.sendTypeId(527).build()
					.sendReportTrack();

			if (!isPlayGame) {
				mNewsFlyView.stop();
				mNewsFlyView.setVisibility(View.GONE);

				videoPlayerView.setVisibility(View.GONE);

				adWebView.requestFocus();
				adWebView.requestLayout();

				// The image page needs lpic and vlpg with no lurl or inline html. If the image is
				// already in memory it covers the screen on white, the web view is hidden and a
				// tap loads vlpg. Otherwise vlpg loads straight away.
				if (!Utils.stringIsEmpty(lpic) && Utils.stringIsEmpty(lurl)
						&& Utils.stringIsEmpty(vhtml)
						&& !Utils.stringIsEmpty(vlpg)) {
					
					if(iv_lpic!=null ){
						
						if (AsyncImageLoader.getInstance().getBitmapFromMemory(lpic) != null) {
							iv_lpic.setBackgroundColor(Color
									.parseColor("#ffffff"));
							iv_lpic.setImageBitmap(AsyncImageLoader.getInstance()
									.getBitmapFromMemory(lpic));
							iv_lpic.setVisibility(View.VISIBLE);
							iv_lpic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									adWebView.loadUrl(vlpg);
								}
							});
							adWebView.setVisibility(View.INVISIBLE);
						} else {
							adWebView.loadUrl(vlpg);
						}
					} else {
						adWebView.loadUrl(vlpg);
					}

					
				}

				// 落地页网页(lurl、vhtml、lpic为空)
				if (Utils.stringIsEmpty(lurl) && Utils.stringIsEmpty(vhtml)
						&& Utils.stringIsEmpty(lpic) && !Utils.stringIsEmpty(vlpg)) {
					adWebView.loadUrl(vlpg);
				}

				// A web view that already holds a real page is reloaded so it starts fresh when
				// revealed. about:blank is skipped.
				if (!Utils.stringIsEmpty(adWebView.getUrl()) && !adWebView.getUrl().endsWith("about:blank")) {
					adWebView.reload();
				}

				// The web layer was INVISIBLE since onCreate, so this is the moment the landing
				// content becomes visible.
				webViewLayout.setVisibility(View.VISIBLE);

			} else {
				// In game mode the web view was visible all along, and the video simply plays
				// again.
				videoPlayerView.start();
			}

			// The imp exposure list is sent here, at the end of playback, with id 523.
			new ReportRule.Builder().arrayList(imp).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
					.currentPosition(currentPosition)
					.sendTypeId(523).build()
					.sendReportTrack();
			// The watermark belongs to the video, so it is removed once the landing content takes
			// over.
			ImageView logoBitmap = (ImageView) contentView.findViewWithTag("logoImage");
			if (null != logoBitmap) {
				contentView.removeView(logoBitmap);
			}
			// 加载落地页网页
			if(!Utils.stringIsEmpty(lurl) && Utils.stringIsEmpty(vhtml)){
				adWebView.loadUrl(lurl);
			}
			// With no lurl, html, image or vlpg there is nothing to show, so the ad closes.
			if (Utils.stringIsEmpty(lurl) && Utils.stringIsEmpty(vhtml)
					&& Utils.stringIsEmpty(lpic) && Utils.stringIsEmpty(vlpg)) {

				finishActivity();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Runs even when the code above threw. Message 0 is handled on a later pass of the
			// main loop, after this callback returns, and attaches the close button.
			mHandler.sendEmptyMessageDelayed(0, 0);

		}

	}

	/**
	 * A playback failure notifies the global listener when no app id came with the intent, and
	 * otherwise the per-app state listener with that id. It then empties DL_PATH, cached videos
	 * included, and closes the ad.
	 */
	@Override
	public void onVideoError(Player player) {
		if(Utils.stringIsEmpty(altavelAppid)){
			if (VideoAd.getInstance().getVideoAdListener() != null) {
				VideoAd.getInstance().getVideoAdListener()
						.onVideoAdFailed("播放失败");
			}
		}else{
			if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
				VideoAd.getInstance().getOnVideoAdStateListener()
						.onVideoAdFailed("播放失败", altavelAppid);
			}
		}

		try {
			// Clears the cache directory, so a broken cached video is not played again on the next
			// launch.
			Utils.deleteDirWihtFile(new File(DownloadService.DL_PATH), false);
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}
		finishActivity();
	}

	@Override
	public void onVideoPause(Player player) {

	}

	/**
	 * Layout is adjusted for a display cutout each time focus changes, before super handles the
	 * event.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		notch(hasFocus);

		try {
			super.onWindowFocusChanged(hasFocus);
		} catch (Throwable e) {

		}
	}

	/**
	 * Only in video mode, only on gaining focus, and only when the ishn extra is present and
	 * false. The cutout callback moves the countdown text, logo, close button and mute checkbox
	 * clear of the notch, with a 15 px margin when the reported top margin is 0.
	 */
	private void notch(boolean hasFocus) {
		try {

			if (hasFocus) {

				if (getIntent().hasExtra("vurl")) {

					if (getIntent().hasExtra(ParserTags.ishn)) {
						if(!getIntent().getBooleanExtra(ParserTags.ishn,false)){
							NotchTools.getFullScreenTools().notch(this, new OnNotchCallBack() {
								@Override
								public void onNotchPropertyCallback(NotchProperty notchProperty) {
									try {
										LogUtil.d("notchProperty:"+notchProperty.getMarginTop());

										if (videoPlayerView != null) {

											// The player's countdown label is found by tag and
											// reattached at the bottom-left, with the same margin
											// on its left and bottom edges.
											TextView tv = (TextView) videoPlayerView.findViewWithTag("countdowntextview");
											try {
												if (tv != null) {
													if (tv.getParent() != null) {
														videoPlayerView.removeView(tv);
														FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
																FrameLayout.LayoutParams.WRAP_CONTENT,
																FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
														tv.setTextColor(Color.WHITE);
														int margin = 15;
														tv.setBackgroundColor(Color.parseColor("#79000000"));
														tv.setPadding(10, 2, 10, 2);
														// A reported top margin of 80 gives the label an 80
														// px inset; a reported 0 keeps the default of 15.
														if (notchProperty.getMarginTop() != 0) {
															margin = notchProperty.getMarginTop();
														}
														params1.setMargins(margin, 0, 0, margin);
														videoPlayerView.addView(tv,params1);
													}
												}
											} catch (Throwable t) {
												t.printStackTrace();
											}


										}

										if (null != contentView) {

											float scale = getResources().getDisplayMetrics().density;
											int padding = (int) (0.0 * scale);

											ImageView logoimageview = (ImageView) contentView.findViewWithTag("logoImage");
											// 水印
											if (logoimageview != null) {
												contentView.removeView(logoimageview);
												int margin = 15;
												if (0 != notchProperty.getMarginTop()) {
													margin = notchProperty.getMarginTop();
												}
												FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
														200,
														80, Gravity.TOP | Gravity.LEFT);
												// The logo is shifted 10 px left of the margin. With
												// margin 15 it sits 5 px from the left and 15 px
												// from the top.
												frameLayoutParams.setMargins(margin-10, margin, padding, padding);
												logoimageview.setTag("logoImage");
												contentView.addView(logoimageview,frameLayoutParams);

											}

											View closebutton = contentView.findViewWithTag("closebutton");
											//关闭按钮
											if (null != closebutton) {
												contentView.removeView(closebutton);
												int margin = 15;
												if (0 != notchProperty.getMarginTop()) {
													margin = notchProperty.getMarginTop();
												}
												int buttonSize = (int) (23.0 * scale);
												buttonSize = Utils.getBtnsz(buttonSize, btnsz, scale);

												FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
														buttonSize,
														buttonSize, Gravity.TOP | Gravity.RIGHT);
												buttonLayoutParams.setMargins(padding, margin, margin, padding);
												try {
													// When assets have no image for btnsz, a freshly
													// drawn view replaces the button before it is
													// re-tagged and added back.
													if (PicUtils.loadImageFromAsserts(InterstitialAdActivity.this, btnsz) == null) {
														contentView.removeView(closebutton);
														closebutton = Utils.getDrawCloseView(InterstitialAdActivity.this,btnsz);
													}
												} catch (Throwable e) {
												}

												closebutton.setTag("closebutton");
												contentView.addView(closebutton, buttonLayoutParams);

											}

											CheckBox checkBox = (CheckBox) contentView.findViewWithTag("sound_mute");
											//声音
											if (null != checkBox) {
												contentView.removeView(checkBox);
												int margin = 15;
												if (0 != notchProperty.getMarginTop()) {
													margin = notchProperty.getMarginTop();
												}
												// The checkbox is resized to a plain 23 dp here,
												// without Utils.getBtnsz, so its size can differ
												// from the one set in initSound.
												int buttonSize = (int) (23.0 * scale);
												FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
														buttonSize,
														buttonSize, Gravity.TOP | Gravity.RIGHT);
												buttonLayoutParams.setMargins(padding, margin, margin, padding);
												checkBox.setTag("sound_mute");
												contentView.addView(checkBox, buttonLayoutParams);

											}


										}

									} catch (Throwable e) {

									}
								}

							}, contentView);
						}
					}
				}
			}

			// Reapplies the decor view's own layout params so the window relays out. This runs on
			// every focus change, even when the notch step was skipped.
			getWindowManager().updateViewLayout(getWindow().getDecorView(),
					getWindow().getDecorView().getLayoutParams());
		} catch (Throwable e) {

		}
	}

	/**
	 * Resumes the video only while it has not completed. After completion, video mode restarts the
	 * player only from onVideoComplete in game mode.
	 */
	@Override
	protected void onResume() {
		try {
			if (videoPlayerView != null && !isComplete) {
				videoPlayerView.resume();
			}
			if (mNewsFlyView != null) {
				mNewsFlyView.setPause(false);
			}
		} catch (Throwable e) {
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			if (videoPlayerView != null && !isComplete) {
				videoPlayerView.pause();
			}
			if (mNewsFlyView != null) {
				mNewsFlyView.setPause(true);
			}
		} catch (Throwable e) {
		}
		super.onPause();
	}

	/**
	 * Closes the ad once. It stops and nulls the player, reports lpgclose with 528 and the
	 * completion callback, or vi with 526, then the close callback in video mode, and finishes.
	 * The catch path repeats these steps when stopping the player throws.
	 */
	private void finishActivity() {
		LogUtil.d("");

		try {

			// Nulling the player here stops onDestroy from sending the same reports a second time.
			if (videoPlayerView != null) {
				videoPlayerView.stopAd();
				videoPlayerView = null;

			}

		} catch (Throwable e) {
			// Stopping the player threw, but the close is still reported and the activity still
			// finishes.
			try {
				// 落地页关闭
				if (isComplete) {
					new ReportRule.Builder().arrayList(lpgclose).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
							.currentPosition(currentPosition)
							.sendTypeId(528).build()
							.sendReportTrack();
					if(Utils.stringIsEmpty(altavelAppid)){
						if (VideoAd.getInstance().getVideoAdListener() != null) {
							VideoAd.getInstance().getVideoAdListener().onVideoAdComplete();
						}
					}else{
						if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
							VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdComplete(altavelAppid);
						}
					}

				} else {
					// 视频中途关闭
					new ReportRule.Builder().arrayList(vi).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
							.currentPosition(currentPosition)
							.sendTypeId(526).build()
							.sendReportTrack();
				}
				if(Utils.stringIsEmpty(altavelAppid)){
					// The close callback fires only in video mode, through the same choice of
					// listener as onVideoError.
					if (VideoAd.getInstance().getVideoAdListener() != null && getIntent().hasExtra("vurl")) {
						VideoAd.getInstance().getVideoAdListener().onVideoAdClose();
					}
				}else{
					if (VideoAd.getInstance().getOnVideoAdStateListener() != null && getIntent().hasExtra("vurl")){
						VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdClose(altavelAppid);
					}
				}

				if (mNewsFlyView != null) {
					mNewsFlyView.stop();
				}

				System.gc();
				// The close button, the broadcast, completion and error can all reach here, and
				// this check keeps finish from being called twice.
				if (!isFinishing()) {
					this.finish();
				}

			} catch (Throwable e1) {

			}
			return;

		}

		try {
			if (isComplete) {

				// 落地页关闭
				new ReportRule.Builder().arrayList(lpgclose).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
						.currentPosition(currentPosition)
						.sendTypeId(528).build()
						.sendReportTrack();

				if(Utils.stringIsEmpty(altavelAppid)){
					if (VideoAd.getInstance().getVideoAdListener() != null) {
						VideoAd.getInstance().getVideoAdListener().onVideoAdComplete();
					}
				}else{
					if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
						VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdComplete(altavelAppid);
					}
				}
			} else {
				// 视频中途关闭
				new ReportRule.Builder().arrayList(vi).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
						.currentPosition(currentPosition)
						.sendTypeId(526).build()
						.sendReportTrack();
			}

			if(Utils.stringIsEmpty(altavelAppid)){
				if (VideoAd.getInstance().getVideoAdListener() != null && getIntent().hasExtra("vurl")) {
					VideoAd.getInstance().getVideoAdListener().onVideoAdClose();
				}
			}else{
				if (VideoAd.getInstance().getOnVideoAdStateListener() != null && getIntent().hasExtra("vurl")){
					VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdClose(altavelAppid);
				}
			}

			if (mNewsFlyView != null) {
				mNewsFlyView.stop();
			}

			System.gc();
			if (!isFinishing()) {
				this.finish();
			}

		} catch (Throwable e) {

		}

	}

	/**
	 * Sends the close reports only if the player still exists. That happens when the activity ends
	 * without finishActivity, for example through back press. It then drops view references,
	 * unregisters the receiver and clears pending handler work.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.d("");

		try {

			// A null player means finishActivity already reported, which prevents duplicate close
			// reports.
			if (videoPlayerView != null) {

				if (isComplete) {
					// 落地页关闭
					new ReportRule.Builder().arrayList(lpgclose).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
							.currentPosition(currentPosition)
							.sendTypeId(528).build()
							.sendReportTrack();
					if(Utils.stringIsEmpty(altavelAppid)){
						if (VideoAd.getInstance().getVideoAdListener() != null) {
							VideoAd.getInstance().getVideoAdListener().onVideoAdComplete();
						}
					}else{
						if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
							VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdComplete(altavelAppid);
						}
					}
				} else {
					// 视频中途关闭
					new ReportRule.Builder().arrayList(vi).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
							.currentPosition(currentPosition)
							.sendTypeId(526).build()
							.sendReportTrack();
				}

				videoPlayerView.stopAd();
				videoPlayerView = null;

				if(Utils.stringIsEmpty(altavelAppid)){
					if (VideoAd.getInstance().getVideoAdListener() != null && getIntent().hasExtra("vurl")) {
						VideoAd.getInstance().getVideoAdListener().onVideoAdClose();
					}
				}else{
					if (VideoAd.getInstance().getOnVideoAdStateListener() != null && getIntent().hasExtra("vurl")){
						VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdClose(altavelAppid);
					}
				}
			}

			if (mNewsFlyView != null) {
				mNewsFlyView.stop();
			}
			// Dropping these references lets a later mHandler message find null views. Its body
			// catches the resulting exceptions.
			if (webViewLayout != null) {
				webViewLayout = null;
			}
			if (adWebView != null) {
				adWebView = null;
			}

			if (adLayout != null) {
				adLayout = null;
			}

			if (contentView != null) {
				contentView = null;
			}

			System.gc();

		} catch (Throwable e) {
		}
		// The receiver was registered in onCreate for both modes. Unregistering fails if
		// registration had failed, and that failure is only printed.
		if (null != mClocseInterstitialAdActivityReceiver) {
			try {
				unregisterReceiver(mClocseInterstitialAdActivityReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 倒计时和关闭按钮的延时任务不在页面销毁后运行
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Finishes the ad when the close broadcast registered in onCreate arrives.
	 */
	class ClocseInterstitialAdActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				finishActivity();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Ensures the start callback and the vs report with id 525 happen only on the first play
	 * event, not on later resumes or the game-mode restart.
	 */
	boolean isStart = false;

	@Override
	public void onVideoPlay(Player player) {

		if (!isStart) {
			// When no app id came with the intent, the global listener is used; otherwise the
			// per-app state listener, with the id.
			if(Utils.stringIsEmpty(altavelAppid)){
				if (VideoAd.getInstance().getVideoAdListener() != null) {
					VideoAd.getInstance().getVideoAdListener().onVideoAdStart();
				}
			}else{
				if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
					VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdStart(altavelAppid);
				}
			}

			new ReportRule.Builder().arrayList(vs).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
					.currentPosition(currentPosition)
					.sendTypeId(525).build()
					.sendReportTrack();
			isStart = true;
		}
	}

	/**
	 * Stores the position, forwards progress to the chosen listener, then sends the pt URLs keyed
	 * by this exact position with id 529.
	 */
	@Override
	public void onVideoProgress(Player player, int currentPosition, int duration) {
		this.currentPosition = currentPosition;
		if (Utils.stringIsEmpty(altavelAppid)) {
			if (VideoAd.getInstance().getVideoAdListener() != null) {
				VideoAd.getInstance().getVideoAdListener().onVideoAdProgress(currentPosition, duration);
			}
		}else{
			if (VideoAd.getInstance().getOnVideoAdStateListener() != null) {
				VideoAd.getInstance().getOnVideoAdStateListener().onVideoAdProgress(currentPosition, duration,altavelAppid);
			}
		}
		try {
			// The key must match exactly: an entry at 5000 fires only when a progress callback
			// reports 5000. It fires again each time that value repeats.
			if (pt.containsKey(currentPosition)) {
				ArrayList<String> urls = pt.get(currentPosition);
				new ReportRule.Builder().arrayList(urls).clickXY(dx, dy, ux, uy).setIsfxy(isfxy)
						.currentPosition(this.currentPosition)
						.sendTypeId(529).build()
						.sendReportTrack();
			}

			if (keep == 0 && currentPosition >= duration / 3) {

			}

		} catch (Exception t) {

		}
	}

	@Override
	public void onVideoResume(Player player) {

	}

	@Override
	public void onVideoVolumeChanged(Player player, int leftDelta) {

	}

	/**
	 * Created while the activity is constructed, before onCreate, on the thread that builds it.
	 * Message 0 attaches the close button after playback; message 1 ticks the wrapper countdown.
	 * onDestroy removes anything still pending.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Places the close button at the top-right of contentView. notch(true) then moves
				// it below any cutout.
				case 0: {
					try {
						float scale = getResources().getDisplayMetrics().density;
						float padding = Constants.CLOSE_BUTTON_PADDING * scale;
						int buttonSize = (int) (23.0 * scale);

						buttonSize = Utils.getBtnsz(buttonSize, btnsz, scale);

						FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(
								buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
						// Left and bottom margins are density-scaled padding. Top and right use
						// fixed pixel values from Constants.
						buttonLayout.setMargins((int) padding, Constants.CLOSE_VIDEO_BUTTON_PADDING_TOP,
								Constants.CLOSE_VIDEO_BUTTON_PADDING_RIGHT, (int) padding);

						try {
							if (PicUtils.loadImageFromAsserts(InterstitialAdActivity.this, btnsz) == null) {
								contentView.removeView(closeButton);
								closeButton = Utils.getDrawCloseView(InterstitialAdActivity.this,btnsz);
							}
						} catch (Throwable e) {
						}

						// The tag lets notch find and move this button.
						closeButton.setTag("closebutton");
						contentView.addView(closeButton, buttonLayout);
						contentView.requestLayout();
						notch(true);

					} catch (Exception e) {
					}
				}

				break;
				// Each tick lowers waitsec by one and schedules the next. It stops once waitsec is
				// negative or the label is gone.
				case 1: {

					try {

						if (waitsec >= 0) {
							if (null != tv_waitsec) {
								waitsec--;

								// Values below 10 get a leading zero, so 10 becomes "09秒" after
								// the tick.
								if (waitsec < 10) {
									tv_waitsec.setText("0" + waitsec + "秒");
								} else {
									tv_waitsec.setText(waitsec + "秒");
								}
								mHandler.sendEmptyMessageDelayed(1, 1000);
							}
						}

					} catch (Exception t) {

					}
				}
				break;
				default:
					break;
			}
		}
	};

}
