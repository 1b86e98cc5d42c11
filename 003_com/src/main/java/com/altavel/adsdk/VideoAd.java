/*
 * Loads and plays video ads through one shared instance that runs two parallel flows. The
 * single-slot flow uses the appid given to init, keeps its result in ad and isVideoReady, and
 * reports to VideoAdListener. The per-appid flow keeps results in adMap and adIsReadyMap keyed by
 * the caller's id and reports to OnVideoAdStateListener. A load checks config and frequency rules
 * and queues a JSON request. onResult runs the rule check, then marks an HTML-only ad ready at
 * once or hands the video URL to loadVideo, which downloads on a one-thread pool and reports back
 * through mHandler. Play methods pass the ad's fields to InterstitialAdActivity, or fall back to
 * InterstitialAd for HTML content. init must run first, because context, ph and the pool are
 * created there.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.imp.OnVideoAdStateListener;
import com.altavel.adsdk.imp.OnVideoLPGListener;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.net.AltavelAdAPI;
import com.altavel.adsdk.parser.AdParser;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.RuleCheckCallBack;
import com.altavel.adsdk.utils.DownLoadUtil;
import com.altavel.adsdk.utils.MD5Util;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Receives network results through OnResultListener. Receives HTML interstitial events through the
 * two interstitial interfaces: the overloads taking an appid serve the per-appid flow, and the
 * no-argument ones serve the single-slot flow.
 */
