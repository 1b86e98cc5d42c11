/*
 * Wraps an ad SDK for one Activity and reports each outcome as an event code through Extension.
 * init stores the Activity and ids, sets the SDK's static topActivity field by reflection, then
 * starts SDK initialization. The splash, interstitial and video paths each build a fresh view,
 * attach a listener and call load. When a load succeeds, the listener either shows the ad, marks
 * it ready, or loads again if the view says it is not ready. The _interReady and _videoReady flags
 * are shared between those listener callbacks and the show methods, and init must run first
 * because every listener is bound to _mainActivity.
 */
package net.bramemex.ane.ydad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.qy.sdk.Datas.QyBuilder;
import com.qy.sdk.Interfaces.ISDKinitialize;
import com.qy.sdk.Interfaces.RDInterface;
import com.qy.sdk.RDCpplict;
import com.qy.sdk.RDSDK;
import com.qy.sdk.Utils.ErrorCode;
import com.qy.sdk.rds.InterView;
import com.qy.sdk.rds.SplashView;
import com.qy.sdk.rds.VideoView;

import java.lang.reflect.Field;

public class YdAdManager {
	public static String VERSION = "V5400_20191105162800";
	private static YdAdManager _instance;
	private Activity _mainActivity;
	private InterView _interView;
	private VideoView _videoAd;
	private SplashView _splashView;

	private String _appId, _channelId;
	private boolean sdkInited = false;
	/**
	 * Set in the splash listener's rdView just before OpenAdActivity is started, and set back to
	 * null in onClose.
	 */
	public ViewGroup openAdViewGroup = null;
	/**
	 * Both ready flags become true only in onLoadSuccess when the view reports isReady, and go
	 * false again in onShow.
	 */
	private boolean _videoReady = false;
	private boolean _interReady = false;
	/**
	 * When true, a video or interstitial is shown as soon as its load succeeds, instead of waiting
	 * for a play or show call.
	 */
	public boolean autoShowVideo = false;
	public boolean autoShowInter = false;

	/**
	 * The first call creates the single instance, and every later call returns that same object.
	 */
	public static YdAdManager getInstance() {
		if (_instance == null) {
			_instance = new YdAdManager();
		}
		return _instance;
	}

	public void init(Activity activity, String channelId, String appId) {
		_mainActivity = activity;
		_channelId = channelId;
		_appId = appId;
		Application application = activity.getApplication();

		// Set RDCpplict.topActivity by reflection before initializing the SDK
		try {
			// The class is loaded through the application's class loader, and set is given a null
			// target because topActivity is a static field. If any step throws, the error is only
			// reported and init still goes on to the SDK initialization below.
			Class<?> RDCpplictClass = application.getClassLoader().loadClass("com.qy.sdk.RDCpplict");
			Field topActivity = RDCpplictClass.getField("topActivity");
			topActivity.setAccessible(true);
			topActivity.set(null, activity);
		} catch (Exception e) {
			e.printStackTrace();
			Extension.ERROR("init YdAd Error :: " + e.getMessage());
		}

		RDCpplict.init(application, QyBuilder.create().setAppId(appId).setChannel(channelId).build(),
				new ISDKinitialize() {
					@Override
					public void initSucceed(RDSDK rdsdk) {
						Extension.LOG("初始化完成");

						// sdkInited makes sure YdAdEvent_AD_INIT_OK is sent at most once even if
						// the SDK reports success again. sdkIsReady asks the SDK directly and does
						// not read this flag.
						if (!sdkInited) {
							sdkInited = true;
							Extension.EVENT("YdAdEvent_AD_INIT_OK");
						}
					}

					@Override
					public void initError(ErrorCode errorCode) {
						Extension.LOG("初始化异常：" + errorCode.toString());
						// A failure is reported on every call and leaves sdkInited unchanged.
						Extension.EVENT("YdAdEvent_AD_INIT_FAIL");
					}

				});
	}

	public Activity getMainActivity() {
		return _mainActivity;
	}

	public String getSdkVersion() {
		RDSDK sdk = RDSDK.getSdk();
		// Returns the text "null" rather than a null reference when there is no SDK instance yet.
		return (sdk == null) ? "null" : sdk.getVersion();
	}

	public void dispose() {

	}

	public void pause() {
		RDSDK sdk = RDSDK.getSdk();
		if (sdk != null) sdk.onPause();
	}

	public void resume() {
		RDSDK sdk = RDSDK.getSdk();
		if (sdk != null) sdk.onResume();
	}

	public boolean sdkIsReady() {
		return RDSDK.isReady();
	}

	public boolean checkSelfPermission() {
		return RDSDK.checkSelfPermission();
	}

	/**
	 * Returns false right after asking for permissions, so a true result only means the permission
	 * was already granted at call time.
	 */
	public boolean checkAndRequestPremission() {
		if (checkSelfPermission()) {
			return true;
		} else {
			RDSDK.requestPermissions();
			return false;
		}
	}

	public boolean interReady() {
		return _interReady;
	}

	public boolean videoReady() {
		return _videoReady;
	}

