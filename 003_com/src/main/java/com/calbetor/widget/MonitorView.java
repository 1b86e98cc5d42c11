/*
 * Acts as a touch target for one feed ad described by an AdEntity. When the view is attached to a
 * window it fires the impression trackers and tells the feed listener. Touches record the press
 * and release points, and a click then either opens the landing URL directly or first queues a
 * request for it and continues in onResult or onError. Opening fires the click trackers, then
 * tries the deep link, then either starts a download service for APK links or opens AdActivity
 * with the URL. Successful tracker URLs are removed from the entity's lists, so later clicks or
 * attachments send only the trackers that failed.
 */
package com.calbetor.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import com.calbetor.feed.JMobFeedAd;
import com.calbetor.listener.OnFeedListener;
import com.calbetor.listener.OnSendReportListener;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

public class MonitorView extends View implements TaskEntity.OnResultListener,
        OnClickListener, OnTouchListener {
	private AdEntity mAdEntity;

	public AdEntity getmAdEntity() {
		return mAdEntity;
	}

	public void setmAdEntity(AdEntity mAdEntity) {
		this.mAdEntity = mAdEntity;
	}

	public void setJMobFeedAd(JMobFeedAd mJMobFeedAd) {
		this.mJMobFeedAd = mJMobFeedAd;
	}

	private JMobFeedAd mJMobFeedAd;

	/**
	 * View-relative coordinates of the last press and release, substituted into tracker and
	 * landing URLs.
	 */
	private float downX, upX, downY, upY;

	/**
	 * Sent to onFeedClick and cleared after the first click that reaches a listener, so the
	 * listener can tell a first click from a repeat.
	 */
	private boolean isFirstClick=true;

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public MonitorView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setListener();
	}

	public MonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setListener();
	}

	public MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListener();
	}

	public MonitorView(Context context) {
		super(context);
		this.setClickable(true);
		setListener();
	}

	private void setListener() {
		this.setOnClickListener(this);
		this.setOnTouchListener(this);
	}

	private OnFeedListener mOnFeedListener;

	public void setOnFeedListener(OnFeedListener mOnFeedListener) {
		this.mOnFeedListener = mOnFeedListener;
	}

	/**
	 * Row id of the download record saved on click. It stays -1 until an insert succeeds, and a
	 * failed insert keeps the previous id.
	 */
	private long sqId = -1;

	/**
	 * The record is saved before branching so that onResult can rewrite its stored URLs with the
	 * click id.
	 */
	private void sendClick() {
		try {
			this.sqId = Utils.insertDownloadRecord(getContext(), mAdEntity);
		} catch (Throwable e) {
		}
		// When clktype is 1, the landing URL is requested at the head of the HTTP queue, and the
		// answer reaches onResult or onError, which both call openMethod.
		if (mAdEntity.clktype == 1) {
			String url = Utils.replaceXY(mAdEntity.lpg, downX, downY, upX,
					upY, this.getClass().getName());
			HttpUtil.AddTaskToQueueHead(url,
					Constants.MSG_REQUES_LPG, new GdtParser(), this);
		} else {
			openMethod(mAdEntity, "");
		}
	}

	private void openMethod(AdEntity entity, String gdtclkid) {


		try {
			// Click trackers are sent whenever the list exists; isFirstClick also lets a first
			// click through when click is null.
			if(mAdEntity.click != null||isFirstClick) {
				new ReportRule.Builder().arrayList(mAdEntity.click)
						.sendTypeId(524)
						.change_WH(Utils.getRigthWH(getContext()),
								Utils.getErroWH(getContext()),
								Utils.getViewLocation(this))
						.clickXY(downX, downY, upX, upY)
						.setIsfxy(mAdEntity.isfxy)
						.setGdtClickId(gdtclkid)
						.setRequestListener(new OnSendReportListener() {
							@Override
							public void onSuccess(String url) {
								// Drops both the plain form and the "@@"-suffixed form of a
								// tracker that succeeded, so it is not sent again on a later
								// click.
								mAdEntity.click.remove(url);
								mAdEntity.click.remove(url + "@@");
							}
						}).build().sendReportTrack();
				// The first-click flag is cleared only when a listener is set, so without one
				// every click counts as first.
				if (this.mOnFeedListener != null) {
					this.mOnFeedListener.onFeedClick(isFirstClick,this.mJMobFeedAd);
					isFirstClick=false;
				}
			}
		} catch (Throwable e) {
		}
		String url = Utils.replaceXY(entity.lpg, downX, downY, upX, upY,
				this.getClass().getName());
		try {
			// A deep link is used only when some installed activity can handle it; otherwise, or
			// on any error, the normal landing path follows.
			if (!Utils.stringIsEmpty(entity.dplink)) {
				Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(entity.dplink));
				if (Utils.deviceCanHandleIntent(getContext(), deeplinkIntent)) {
					deeplinkIntent.setAction(Intent.ACTION_VIEW);
					deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().getApplicationContext().startActivity(
							deeplinkIntent);
					new ReportRule.Builder()
							.clickXY(downX, downY, upX,
									upY).setIsfxy(mAdEntity.isfxy)
							.arrayList(mAdEntity.kt)
							.sendTypeId(523).build()
							.sendReportTrack();
					// A deep link that opens ends the click here, after the kt trackers are
					// reported, so no download or web page is started.
					return;
				}
			}
		} catch (Throwable e) {
			Log.e(this.getClass().getName(), "start deeplinkIntent err.", e);
		}
		// Treats the URL as an APK when it ends in apk, contains ".apk" or Utils.isAPK accepts it.
		if (url.endsWith("apk") || url.contains(".apk") || Utils.isAPK(url)) {
			try {
				// The clone carries the coordinate-substituted URL into the new download record
				// without changing the entity the view keeps.
				AdEntity newEntity = (AdEntity) entity.clone();
				newEntity.lpg = url;
				long id = Utils.insertDownloadRecord(getContext(), newEntity);
				Intent intent = new Intent(getContext().getApplicationContext(),
						DownloadService.class);
				intent.putExtra("action", "b");
				intent.putExtra("id", id);
				intent.putExtra("dtimes", entity.dtimes);
				getContext().getApplicationContext().startService(intent);
				// When DownloadService is not running after startService, gdService is started
				// with the same extras.
				if (!Utils.isServiceExisted(getContext(), DownloadService.class
						.getName())) {
					Intent gdIntent = new Intent(getContext()
							.getApplicationContext(), gdService.class);
					gdIntent.putExtra("action", "b");
					gdIntent.putExtra("id", id);
					gdIntent.putExtra("dtimes", entity.dtimes);
					getContext().getApplicationContext()
							.startService(gdIntent);
				}
			} catch (Throwable e) {
				Log.e(this.getClass().getName(), "start download err.", e);
			}
			Utils.showToast(getContext(), "正在下载中...请稍候!");
		} else {
			// Any other URL opens in AdActivity, which also gets the deep link, the kt trackers
			// and the record id when present.
			Intent intent = new Intent(getContext(), AdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			intent.putExtra("st", entity.st);
			intent.putExtra("dtimes", entity.dtimes);
			if (!Utils.stringIsEmpty(entity.dplink)) {
				intent.putExtra("dplink", entity.dplink);
			}
			if (0 < entity.kt.size()) {
				intent.putExtra("kt", entity.kt);
			}
			intent.putExtra ("sq_id", sqId);
			getContext().getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * The impression report runs on every attach, but trackers that already succeeded were
	 * removed, so re-attaching sends only those still left.
	 */
	@Override
	protected void onAttachedToWindow() {


		try {
			if (mAdEntity.imp != null) {
				new ReportRule.Builder().arrayList(mAdEntity.imp)
						.sendTypeId(523)
						.setRequestListener(new OnSendReportListener() {
							@Override
							public void onSuccess(String url) {
								mAdEntity.imp.remove(url);
								mAdEntity.imp.remove(url + "@@");
							}
						}).build().sendReportTrack();
				if (this.mOnFeedListener!=null){

					// Passes whether imp still has entries when this line runs, after
					// sendReportTrack has returned.
					this.mOnFeedListener.onFeedShow(!mAdEntity.imp.isEmpty(),
                            this.mJMobFeedAd);
				}
			}
		} catch (Throwable e) {

		}

		super.onAttachedToWindow();
	}

	@Override
	public void onResult(Object obj) {
		TaskEntity entity = (TaskEntity) obj;
		// Only the landing-page request started in sendClick is handled; other task ids are
		// ignored.
		if (Constants.MSG_REQUES_LPG == entity.taskId) {
			GdtEntity gdtEntity = (GdtEntity) entity.outObject;
			String gdtclkid="";
			// A click id is used only when ret is "0" and the id is not empty; otherwise
			// openMethod gets an empty id and the URLs are left as they are.
			if (!Utils.stringIsEmpty(gdtEntity.getRet())
					&& gdtEntity.getRet().equals("0")
					&& !Utils.stringIsEmpty(gdtEntity.getClickid())) {
				// Resetting clktype to 0 makes the next click skip the landing-page request.
				mAdEntity.clktype = 0;
				mAdEntity.click = Utils.replaceClickId(mAdEntity.click,
						gdtEntity.getClickid());
				// Replaces the __CLICK_ID__ placeholder in the stored install, activation and
				// download-success URLs of the record saved in sendClick.
				Record r = DatabaseUtils.getRecordById(getContext(), sqId);
				r.setInstallsucc(r.getInstallsucc().replaceAll("__CLICK_ID__",
						gdtEntity.getClickid()));
				r.setAppactive(r.getAppactive().replaceAll("__CLICK_ID__",
						gdtEntity.getClickid()));
				r.setDownsucc(r.getDownsucc().replaceAll("__CLICK_ID__",
						gdtEntity.getClickid()));
				DatabaseUtils.updateRecord(getContext(), r, sqId);
				gdtclkid = gdtEntity.getClickid();
				if (!Utils.stringIsEmpty(gdtEntity
						.getDstlink(mAdEntity.noxy))) {
					// The destination link, when present, replaces the landing URL, with any
					// __CLICK_ID__ placeholder filled in.
					mAdEntity.lpg = gdtEntity.getDstlink(mAdEntity.noxy);
					if(mAdEntity.lpg.contains("__CLICK_ID__")) {
					mAdEntity.lpg = mAdEntity.lpg.replaceAll("__CLICK_ID__",
							gdtEntity.getClickid());
					}
				}
			}
			openMethod(mAdEntity , gdtclkid);
		}
	}

	@Override
	public void onError(Object obj) {
		try {
			TaskEntity entity = (TaskEntity) obj;
			if (Constants.MSG_REQUES_LPG == entity.taskId) {
				openMethod(mAdEntity, "");
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onClick(View v) {
		sendClick();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Down and up positions are stored for the click that follows; other actions change
		// nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();

			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			break;
		}

		// Returning false leaves the event unconsumed, so the view's normal handling still
		// delivers onClick.
		return false;
	}


}