public class VideoAd implements TaskEntity.OnResultListener, InterstitialAdStateListener,
		InterstitialAdListener {

	/**
	 * No request outstanding, so a new load may start.
	 */
	static final int Default_State = 0;
	/**
	 * Set when a request is queued. It stays set until the result is rejected, fails or yields an
	 * HTML ad, or until the video download reports finish or error.
	 */
	static final int Request_State = 1;
	
	private VideoAdListener videoAdListener;
	private Context context;
	private String altavelAppid; // 开发者id
	private String altavelSlotid = "video"; // 广告位id
	private static volatile VideoAd instance = null;
	/**
	 * Ready flag of the single-slot flow. It is static and volatile because the download thread in
	 * loadVideo writes it while callers read it on their own thread.
	 */
	private static volatile boolean isVideoReady = false;
	/**
	 * Entity of the single-slot flow. adopt sets it only when the task carries no appid, and
	 * playVideoAd() clears it after launching.
	 */
	private AdEntity ad;
	/**
	 * Drawable resource id. 0 means no logo; any other value is decoded to bitmap bytes on every
	 * play.
	 */
	private int video_topleft_logo = 0;
	private int closeTiem = -1; //关闭延时
	private String adLogo;
	private PreferencesHelper ph;
	/**
	 * Loaded entities of the per-appid flow, keyed by the id passed to loadVideoAd(String). An
	 * entry is removed once its ad is launched.
	 */
	private Map<String, AdEntity> adMap = new HashMap<String, AdEntity>(); 
	/**
	 * Per-appid readiness. HTML ads are marked true in adopt; video ads get the download result
	 * written from the pool thread.
	 */
	private Map<String, Boolean> adIsReadyMap = new HashMap<String, Boolean>(); 
	private OnVideoLPGListener onVideoLPGListener;
	private OnVideoAdStateListener onVideoAdStateListener;
	
	/**
	 * Holds one worker thread, so video downloads run one at a time in the order they were
	 * submitted.
	 */
	private ThreadPoolExecutor mThreadPool;
	protected int adViewState;// 广告状态
	
	/**
	 * Row id from Utils.insertDownloadRecord, sent as the sq_id extra. If the insert throws, the
	 * previous value is sent instead.
	 */
	private long sqId = -1;// 下载记录id
	
	public void setTopLeftLogo(int video_topleft_logo) {
		this.video_topleft_logo = video_topleft_logo;
	}
	
	public void setCloseTiem(int closeTiem){
		this.closeTiem = closeTiem;
	}
	
	public void setAdLogo(String adLogo) {
		this.adLogo = adLogo;
	}

	public VideoAdListener getVideoAdListener() {
		return videoAdListener;
	}

	public void setVideoAdListener(VideoAdListener videoAdListener) {
		this.videoAdListener = videoAdListener;
	}

	/**
	 * Lazily creates the single instance. The method is synchronized and also locks the class
	 * object around creation.
	 */
	public static synchronized VideoAd getInstance() {
		if (instance == null) {
			synchronized (VideoAd.class) {
				if (instance == null) {
					instance = new VideoAd();
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private VideoAd() {

	}

	/**
	 * 初始化方法
	 */
	public VideoAd init(Context context, String altavelAppid,
			VideoAdListener videoAdListener) {
		// Runs the private setup first, then attaches the listener, so the listener is in place
		// before any load call.
		init(context, altavelAppid);
		setVideoAdListener(videoAdListener);
		return instance;
	}
	
	/**
	 * 初始化方法
	 */
	private VideoAd init(Context context, String altavelAppid) {
		// The context is later used to start activities with FLAG_ACTIVITY_NEW_TASK, and it is
		// cast to Activity for HTML ads, so an Activity context is needed for that path.
		this.context = context;
		// 修改所有开发者id，转换为小写字母，去掉空格
		this.altavelAppid = altavelAppid.replace(" ", "").toLowerCase();
		// 删除指定间隔时间之前的文件
		Utils.DeleteDownLoadContentFileByTimeInterval(this.context);
		// Receives the appid argument as given, not the normalized field. For example, " AbC 1" is
		// stored in the field as "abc1", but AdManager receives " AbC 1".
		AdManager.getInstance().initAdManager(context, altavelAppid);

		// Created only once, so calling init again keeps the existing pool and any queued
		// downloads.
		if (mThreadPool == null) {
			int nThreads = 1;
			mThreadPool = (ThreadPoolExecutor) Executors
					.newFixedThreadPool(nThreads);
		}
		
		ph = PreferencesHelper.getInstance(context);
		
		return this;
	}
	
	/**
	 * 设置 onVideoLPGListener
	 */
	public VideoAd setOnLPGClickListener(OnVideoLPGListener onVideoLPGListener){
		this.onVideoLPGListener = onVideoLPGListener;
		return this;
	}
	
	/**
	 * 获取 onVideoLPGListener
	 */
	public OnVideoLPGListener getOnVideoLPGListener(){
		return this.onVideoLPGListener;
	}

	/**
	 * 获取视频物料，加载视频
	 */
	public void loadVideoAd() {
		// A non-empty result is an error code, and it ends the load before any state changes.
		String errorCode = RuleManage.getInstance().configRight(context, altavelAppid);
		if (!Utils.stringIsEmpty(errorCode)) {
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(RuleManage.getInstance().configRight(context, altavelAppid));
			}
			return;
		}
		
		// The single-slot flow rejects a load that overlaps a request in flight with
		// REQUEST_STATE_LIMIT. The per-appid variant retries instead.
		if(adViewState == Request_State){
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(ErrorCode.REQUEST_STATE_LIMIT
						.getCode());
			}
			return;
		}
		
		// Cleared before the frequency check, so an earlier ad can no longer be played after any
		// load attempt that gets this far, including one refused below.
		isVideoReady = false;
		// 进行控频处理，当最近设定时间内发送过请求就不再请求
		if (!RuleManage.getInstance().isSend(context, altavelSlotid,
				altavelAppid)) {
			if (videoAdListener != null) {
				videoAdListener
						.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
								.getCode());
			}
			return;
		}

		try {
			// Set before the JSON is built. The catch below puts it back to Default_State if
			// building or queueing throws.
			adViewState = Request_State;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appid", altavelAppid);
			jsonObject.put("slotid", altavelSlotid);
			jsonObject.put("vsdk", Constants.V_SDK);
			jsonObject.put("adt", Constants.AD_TYPE_VIDEO);
			// Width and height are sent as 0 for video requests.
			jsonObject.put("adw", 0);
			jsonObject.put("adh", 0);
			// Landscape sends dso 1. Portrait or undefined sends dso 2.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				jsonObject.put("dso", 1);
			else
				jsonObject.put("dso", 2);
			// Refreshes the static DeviceInfo.device before it is read into the request.
			DeviceInfo.initDeviceInfo(this.context);
			jsonObject.put("device", DeviceInfo.device);
			jsonObject.put("app", AppInfo.app);
			jsonObject.put("geo", GeoInfo.loc);
			// Task id MSG_REQUES_AD is the only id onResult and onError act on.
			HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance()
					.getVideoUrl(), jsonObject.toString(),
					Constants.MSG_REQUES_AD, new AdParser(), this);
			LogUtil.d("Request:获取填充中...");
		} catch (Exception ex) {
			if (videoAdListener != null) {
				videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT
						.getCode());
			}
			LogUtil.e("Request:获取填充异常:", ex);
			adViewState = Default_State;
		}
	}
	
	/**
	 * 获取视频物料，加载视频
	 * @param u_Appid 开发者id
	 */
	public void loadVideoAd(final String u_Appid) {
		// The config check uses the appid from init, while the frequency check and the request
		// body use u_Appid.
		String errorCode = RuleManage.getInstance().configRight(context, altavelAppid);
		if (!Utils.stringIsEmpty(errorCode)) {
			if (onVideoAdStateListener != null) {
				onVideoAdStateListener.onVideoAdFailed(RuleManage.getInstance().configRight(context, altavelAppid), u_Appid);
			}
			return;
		}
		
		// While any request is in flight, this reschedules itself on mHandler every 6000 ms until
		// the state is free. The caller gets no failure callback for this wait.
		if (adViewState == Request_State) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadVideoAd(u_Appid);
				}
			}, 1000 * 6);
			return;
		}
		
		isVideoReady = false;
		
		// 进行控频处理，当最近设定时间内发送过请求就不再请求
		if (!RuleManage.getInstance().isSend(context, altavelSlotid, u_Appid)) {
			if (onVideoAdStateListener != null) {
				onVideoAdStateListener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), u_Appid);
			}
			return;
		}
		try {
			adViewState = Request_State;
			// 设置参数
			JSONObject jsonObject = new JSONObject();
			// The appid also travels in the task, so onResult routes the result through
			// taskEntity.u_appid to the per-appid maps and listener.
			jsonObject.put("appid", u_Appid);
			jsonObject.put("slotid", altavelSlotid);
			jsonObject.put("vsdk", Constants.V_SDK);
			jsonObject.put("adt", Constants.AD_TYPE_VIDEO);
			jsonObject.put("adw", 0);
			jsonObject.put("adh", 0);
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				jsonObject.put("dso", 1);
			else
				jsonObject.put("dso", 2);
			DeviceInfo.initDeviceInfo(context);
			jsonObject.put("device", DeviceInfo.device);
			jsonObject.put("app", AppInfo.app);
			jsonObject.put("geo", GeoInfo.loc);
			// 添加到请求队列
			HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getVideoUrl(), u_Appid, jsonObject.toString(), Constants.MSG_REQUES_AD, new AdParser(), this);
		} catch (Exception ex) {
			if (onVideoAdStateListener != null) {
				onVideoAdStateListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode(), u_Appid);
			}
			ex.printStackTrace();
			adViewState = Default_State;

		}
	}
	
	
	/**
	 * 播放视频广告
	 */
	public void playVideoAd(String u_Appid) {
		try {
			// With no state listener set, an empty id does not return here. It falls through to
			// the adMap lookup.
			if(Utils.stringIsEmpty(u_Appid) && onVideoAdStateListener != null){
				onVideoAdStateListener.onVideoAdFailed("altavelAppid不能为空!", u_Appid);
				return;
			}
			
			if(!adMap.containsKey(u_Appid)){
				if(onVideoAdStateListener != null){
					onVideoAdStateListener.onVideoAdFailed("请先调用loadVideoAd(String u_Appid)方法,再调用此方法.", u_Appid);
				}
				return;
			}
			
			AdEntity entity = adMap.get(u_Appid);
			
			// While a request is in flight and this id is not yet ready, the call returns without
			// any callback.
			if (adViewState == VideoAd.Request_State && !isVideoReady(u_Appid))
				return;
			if (!isVideoReady(u_Appid)) {
				if (onVideoAdStateListener != null) {
					onVideoAdStateListener.onVideoAdFailed("视频缓存中.", u_Appid);
				}
				return;
			}
			
			if (context != null && entity != null) {
				try {
					// Failure to record is only logged, and playback goes on with the last sqId.
					sqId = Utils.insertDownloadRecord(context, entity);
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
				
				// A non-empty video URL plays in InterstitialAdActivity. Otherwise, HTML content
				// goes to InterstitialAd, and with neither the caller is told there is no
				// material.
				if (!android.text.TextUtils.isEmpty(entity.vurl)) {
					Intent intent = new Intent(context,
							InterstitialAdActivity.class);
					intent.putExtra("vhtml", entity.vhtml);
					intent.putExtra("vurl", entity.vurl);
					intent.putExtra("lurl", entity.lurl);
					intent.putExtra("lpg", entity.lpg);
					intent.putExtra("lpgclose", entity.lpgclose);
					// Merges click into lpgclick and removes duplicates through a HashSet, which
					// also discards list order. For example, [a,b] plus [b,c] becomes {a,b,c} in
					// hash order. This changes the stored entity.
					if(entity.lpgclick != null && entity.click != null){
						entity.lpgclick.addAll(entity.click);
						entity.lpgclick = new ArrayList<String>(new HashSet<String>(entity.lpgclick));
					}
					intent.putExtra("lpgclick", entity.lpgclick);
					intent.putExtra("vs", entity.vs);
					intent.putExtra("vc", entity.vc);
					intent.putExtra("vi", entity.vi);
					intent.putExtra("kt", entity.kt);
					intent.putExtra("keep", entity.keep);
					intent.putExtra("imp", entity.imp);
					intent.putExtra("pkg", entity.pkg);
					intent.putExtra("cname", entity.cname);
					intent.putExtra("sq_id",sqId);
					intent.putExtra("md5", entity.md5);
					intent.putExtra("sin", entity.sin);
					intent.putExtra("rpt", entity.rpt);
					intent.putExtra("appname", entity.appname);
					intent.putExtra("appicon", entity.appicon);
					intent.putExtra(ParserTags.clktype, entity.clktype);
					// pt is added only when non-empty. A null pt throws here and is reported
					// through the catch as MANIFESTS_ERR.
					if(!entity.pt.isEmpty()){
						intent.putExtra("pt", entity.pt);
					}
					intent.putExtra("lpic", entity.lpic);
					intent.putExtra("hidelogo", entity.hidelogo);
					intent.putExtra("istouch", entity.istouch);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The resource is drawn to a bitmap and sent as bytes, because a resource id
					// alone is not passed to the activity.
					if (video_topleft_logo != 0) {
						intent.putExtra(
								"video_topleft_logo",
								PicUtils.bitmap2Bytes(PicUtils
										.drawableToBitamp(context
												.getResources().getDrawable(
														video_topleft_logo))));
					}
					intent.putExtra("adLogo", adLogo); 
					intent.putExtra("closeTiem", closeTiem);
					intent.putExtra("playgame", entity.isplaygame);
					intent.putExtra(ParserTags.words, entity.words);
					intent.putExtra(ParserTags.ad_deeplink, entity.dplink);
					intent.putExtra(ParserTags.issuona, entity.issuona);
					intent.putExtra(ParserTags.ismute, entity.ismute);
					intent.putExtra("isbtn", entity.isbtn);
					intent.putExtra("btnid", entity.btnid);
					intent.putExtra("logoid", entity.logoid);
					intent.putExtra("btnsz", entity.btnsz);
					intent.putExtra("dtimes", entity.dtimes);
					intent.putExtra("hidedtip", entity.hidedtip);
					intent.putExtra("noxy", entity.noxy);
					intent.putExtra("isfxy", entity.isfxy);
					
					// Lets the activity tie its later events back to this per-appid load.
					intent.putExtra("uniplayappid", u_Appid);
					
					intent.putExtra(ParserTags.ishn, entity.ishn);
					intent.putExtra(ParserTags.isblur, entity.isblur);
					intent.putExtra("act", entity.act);
					context.startActivity(intent);
					
					// Removing the id from both maps makes each loaded ad play once. Another
					// loadVideoAd(String) is needed before the next play.
					entity = null;
					if(adMap.containsKey(u_Appid))
						adMap.remove(u_Appid);
					if(adIsReadyMap.containsKey(u_Appid))
						adIsReadyMap.remove(u_Appid);
				} else {
					if (!Utils.stringIsEmpty(entity.html)) {
						// A waitsec of 0 is treated as unset and replaced with 15.
						if (entity.waitsec == 0) {
							entity.waitsec = 15;
						}
						// The appid-aware InterstitialAd constructor routes its events to the
						// appid overloads below. The cast throws for a non-Activity context, and
						// the catch reports that.
						new InterstitialAd(context, u_Appid, this).showInterstitialAd((Activity) context, entity, u_Appid);
						entity = null;
						if(adMap.containsKey(u_Appid))
							adMap.remove(u_Appid);
						if(adIsReadyMap.containsKey(u_Appid))
							adIsReadyMap.remove(u_Appid);
					} else {
						if(onVideoAdStateListener != null){
							onVideoAdStateListener.onVideoAdFailed("暂无相关素材", u_Appid);
						}
					}
				}
			}
			
			// Runs after every non-throwing attempt that gets this far. It writes a false entry
			// even for an id just removed, so isVideoReady(u_Appid) reports false.
			adIsReadyMap.put(u_Appid, false);
		} catch (Exception ex) {
			// Any exception during play is reported as MANIFESTS_ERR, and the id is marked not
			// ready.
			if(onVideoAdStateListener != null){
				onVideoAdStateListener.onVideoAdFailed(ErrorCode.MANIFESTS_ERR.getCode(), u_Appid);
			}
			if(adIsReadyMap != null){
				adIsReadyMap.put(u_Appid, false);
			}
			Log.e(this.getClass().getName(), "try catch -->playVideoAd err.", ex);
		}
	}
	
	/**
	 * 视频广告是否准备完毕
	 */
	public boolean isVideoReady(String u_Appid) {
		// A null or unknown id reports false. Otherwise the stored Boolean is returned.
		if(u_Appid != null && adIsReadyMap.containsKey(u_Appid)){
			return adIsReadyMap.get(u_Appid);
		}
		return false;
	}

	/**
	 * 视频广告是否准备完毕
	 */
	public boolean isVideoReady() {
		return isVideoReady;
	}
	
	/**
	 * 设置视频关闭按钮大小
	 */
	public void setCLoseBtnBig(){
		// Writes a global constant, so the larger close button applies to every later ad display,
		// not only this instance.
		Constants.CLOSE_BUTTON = 38;
	}

	/**
	 * 播放视频广告
	 */
	public void playVideoAd() {
		try {
			// The single-slot play follows the same checks as the per-appid version. It stays
			// silent while loading and reports a failure when nothing is ready.
			if (adViewState == VideoAd.Request_State && !isVideoReady)
				return;
			if (!isVideoReady) {
				if (videoAdListener != null) {
					videoAdListener.onVideoAdFailed("请重新拉取素材.");
				}
				return ;
			}
			
			// ad is null before any accepted load and after a previous play. In that case nothing
			// is launched and only the ready flag is cleared.
			if (context != null && ad != null) {
				
				// Errors are ignored here, so sqId keeps its previous value.
				try {
					sqId = Utils.insertDownloadRecord(context, ad);
				} catch (Throwable e) {
				}
				
				if (!android.text.TextUtils.isEmpty(ad.vurl)) {
					Intent intent = new Intent(context,
							InterstitialAdActivity.class);
					intent.putExtra("vhtml", ad.vhtml);
					intent.putExtra("vurl", ad.vurl);
					intent.putExtra("lurl", ad.lurl);
					intent.putExtra("lpg", ad.lpg);
					intent.putExtra("lpgclose", ad.lpgclose);
					if(ad.lpgclick != null && ad.click != null){
						ad.lpgclick.addAll(ad.click);
						ad.lpgclick = new ArrayList<String>(new HashSet<String>(ad.lpgclick));
					}
					intent.putExtra("lpgclick", ad.lpgclick);
					intent.putExtra("vs", ad.vs);
					intent.putExtra("vc", ad.vc);
					intent.putExtra("vi", ad.vi);
					intent.putExtra("kt", ad.kt);
					intent.putExtra("keep", ad.keep);
					intent.putExtra("imp", ad.imp);
					intent.putExtra("pkg", ad.pkg);
					intent.putExtra("cname", ad.cname);
					intent.putExtra("sq_id",sqId);
					intent.putExtra("md5", ad.md5);
					intent.putExtra("sin", ad.sin);
					intent.putExtra("rpt", ad.rpt);
					intent.putExtra("appname", ad.appname);
					intent.putExtra("appicon", ad.appicon);
					intent.putExtra(ParserTags.clktype, ad.clktype);
					if(!ad.pt.isEmpty()){
						intent.putExtra("pt", ad.pt);
					}
					intent.putExtra("lpic", ad.lpic);
					intent.putExtra("hidelogo", ad.hidelogo);
					intent.putExtra("istouch", ad.istouch);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (video_topleft_logo != 0) {
						intent.putExtra(
								"video_topleft_logo",
								PicUtils.bitmap2Bytes(PicUtils
										.drawableToBitamp(context
												.getResources().getDrawable(
														video_topleft_logo))));
					}
					intent.putExtra("adLogo", adLogo);
					intent.putExtra("closeTiem", closeTiem);
					intent.putExtra("playgame", ad.isplaygame);
					intent.putExtra(ParserTags.words, ad.words);
					intent.putExtra(ParserTags.ad_deeplink, ad.dplink);
					intent.putExtra(ParserTags.issuona, ad.issuona);
					intent.putExtra(ParserTags.ismute, ad.ismute);
					intent.putExtra("isbtn", ad.isbtn);
					intent.putExtra("btnid", ad.btnid);
					intent.putExtra("logoid", ad.logoid);
					intent.putExtra("btnsz", ad.btnsz);
					intent.putExtra("dtimes", ad.dtimes);
					intent.putExtra("hidedtip", ad.hidedtip);
					intent.putExtra("noxy", ad.noxy);
					intent.putExtra("isfxy", ad.isfxy);
					intent.putExtra(ParserTags.ishn, ad.ishn);
					intent.putExtra(ParserTags.isblur, ad.isblur);
					intent.putExtra("act", ad.act);
					// Records the play time under the MD5 of the video URL. onResult later
					// compares these times with vdeltm to decide which cached files to delete.
					ph.savaPlayVurlTime(MD5Util.getMD5(ad.vurl), System.currentTimeMillis());
					context.startActivity(intent);
					
					// Together with clearing isVideoReady below, a second play without a new load
					// gets the re-fetch failure.
					ad = null;
				} else {
					if (!Utils.stringIsEmpty(ad.html)) {
						if (ad.waitsec == 0) {
							ad.waitsec = 15;
						}
						// Without an appid, InterstitialAd reports through the no-argument
						// callbacks below.
						new InterstitialAd(context, this).showInterstitialAd(
								(Activity) context, ad);
						ad = null;
					} else {
						
						if(videoAdListener != null){
							videoAdListener.onVideoAdFailed("暂无相关素材");
						}
					}
				}
			}	
			// Cleared after every non-throwing attempt that passes the checks, whether or not an
			// ad was shown.
			isVideoReady = false;
		} catch (Exception ex) {
			if(videoAdListener != null){
				videoAdListener.onVideoAdFailed(ErrorCode.MANIFESTS_ERR.getCode());
			}
			isVideoReady = false;
			LogUtil.e("PlayVideoAd Err:视频播放失败", ex);
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that built the
	 * instance. Download results and the 6-second retry run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// MSG_LOAD_FINISH means the download succeeded and MSG_LOAD_ERROR means it failed. Both
			// free adViewState for the next load.
			case Constants.MSG_LOAD_FINISH:
				// Both cases free the state first, so a listener callback may start the next load
				// right away.
				adViewState = Default_State;
				// The appid travels in msg.obj. An empty id selects the single-slot listener, and
				// any other id selects the per-appid listener.
				String u_appid = msg.obj + "";
				if(!Utils.stringIsEmpty(u_appid)){
					if(onVideoAdStateListener != null){
						onVideoAdStateListener.onVideoAdReadySuccess(u_appid);
					}
				}else{
					if (videoAdListener != null) {
						videoAdListener.onVideoAdReady();
					}
				}
				
				LogUtil.d("VideoAdReady:视频缓存成功");

				break;
			case Constants.MSG_LOAD_ERROR:
				adViewState = Default_State;
				
				String u_appidFailed = msg.obj + "";
				if(!Utils.stringIsEmpty(u_appidFailed)){
					if(onVideoAdStateListener != null){
						onVideoAdStateListener.onVideoAdFailed("缓存失败", u_appidFailed);
					}
				}else{
					if (videoAdListener != null) {
						videoAdListener.onVideoAdFailed("缓存失败");
					}
				}
				LogUtil.d("VideoAdReady:视频缓存失败");
				break;
			}
		}
	};

	@Override
	public void onResult(Object ret) {
		final TaskEntity taskEntity = (TaskEntity) ret;
		// Only the ad request task is handled. Results for other task ids are ignored.
		if (taskEntity.taskId == Constants.MSG_REQUES_AD) {
			final AdEntity adEntity = (AdEntity) taskEntity.outObject;
			// res 0 means the server returned an ad. Any other value means no fill.
			if (adEntity.res == 0) {
				
				// 保存最大控频数和等待时间
				try {
					if(ph != null){
						ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
						ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
				
				// Checking calls back adopt to accept the ad or intercept with an error code. Each
				// path ends the request state, except the download path, which leaves that to the
				// handler.
				RuleManage.getInstance().Checking(context, adEntity,
						new RuleCheckCallBack() {

							@Override
							public void adopt() {

								LogUtil.d("Response:物料获取成功");
								// Only the single-slot flow stores the entity here. The per-appid
								// flow stores it in adMap below.
								if(Utils.stringIsEmpty(taskEntity.u_appid)){
									ad = adEntity;
								}

								try {
									LogUtil.d(adEntity.dplink);

									// A deep link the device can open keeps the ad. When it cannot
									// be opened and the landing page is empty or identical to the
									// link, the ad is dropped with APP_NOT_FOUND.
									if (!TextUtils.isEmpty(adEntity.dplink)) {
										Intent deepLinkintent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(adEntity.dplink));
										if (Utils.deviceCanHandleIntent(
												context, deepLinkintent)) {
											LogUtil.d("has deep link app");
										} else if (TextUtils.isEmpty(adEntity.lpg)
												|| adEntity.dplink.equalsIgnoreCase(adEntity.lpg)) {
											// 无法打开deeplink，且没有可用的落地页时丢弃该广告
											if (videoAdListener != null) {
												videoAdListener
														.onVideoAdFailed(ErrorCode.APP_NOT_FOUND
																.getCode());
											}
											adViewState = Default_State;
											LogUtil.d("drop it ");
											return;
										}
									}
								} catch (Exception e) {
									LogUtil.e(e.toString());
								}

								// Without a video URL nothing needs downloading, so an HTML ad is
								// marked ready immediately and the request state ends here.
								if (Utils.stringIsEmpty(adEntity.vurl)) {
									
									if (!Utils.stringIsEmpty(adEntity.html)) {
										if(ph != null){
											// A fill resets the vcont counter and clears vtime.
											// Every no-fill path adds one and stamps the time, so
											// vcont counts failures since the last fill.
											ph.saveVcont(altavelAppid, 0);
											ph.saveVtime(altavelAppid, "");
											// 保存最大控频数和等待时间
											ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
											ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
										}
										
										if (!Utils.stringIsEmpty(taskEntity.u_appid)) {
											adMap.put(taskEntity.u_appid, adEntity);
											adIsReadyMap.put(taskEntity.u_appid, true);
											if(onVideoAdStateListener != null){
												onVideoAdStateListener.onVideoAdReadySuccess(taskEntity.u_appid);
											}
										}else{
											isVideoReady = true;
											if (videoAdListener != null) {
												videoAdListener.onVideoAdReady();
											}
										}
									} else {
										
										// Neither a video URL nor HTML: the server message is
										// passed on as the failure reason.
										if(!Utils.stringIsEmpty(taskEntity.u_appid)){
											if (onVideoAdStateListener != null) {
												onVideoAdStateListener.onVideoAdFailed(adEntity.msg, taskEntity.u_appid);
											}
										}else{
											if (videoAdListener != null) {
												videoAdListener.onVideoAdFailed(adEntity.msg);
											}
										}
										if(ph != null){
											ph.saveVcont(altavelAppid,
													ph.getVcont(altavelAppid) + 1);
											ph.saveVtime(altavelAppid,
													Utils.getDate("yyyy-M-d HH:mm:ss"));
										}
									}
									adViewState = Default_State;
									return;
								} else {
									if(ph != null){
										ph.saveVcont(altavelAppid, 0);
										ph.saveVtime(altavelAppid, "");
										// 保存最大控频数和等待时间
										ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
										ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
									}
									
									// The entity is stored now, but readiness is written only when
									// the download in loadVideo finishes.
									if (!Utils.stringIsEmpty(taskEntity.u_appid)) {
										adMap.put(taskEntity.u_appid, adEntity);
									}
									
									try {
										// Prunes the video cache. For each stored MD5, the age is
										// the number of seconds since it was last played. An MD5
										// never played has playTime 0, so its age is 0 and it is
										// kept. For example, with vdeltm 3600, a file played 7200
										// s ago is deleted from DL_PATH.
										String[] md5s = ph.getVurlMd5Array();
										
										long playTime, age = 0;
										if(md5s != null){
											for (String vurlMd5 : md5s) {
												playTime = ph.getPlayVurlTime(vurlMd5);
												age = (System.currentTimeMillis() - playTime) / 1000;
												
												if(playTime == 0){
													age = playTime;
												}
												if(age > adEntity.vdeltm){
													Utils.deleteFile(new File(DownloadService.DL_PATH + vurlMd5));
												}
											}
										}
										
										// Records the new video's MD5 so later results can
										// consider it for pruning.
										ph.saveVurlMd5(MD5Util.getMD5(adEntity.vurl));
									} catch (Throwable e) {
										e.printStackTrace();
									}
									
									// adViewState stays Request_State until the download posts
									// MSG_LOAD_FINISH or MSG_LOAD_ERROR.
									loadVideo(adEntity, taskEntity.u_appid);
								}
							}

							@Override
							public void intercept(ErrorCode errorCode) {
								if(!Utils.stringIsEmpty(taskEntity.u_appid)){
									if(onVideoAdStateListener != null){
										onVideoAdStateListener.onVideoAdFailed(errorCode.getCode(), taskEntity.u_appid);
									}
								}else{
									if(videoAdListener != null){
										videoAdListener.onVideoAdFailed(errorCode.getCode());
									}
								}
								adViewState = Default_State;

								if(ph != null){
									ph.saveVcont(altavelAppid,
											ph.getVcont(altavelAppid) + 1);
									ph.saveVtime(altavelAppid, Utils
											.getDate("yyyy-M-d HH:mm:ss"));
								}
							}
						});
			}else {
				// Without a server message, FOUND_AD_ERR is sent as the reason.
				if(!Utils.stringIsEmpty(taskEntity.u_appid)){
					if (onVideoAdStateListener != null) {
						if (null == adEntity.msg || adEntity.msg.isEmpty()) {
							onVideoAdStateListener.onVideoAdFailed(ErrorCode.FOUND_AD_ERR.getCode(), taskEntity.u_appid);
						} else {
							onVideoAdStateListener.onVideoAdFailed(adEntity.msg, taskEntity.u_appid);
						}

					}
				}else{
					if (videoAdListener != null) {
						if (null == adEntity.msg || adEntity.msg.isEmpty()) {
							videoAdListener
									.onVideoAdFailed(ErrorCode.FOUND_AD_ERR
											.getCode());
						} else {
							videoAdListener.onVideoAdFailed(adEntity.msg);
						}
					}
				}

				// A no-fill still saves the returned frequency limits along with the failure
				// count.
				adViewState = Default_State;
				try {
					if(ph != null){
						ph.saveVcont(altavelAppid, ph.getVcont(altavelAppid) + 1);
						ph.saveVtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
						// 保存最大控频数和等待时间
						ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
						ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
			}
		}
	}

	/**
	 * 下载视频
	 */
	private void loadVideo(final AdEntity adEntity, final String u_appid) {
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The file name is the MD5 of the URL, and vmd5 is passed as the expected
					// checksum. The result also sets the static flag for per-appid loads.
					isVideoReady = DownLoadUtil.downloadAd(context,
							MD5Util.getMD5(adEntity.vurl),
							adEntity.vmd5, adEntity.vurl);
					
					if(!Utils.stringIsEmpty(u_appid)){
						adIsReadyMap.put(u_appid, isVideoReady);
					}
					
					if (isVideoReady) {
						// The appid rides in msg.obj so the handler can pick the matching
						// listener.
						Message msg = mHandler.obtainMessage();
						msg.obj = u_appid;
						msg.what = Constants.MSG_LOAD_FINISH;
						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.obj = u_appid;
						msg.what = Constants.MSG_LOAD_ERROR;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception during download is reported as a cache failure, which also
					// frees the request state.
					mHandler.obtainMessage(Constants.MSG_LOAD_ERROR, u_appid).sendToTarget();
				}
			}
		};
		// Queues the download on the single worker, so a second load waits until the first
		// download finishes.
		if (!mThreadPool.getQueue().contains(mRunnable)) {
			mThreadPool.execute(mRunnable);
		}
	}

	@Override
	public void onError(Object ret) {
		try {
			TaskEntity taskEntity = (TaskEntity) ret;
			if (taskEntity.taskId == Constants.MSG_REQUES_AD) {
				
				if(!Utils.stringIsEmpty(taskEntity.u_appid)){
					if(onVideoAdStateListener != null){
						onVideoAdStateListener.onVideoAdFailed(taskEntity.errorMsg.errorMessage, taskEntity.u_appid);
					}
				}else{
					if(videoAdListener != null){
						videoAdListener.onVideoAdFailed(taskEntity.errorMsg.errorMessage);
					}
				}
				adViewState = Default_State;

				if(ph != null){
					ph.saveVcont(altavelAppid, ph.getVcont(altavelAppid) + 1);
					ph.saveVtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * No action is taken for ready or click events of HTML ads in either flow.
	 */
	@Override
	public void onInterstitialAdReady(String u_appid) {
		
	}

	@Override
	public void onInterstitialAdShow(String u_appid) {
		// For HTML ads, being shown is reported as completion. The state listener must be set,
		// since it is called without a null check.
		onVideoAdStateListener.onVideoAdComplete(u_appid);
	}

	@Override
	public void onInterstitialAdClick(String u_appid) {
		
	}

	@Override
	public void onInterstitialAdFailed(String errMsg, String u_appid) {
		// Forwards the failure with its appid. This also needs onVideoAdStateListener to be set.
		onVideoAdStateListener.onVideoAdFailed(errMsg, u_appid);
	}

	@Override
	public void onInterstitialAdClose(String u_appid) {
		// Forwards the close of a per-appid HTML ad.
		onVideoAdStateListener.onVideoAdClose(u_appid);
	}

	@Override
	public void onInterstitialAdReady() {
		
	}

	@Override
	public void onInterstitialAdShow() {
		// The single-slot counterpart of show-as-complete. It needs videoAdListener to be set.
		videoAdListener.onVideoAdComplete();
	}

	@Override
	public void onInterstitialAdClick() {
		
	}

	@Override
	public void onInterstitialAdFailed(String errMsg) {
		// Forwards the HTML failure reason to the single-slot listener.
		videoAdListener.onVideoAdFailed(errMsg);
	}

	@Override
	public void onInterstitialAdClose() {
		videoAdListener.onVideoAdClose();
		// Clears the static close listener held by InterstitialAd once the single-slot ad closes.
		if(InterstitialAd.interstitialAdCloseListener != null){
			InterstitialAd.interstitialAdCloseListener = null;
		}
	}

	/**
	 * Needed for the per-appid flow. Its failures and readiness are only reported through this
	 * listener.
	 */
	public void setOnVideoAdStateListener(
			OnVideoAdStateListener onVideoAdStateListener) {
		this.onVideoAdStateListener = onVideoAdStateListener;
	}
	
	public OnVideoAdStateListener getOnVideoAdStateListener() {
		return onVideoAdStateListener;
	}
}