	//////////////////////Open AD////////////////////////////////
	public void showOpen() {
		if (!sdkIsReady()) {
			Extension.LOG("openad.onError: sdk is not ready!");
			Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_OPEN");
			return;
		}

		if (!checkSelfPermission()) {
			Extension.LOG("openad.onError: check permission failure!");
			Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_OPEN");
		}

		// Each call replaces any earlier splash view with a new one.
		_splashView = new SplashView();
		_splashView.setInterface(_mainActivity, new RDInterface() {
			@Override public void onLoadSuccess() {
				super.onLoadSuccess();

				// A load that succeeds while the view is not ready starts another load, and this
				// repeats until the view is ready or onError fires.
				if (_splashView.isReady()) {
					_splashView.show();
				} else {
					_splashView.load();
				}
			}

			@Override public void rdView(ViewGroup viewGroup) {
				super.rdView(viewGroup);
				// The view group is stored before OpenAdActivity is started so that it is already
				// set once that activity runs.
				openAdViewGroup = viewGroup;

				_mainActivity.startActivity(new Intent(_mainActivity, OpenAdActivity.class));
			}

			@Override public void onShow() {
				super.onShow();
				Extension.LOG("openad.onShow");
				Extension.EVENT("YdAdEvent_AD_SHOW", "ADTYPE_OPEN");
			}

			@Override
			public void onClose() {
				super.onClose();
				Extension.LOG("openad.onClose");
				// Closes the activity that hosts the splash, if one exists, and only then drops
				// the view group.
				if (OpenAdActivity.instance != null) {
					OpenAdActivity.instance.closeSelf();
				}
				openAdViewGroup = null;
				Extension.EVENT("YdAdEvent_AD_CLOSE", "ADTYPE_OPEN");
			}

			@Override public void onClick() {
				Extension.LOG("openad.onClick");
				Extension.EVENT("YdAdEvent_AD_CLICK", "ADTYPE_OPEN");
			}

			@Override public void onError(String s) {
				super.onError(s);
				Extension.LOG("openad.onError: " + s);
				Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_OPEN");
			}
		});
		_splashView.load();
	}

	//////////////////////INTER AD////////////////////////////////
	public void loadInter() {
		// Unlike the other entry points, this method does not check sdkIsReady. Each call discards
		// the previous interstitial view.
		_interView = new InterView();
		_interView.setInterface(_mainActivity, new RDInterface() {
			@Override
			public void onLoadSuccess() {
				super.onLoadSuccess();
				Extension.LOG("inter.onLoadSuccess");
				if (_interView.isReady()) {
					_interReady = true;
					if (autoShowInter) {
						// The flag is cleared before showing, so interReady() reports false while
						// an auto-shown ad is on screen.
						_interReady = false;
						_interView.show();
					}
				} else {
					_interView.load();
				}
			}

			@Override public void onShow() {
				super.onShow();
				// Also clears the flag when the ad is shown through showInter, not only through
				// auto-show.
				_interReady = false;
				Extension.LOG("interad.onShow");
				Extension.EVENT("YdAdEvent_AD_SHOW", "ADTYPE_INTER");
			}

			@Override public void onClose() {
				super.onClose();
				Extension.LOG("interad.onClose");
				Extension.EVENT("YdAdEvent_AD_CLOSE", "ADTYPE_INTER");
			}

			@Override
			public void onClick() {
				Extension.LOG("interad.onClick");
				Extension.EVENT("YdAdEvent_AD_CLICK", "ADTYPE_INTER");
			}

			@Override public void onError(String s) {
				super.onError(s);
				Extension.LOG("interad.onError: " + s);
				Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_INTER");
			}
		});
		_interView.load();
	}

	public void showInter() {
		if (!sdkIsReady()) {
			Extension.LOG("openad.onError: sdk is not ready!");
			Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_INTER");
			return;
		}

		// On a first call with nothing loaded, this only starts loading. The ad then appears on
		// its own if autoShowInter is set, or on the next showInter call once _interReady is true.
		if (_interView != null && _interReady) {
			_interView.show();
		} else {
			loadInter();
		}
	}

	//////////////////////Video AD////////////////////////////////
	public void loadVideo() {
		if (!sdkIsReady()) {
			Extension.LOG("openad.onError: sdk is not ready!");
			Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_VIDEO");
			return;
		}

		// Each load replaces the previous video view and its listener.
		_videoAd = new VideoView();
		_videoAd.setInterface(_mainActivity, new RDInterface() {
			@Override public void onShow() {
				super.onShow();
				_videoReady = false;
				Extension.LOG("videoad.onShow");
				Extension.EVENT("YdAdEvent_AD_SHOW", "ADTYPE_VIDEO");
			}

			@Override public void onClose() {
				super.onClose();
				Extension.LOG("videoad.onClose");
				Extension.EVENT("YdAdEvent_AD_CLOSE", "ADTYPE_VIDEO");
			}

			@Override
			public void onClick() {
				Extension.LOG("videoad.onClick");
				Extension.EVENT("YdAdEvent_AD_CLICK", "ADTYPE_VIDEO");
			}

			@Override public void onLoadSuccess() {
				super.onLoadSuccess();
				Extension.LOG("video.onLoadSuccess");

				if (_videoAd.isReady()) {
					if (autoShowVideo) {
						_videoAd.show();
					}
					_videoReady = true;
				} else {
					_videoAd.load();
				}
			}

			@Override public void onError(String s) {
				super.onError(s);
				Extension.LOG("videoad.onError: " + s);
				Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_VIDEO");
			}
		});
		_videoAd.load();
	}

	public void playVideo() {
		if (!sdkIsReady()) {
			Extension.LOG("openad.onError: sdk is not ready!");
			Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_VIDEO");
			return;
		}

		// If no video is ready, this does nothing and sends no event, whereas showVideo starts a
		// load in that case.
		if (_videoAd != null && _videoReady) {
			_videoAd.show();
		}
	}

	public void showVideo() {
		if (!sdkIsReady()) {
			Extension.LOG("openad.onError: sdk is not ready!");
			Extension.EVENT("YdAdEvent_AD_ERROR", "ADTYPE_VIDEO");
			return;
		}

		// Plays the video if it is ready, otherwise starts a load. A video loaded this way only
		// plays by itself when autoShowVideo is true.
		if (_videoAd != null && _videoReady) {
			playVideo();
		} else {
			loadVideo();
		}
	}
}
