/*
 * Fetches one native (feed) ad at a time from the ad server, keeps every ad received in an indexed
 * list, and turns a display or click on one of them into tracking reports and a landing action.
 * Callers take the shared instance, call an init method to store the context and app id, then call
 * loadAdNativeData. The request goes through HttpUtil's queue and comes back on onResult or
 * onError. A click either opens the ad at once or, for clktype 1, first sends a click-id request;
 * its answer in onResult rewrites the ad's URLs before openMethod runs. adNativeState blocks a
 * second ad request while one is pending.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.info.NativeAdInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.net.AltavelAdAPI;
import com.altavel.adsdk.parser.AdParser;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdNative implements TaskEntity.OnResultListener {
	private Context context;
	/**
	 * The slot id is fixed to "feed"; it is sent with every request and is the key for the
	 * per-slot noadnum and noadwait preferences.
	 */
	private String altavelAppid, altavelSlotid = "feed";
	private AdNativeListener adNativeListener;
	/**
	 * -1 means not yet chosen; the first init fills it from the screen width, and later inits keep
	 * that value.
	 */
	private int adSize = -1;
	final static int Default_State = 0;
	final static int Request_State = 1;
	/**
	 * Starts at -1, which is not Request_State, so the first load goes ahead. Every path that ends
	 * an ad request must set it back to Default_State, or every later load returns without doing
	 * anything.
	 */
	int adNativeState = -1;
	/**
	 * Static, so it is shared by the single instance. It holds the ad last received or last picked
	 * by a click, and the click-id callbacks in onResult and onError open this ad.
	 */
	private static AdEntity ad;
	
	private static volatile AdNative instance = null;



	private int image_height = 0;
	private int image_width = 0;
	
	/**
	 * Lazily creates the one shared instance on the first call; every caller after that gets the
	 * same object.
	 */
	public static synchronized AdNative getInstance() {
        if (instance == null) {
            synchronized (VideoAd.class) {
                if (instance == null) {
                    instance = new AdNative();
                }
            }
        }
        return instance;
   }
	
	/**
	 * 初始化.
	 * 
	 * @param applicationContext
	 * @param appid
	 */
	public void init(final Context applicationContext, final String appid) {
		// The context and raw appid are stored before the network check, so a load can still run
		// after an offline init. The normalized appid and ph are only set when the device is
		// online.
		this.context = applicationContext;
		this.altavelAppid = appid;

		if(adSize==-1)
    		adSize = AdSize.getFixInterstitial();
		
		// When offline, the listener (if one is already set) gets "Network Error", and the file
		// cleanup and AdManager setup below are skipped.
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (adNativeListener != null)
				adNativeListener
						.onAdFailed("Network Error");
			return;
		}
			
		
		// For example, "My App" becomes "myapp". The normalized id goes into requests and
		// preference keys, while AdManager still receives the appid exactly as passed in.
		this.altavelAppid = appid.replace(" ", "").toLowerCase();

		Utils.DeleteDownLoadContentFileByTimeInterval(applicationContext);
		
		// A native time is saved only when none is recorded yet (0), so the first-init timestamp
		// is kept across later inits.
		if(PreferencesHelper.getInstance(applicationContext).getNativeTime()==0)PreferencesHelper.getInstance(applicationContext).saveNativeTime();
		
		AdManager.getInstance().initAdManager(applicationContext, appid);
		
		ph = PreferencesHelper.getInstance(applicationContext);
	}
	
	public void setAdNativeListener (AdNativeListener listener){
		adNativeListener = listener;
	}
	
	/**
	 * Same steps as the two-argument init, except the listener is set first, so an offline failure
	 * is reported to it.
	 */
	public void init(final Context applicationContext, final String appid, final AdNativeListener listener){
		this.context = applicationContext;
		this.altavelAppid = appid;
		adNativeListener = listener;
		
		if(adSize==-1)
    		adSize = AdSize.getFixInterstitial();
		
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (adNativeListener != null)
				adNativeListener
						.onAdFailed("Network Error");
			return;
		}
			
		
		this.altavelAppid = appid.replace(" ", "").toLowerCase();

		Utils.DeleteDownLoadContentFileByTimeInterval(applicationContext);
		
		if(PreferencesHelper.getInstance(applicationContext).getNativeTime()==0)PreferencesHelper.getInstance(applicationContext).saveNativeTime();
		
		AdManager.getInstance().initAdManager(applicationContext, appid);
		
		ph = PreferencesHelper.getInstance(applicationContext);
		
	}

	/**
	 * Stays null until an init runs while online; every preference update below checks it first.
	 */
	private PreferencesHelper ph;
	private static final int MIN_WAIT_TIME = 30;
	
	private boolean isRequest(long lastTime,long currTime){
		if((currTime - lastTime)/1000 >= MIN_WAIT_TIME)
			return true;
		
		return false;
	}

	/**
	 * A zero width or height is replaced by 300 when the request is built, so call this before
	 * loading.
	 */
	public void setLoadImageSize(int width, int height) {
		this.image_width = width;
		this.image_height = height;
	}

	/**
	 * 加载AdNative广告.
	 * 
	 * 
	 */
	public void loadAdNativeData(final AdNativeListener adLis) {

		// The listener is replaced even when the call then returns because a request is still
		// pending.
		this.adNativeListener = adLis;

		// 已经请求
		if (adNativeState == Request_State) {
			return;
		}
		
		try {
			
			// RuleManage decides whether this slot may send now. A refusal reports
			// NOT_SEND_REQUEST_ONEHOUS_LIMIT and leaves the state unchanged.
			boolean sended = RuleManage.getInstance().isSend(context, altavelSlotid, altavelAppid);
			
			if(!sended){
				
				if(adLis!=null)
					adLis
						.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
				
				return;
			}
				

			// Set before the body is built, so every failure path below (including the catch) must
			// reset it.
			adNativeState = Request_State;

			// 通用post 数据
			JSONObject itemObject = new JSONObject();
			itemObject.put("appid", altavelAppid);
			itemObject.put("slotid", altavelSlotid);
			itemObject.put("vsdk", Constants.V_SDK);
			itemObject.put("adt", 1);

			// The defaults are written back into the fields, so they stick. For example,
			// setLoadImageSize(640, 0) sends adw 640 and adh 300.
			if (image_width == 0)
				image_width = 300;
			if (image_height == 0)
				image_height = 300;

			itemObject.put("adw", image_width);
			itemObject.put("adh", image_height);

			// 1 横屏 2 竖屏
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				itemObject.put("dso", 1);
			else
				itemObject.put("dso", 2);

			// In this overload the check runs before initDeviceInfo, so device info must already
			// be filled in by earlier code, or the load fails with PARAMETER_ERR_LIMIT.
			if (DeviceInfo.device == null) {
				if (adLis != null)
					adLis
							.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
				adNativeState = Default_State;
				return;
			}

			DeviceInfo.initDeviceInfo(context);// 确保Device信息都被赋值
			itemObject.put("device", DeviceInfo.device);

			itemObject.put("app", AppInfo.app);

			itemObject.put("geo", GeoInfo.loc);

			// Queued at the head of HttpUtil's queue; AdParser turns the reply into an AdEntity,
			// which reaches onResult or onError here with task id MSG_REQUES_AD.
			HttpUtil.AddTaskToQueueHead(
					AltavelAdAPI.getInstance().getXUrl(), itemObject.toString(),
					Constants.MSG_REQUES_AD, new AdParser(), this);
		} catch (Exception ex) {
			if (adNativeListener != null)
				adNativeListener
						.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			ex.printStackTrace();
			adNativeState = Default_State;
		}
	}

	/**
	 * 刷新.当有多个广告同时存在时需要刷新刷新广告位.
	 * 
	 */
	public void loadAdNativeData() {

		// 已经请求
		if (adNativeState == Request_State) {
			return;
		}
		
		
		
		try {
			
			
			// This refresh overload keeps the listener set by init or an earlier load. It differs
			// from the other overload in calling initDeviceInfo before the null check.
			boolean sended = RuleManage.getInstance().isSend(context, altavelSlotid, altavelAppid);
			
			if(!sended){
				
				if(adNativeListener!=null)
					adNativeListener
						.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
				
				return;
			}
			
			
			adNativeState = Request_State;

			// 通用post 数据
			JSONObject itemObject = new JSONObject();
			itemObject.put("appid", altavelAppid);
			itemObject.put("slotid", altavelSlotid);
			itemObject.put("vsdk", Constants.V_SDK);
			itemObject.put("adt", 1);

			if (image_width == 0)
				image_width = 300;
			if (image_height == 0)
				image_height = 300;

			itemObject.put("adw", image_width);
			itemObject.put("adh", image_height);

			// 1 横屏 2 竖屏
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				itemObject.put("dso", 1);
			else
				itemObject.put("dso", 2);

			DeviceInfo.initDeviceInfo(context);// 确保Device信息都被赋值
			if (DeviceInfo.device == null) {
				if (adNativeListener != null)
					adNativeListener
							.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
				adNativeState = Default_State;
				return;
			}

			DeviceInfo.initDeviceInfo(context);// 确保Device信息都被赋值
			itemObject.put("device", DeviceInfo.device);

			itemObject.put("app", AppInfo.app);

			itemObject.put("geo", GeoInfo.loc);

			HttpUtil.AddTaskToQueueHead(
					AltavelAdAPI.getInstance().getXUrl(), itemObject.toString(),
					Constants.MSG_REQUES_AD, new AdParser(), this);
		} catch (Exception ex) {
			if (adNativeListener != null)
				adNativeListener
						.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			ex.printStackTrace();
			adNativeState = Default_State;
		}
	}

	/**
	 * Row id of the download record for the last clicked ad; -1 when none was stored. It is passed
	 * to AdActivity and used by the click-id callback to patch the stored tracking URLs.
	 */
	private long sqId = -1;

	/**
	 * 网络请求回调.
	 */
	@Override
	public void onResult(Object sender) {
		// Handles both the ad request (MSG_REQUES_AD) and the click-id request sent for clktype 1
		// clicks (MSG_REQUES_LPG).
		TaskEntity task = (TaskEntity) sender;
		if (task.taskId == Constants.MSG_REQUES_AD) {
			AdEntity ad = (AdEntity) task.outObject;
			if (ad.res == 0) {
				// Rule
				if (RuleManage.getInstance().isValid(context, ad.denypkg,
						ad.havepkg, ad.ruleurl)) {
					AdNative.ad = ad;
					NativeAdInfo adInfo = new NativeAdInfo(ad.img, ad.title,
							ad.adlogo, ad.txt);
					adInfo.setIcon(ad.icon);
					adInfo.setLpg(ad.lpg);
					adInfo.setAct(ad.act);
					
					if(!Utils.stringIsEmpty(ad.img2)){
						adInfo.setImage_url2(ad.img2);
					}
					
					if(!Utils.stringIsEmpty(ad.img3)){
						adInfo.setImage_url3(ad.img3);
					}
					
					// The index is the list position before adding; with two ads already stored,
					// this one gets index 2. onDisplay and setOnClickListener take this index, and
					// clear() restarts the numbering.
					adInfo.setIndex(adEntityList.size());
					adEntityList.add(AdNative.ad);
					if (adNativeListener != null)
						adNativeListener.onAdRecieved(ad.msg,adInfo);
					adNativeState = Default_State;
					
					// A success resets the failure count to 0 and the failure time to empty, and
					// stores the server's noadnum and noadwait for the slot.
					PreferencesHelper.getInstance(context).saveNativeTime();
					if(ph!=null){
						ph.saveNcont(altavelAppid, 0);
						ph.saveNtime(altavelAppid, "");
						ph.savaNoadnum(altavelSlotid, ad.noadnum);
						ph.savaNoadwait(altavelSlotid, ad.noadwait);
					}

				} else {
					if (adNativeListener != null)
						adNativeListener
								.onAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					adNativeState = Default_State;
					if(ph!=null){
						ph.saveNcont(altavelAppid, 
								ph.getNcont(altavelAppid)+1);
						ph.saveNtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
					}
				}
			}else{
				// A server-side failure reports ad.msg when it is non-empty, else FOUND_AD_ERR. It
				// bumps the failure count, and any exception from the preference writes is
				// swallowed.
				if (adNativeListener != null)
				{
					if(null != ad.msg && !ad.msg.isEmpty())
						adNativeListener.onAdFailed(ad.msg);
					else 
						adNativeListener.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
						
				}
				
				adNativeState = Default_State;
				try{
					if(ph!=null){
						ph.saveNcont(altavelAppid, 
								ph.getNcont(altavelAppid)+1);
						ph.saveNtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
						ph.savaNoadnum(altavelSlotid, ad.noadnum);
						ph.savaNoadwait(altavelSlotid, ad.noadwait);
					}
				}
				catch(Throwable thr){}
			}
		}
		if(Constants.MSG_REQUES_LPG == task.taskId){
			GdtEntity gdt = (GdtEntity)task.outObject;
			
			// Only ret "0" with a non-empty click id leads to a rewrite; otherwise the ad opens
			// with its URLs unchanged.
			if (!TextUtils.isEmpty(gdt.getRet()) && gdt.getRet().equals("0")) {
				if(!TextUtils.isEmpty(gdt.getClickid()))
				{	
					ad.click = Utils.replaceClickId(ad.click, gdt.getClickid());
					
					Record r = DatabaseUtils.getRecordById(context, sqId);
					// No record when storing the clicked ad's record failed (sqId -1).
					if (r != null) {
					// The stored install, activation and download tracking URLs get the same click
					// id, so later reports from the record carry it.
					r.setInstallsucc(r.getInstallsucc().replaceAll("__CLICK_ID__", gdt.getClickid()));
					r.setAppactive(r.getAppactive().replaceAll("__CLICK_ID__", gdt.getClickid()));
					r.setDownsucc(r.getDownsucc().replaceAll("__CLICK_ID__", gdt.getClickid()));
					DatabaseUtils.updateRecord(context, r, sqId);
					}
					
					
					// The destination link, chosen by ad.noxy, replaces the landing page, with any
					// remaining click-id placeholder filled in.
					if (!TextUtils.isEmpty(gdt.getDstlink(ad.noxy))) {
						ad.lpg = gdt.getDstlink(ad.noxy);
						if(ad.lpg.contains("__CLICK_ID__")){
							ad.lpg = ad.lpg.replaceAll("__CLICK_ID__", gdt.getClickid());
						}
					}
				}
			}
			
			// Runs whether or not a rewrite happened, so the click always leads somewhere.
			openMethod(ad);
		}
	}

	@Override
	public void onError(Object sender) {
		try{
			TaskEntity task = (TaskEntity) sender;
			// A failed ad request is counted like a server-side failure. An empty error message is
			// replaced by a fixed default text before it is reported.
			if (task.taskId == Constants.MSG_REQUES_AD) {
				if(ph!=null){
					ph.saveNcont(altavelAppid, 
							ph.getNcont(altavelAppid)+1);
					ph.saveNtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
				if (adNativeListener != null) {
					if(TextUtils.isEmpty(task.errorMsg.errorMessage))
						task.errorMsg.errorMessage = "暂无广告数据";
					adNativeListener.onAdFailed(task.errorMsg.errorMessage);
				}
				adNativeState = Default_State;
			}
			
			// If the click-id request fails, the ad still opens with its original URLs.
			if(Constants.MSG_REQUES_LPG == task.taskId){
				openMethod(ad);
			}
				
		}catch(Throwable thr){
			thr.printStackTrace();
		}
		
	}

	/**
	 * Sends the impression URLs of the ad at this index with report type 523; an out-of-range
	 * index is only printed.
	 */
	public void onDisplay(int index) {
		try {
			AdEntity ad = adEntityList.get(index);
			if (ad != null) {
				ArrayList<String> urls = ad.imp;
				new ReportRule.Builder().arrayList(urls)
						.setIsfxy(ad.isfxy)
						.sendTypeId(523).build()
						.sendReportTrack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Touch coordinates start as fixed sentinel values until the five-argument click stores real
	 * ones; replaceXY writes them into landing URLs, and click reports carry them.
	 */
	private float up_y = -999.4F, up_x = -999.15F, down_y = -999.56F, down_x = -999.74F;
	
	/**
	 * Grows by one for every ad that passes the rules in onResult; only clear() empties it.
	 */
	private ArrayList<AdEntity> adEntityList = new ArrayList<AdEntity>();

	@Deprecated
	public void setOnClickListener(int index) {
		// An out-of-range index keeps the previously selected static ad.
		if (adEntityList.size() > index) ad = adEntityList.get(index);
		if (ad.clktype == 1) {
			try{
				// For clktype 1 a download record is stored, then the landing URL (with
				// coordinates) is sent as a click-id request; the ad opens later from onResult or
				// onError.
				sqId = Utils.insertDownloadRecord(context, ad);
			}
			catch(Throwable thr){ sqId = -1; }
			String linkurl = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y,
					this.getClass().getName());
			HttpUtil.AddTaskToQueueHead(linkurl, Constants.MSG_REQUES_LPG, new GdtParser(),
					this);
		} else {
			openMethod(ad);
		}

	}
	
	@Deprecated
	public void setOnClickListener(View v,int index) {
		// Same flow as setOnClickListener(int); the view is not used.
		if (adEntityList.size() > index) ad = adEntityList.get(index);
		if (ad.clktype == 1) {
			try{
				sqId = Utils.insertDownloadRecord(context, ad);
			}
			catch(Throwable thr){ sqId = -1; }
			String linkurl = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y,
					this.getClass().getName());
			HttpUtil.AddTaskToQueueHead(linkurl, Constants.MSG_REQUES_LPG, new GdtParser(),
					this);
		} else {
			openMethod(ad);
		}

	}
	
	public void setCLoseBtnBig(){
		// Sets the global close-button value, which affects every ad that reads
		// Constants.CLOSE_BUTTON.
		Constants.CLOSE_BUTTON=38;
	}

	public void setOnClickListener(int index,float down_x,float down_y ,float up_x ,float up_y) {
		// The touch points are stored first so that openMethod and the reports use them. The
		// landing URL is then rewritten here and again inside openMethod.
		this.down_x = down_x;
		this.down_y=down_y;
		this.up_x=up_x;
		this.up_y=up_y;
		if (adEntityList.size() > index) ad = adEntityList.get(index);
		ad.lpg =Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y,
				this.getClass().getName()) ;
		
		if (ad.clktype == 1) {
			try{
				sqId = Utils.insertDownloadRecord(context, ad);
			}
			catch(Throwable thr){ sqId = -1; }
			HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG, new GdtParser(),
					this);
		} else {
			openMethod(ad);
		}

	}
	
	public void clear(){
		if(adEntityList!=null)
			adEntityList.clear();
	}

	/**
	 * Tries the deep link first, then either starts an APK download or opens the landing page in
	 * AdActivity, and finally reports the click URLs. An empty landing page is reported as a
	 * failure instead.
	 */
	private void openMethod(AdEntity ad) {
		try{
		if (ad != null && !TextUtils.isEmpty(ad.lpg)) {
			ad.lpg = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y,
					this.getClass().getName());
			boolean isStartApp = false;

			// The deep link is used only if some activity can handle it. On success the kt URLs
			// are reported with type 523 and the landing page is skipped.
			if (!TextUtils.isEmpty(ad.dplink)) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ad.dplink));
				if (Utils.deviceCanHandleIntent(context, intent)) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
					new ReportRule.Builder().clickXY(down_x, down_y, up_x, up_y)
							.setIsfxy(ad.isfxy).arrayList(ad.kt).sendTypeId(523)
							.build().sendReportTrack();
					isStartApp = true;
				}
			}

			if (!isStartApp) {

				// APK landing pages are downloaded in the background. gdService is also started
				// when DownloadService is not found running after its start call.
				if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk")
						|| Utils.isAPK(ad.lpg)) {
					try {
						long id = Utils.insertDownloadRecord(context, ad);
						Intent i = new Intent(context.getApplicationContext(),
								DownloadService.class);
						i.putExtra("action", "b");
						i.putExtra("id", id);
						i.putExtra("dtimes", ad.dtimes);
						context.getApplicationContext().startService(i);

						if (!Utils.isServiceExisted(context,
								DownloadService.class.getName())) {
							Intent gdServiceIntent = new Intent(
									context.getApplicationContext(),
									gdService.class);
							gdServiceIntent.putExtra("action", "b");
							gdServiceIntent.putExtra("id", id);
							gdServiceIntent.putExtra("dtimes", ad.dtimes);
							context.getApplicationContext().startService(gdServiceIntent);
						}

					} catch (Throwable thr) {
						Log.d(this.getClass().getName(),
								"start download err.", thr);
					}
					// Shown even when starting the download threw.
					Utils.showToast(context, "正在下载中...请稍候!");
				} else {
					Intent intent = new Intent(context, AdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", ad.lpg);
					intent.putExtra("st",ad.st);
					intent.putExtra("dtimes", ad.dtimes);
					if (!TextUtils.isEmpty(ad.dplink)) {
						intent.putExtra("dplink", ad.dplink);
					}
					if (ad.kt.size() > 0) {
						intent.putExtra("kt", ad.kt);
					}
					
					try{
						// A fresh record id is passed as sq_id; if the insert throws, the previous
						// sqId is sent instead.
						sqId = Utils.insertDownloadRecord(context, ad);
					}
					catch(Throwable thr){}
					
					intent.putExtra("sq_id", sqId);
					context.getApplicationContext().startActivity(intent);
					
				}
			}
			// Reached on every opening path, including the deep link, so every click sends its
			// click URLs with type 524.
			new ReportRule.Builder().arrayList(ad.click)
					.setIsfxy(ad.isfxy).sendTypeId(524).clickXY(down_x, down_y, up_x, up_y)
					.setIsfxy(ad.isfxy).build().sendReportTrack();

		} else {
			if (adNativeListener != null)
				adNativeListener.onAdFailed("暂无落地页数据.");
		}
		}catch(Throwable thr){}
	}

	
	@Deprecated
	public void onDisplay() {
		// Reports the static ad's impressions with type 523 and, unlike the indexed version,
		// without the isfxy flag.
		if (ad != null && ad.imp != null) {
			ArrayList<String> urls = ad.imp;
			try {
				new ReportRule.Builder().arrayList(urls)
						.sendTypeId(523).build()
						.sendReportTrack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击回调事件.
	 * @param activity
	 */
	@Deprecated
	public void setOnClickListener(Activity activity) {

		try{
			// A download record is stored for every click here, whatever the click type; the
			// activity argument is not used.
			this.sqId = Utils.insertDownloadRecord(context,
					ad);
							}
		catch(Throwable thr){}
		
		if (ad.clktype == 1) {
			String linkurl = Utils.replaceXY(ad.lpg, down_x, down_y, up_x, up_y,
					this.getClass().getName());
			HttpUtil.AddTaskToQueueHead(linkurl, Constants.MSG_REQUES_LPG, new GdtParser(),
					this);
		} else {
			openMethod(ad.lpg);
		}
	}

	/**
	 * Unlike openMethod(AdEntity), this tries no deep link, does not rewrite coordinates, and
	 * opens currUrl from the caller's context, but it still checks ad.lpg to decide between
	 * download and page.
	 */
	private void openMethod(String currUrl) {
		try {

			if (ad != null && !TextUtils.isEmpty(ad.lpg)) {

				if (ad.lpg.endsWith(".apk") || ad.lpg.contains(".apk")
						|| Utils.isAPK(ad.lpg)) {
					try {
						long id = Utils.insertDownloadRecord(context, ad);

						Intent i = new Intent(context.getApplicationContext(),
								DownloadService.class);
						i.putExtra("action", "b");
						i.putExtra("id", id);
						i.putExtra("dtimes", ad.dtimes);
						context.getApplicationContext().startService(i);

						if (!Utils.isServiceExisted(context,
								DownloadService.class.getName())) {
							Intent gdServiceIntent = new Intent(
									context.getApplicationContext(),
									gdService.class);
							gdServiceIntent.putExtra("action", "b");
							gdServiceIntent.putExtra("id", id);
							gdServiceIntent.putExtra("dtimes", ad.dtimes);
							context.getApplicationContext().startService(gdServiceIntent);
						}

					} catch (Throwable thr) {
						Log.d(this.getClass().getName(),
								"start download err.", thr);
					}
					Utils.showToast(context, "正在下载中...请稍候!");
				} else {
					Intent intent = new Intent(context, AdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", currUrl);
					intent.putExtra("dtimes", ad.dtimes);
					if (!TextUtils.isEmpty(ad.dplink)) {
						intent.putExtra("dplink", ad.dplink);
					}
					intent.putExtra("sq_id", sqId);
					context.startActivity(intent);
				}

				new ReportRule.Builder().arrayList(ad.click)
						.sendTypeId(524)
						.clickXY(down_x, down_y, up_x, up_y)
						.setIsfxy(ad.isfxy).build().sendReportTrack();

			} else {
				if (adNativeListener != null)
					adNativeListener.onAdFailed("暂无落地页数据.");
			}

		}

		catch (Throwable thr) {
			Log.d(this.getClass().getName(), "try catch-->openMethod erro.",
					thr);
		}
	}
}
