/*
 * Asks the user whether to continue downloading while on a mobile network, using a dark dialog
 * with no title bar. Cancel just closes the activity. Confirm shows a toast, then starts
 * DownloadService once for each id in the "ids" long-array extra, passing action "b", the id and
 * isdown true. If Utils.isServiceExisted then reports DownloadService as not running, gdService is
 * started with the same extras. Errors while building the dialog or handling confirm are
 * swallowed.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.altavel.adsdk.utils.Utils;

public class NetworkChangeActivity extends Activity {

	public NetworkChangeActivity() {
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Runs before the dialog is built and before any content view is set, so the activity has
		// no title bar behind the dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			// With setCancelable(false), back and outside taps do not dismiss the dialog, so only
			// the two buttons end the activity.
			AlertDialog mDialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_DARK)
					.setMessage("您当前在移动网络环境下，是否继续下载?")
					.setCancelable(false)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The isFinishing guard keeps finish from being called again
									// while the activity is already closing.
									if (!isFinishing()) {
										finish();
									}
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										Utils.showToast(
												NetworkChangeActivity.this,
												"继续下载中...请稍候!");
										// If the intent has no extras or no "ids" array, this loop
										// throws on null. The outer catch swallows that, so the
										// activity is not finished.
										for (long id : NetworkChangeActivity.this
												.getIntent().getExtras()
												.getLongArray("ids")) {
											Intent it = new Intent(
													NetworkChangeActivity.this,
													DownloadService.class);
											it.putExtra("action", "b");
											it.putExtra("id", id);
											it.putExtra("isdown", true);
											startService(it);
											try {
												// The check runs after each startService call, so
												// gdService is the per-id fallback whenever
												// DownloadService is not seen as running.
												if (!Utils
															.isServiceExisted(
																	NetworkChangeActivity.this,
																	DownloadService.class
																			.getName())) {
													Intent gdServiceIntent = new Intent(
															getApplicationContext(),
															gdService.class);
													gdServiceIntent.putExtra("action", "b");
													gdServiceIntent.putExtra("id", id);
													gdServiceIntent.putExtra("isdown", true);
													startService(gdServiceIntent);
												}
											} catch (Throwable t) {
												// A failed fallback is only logged, and the loop
												// goes on with the next id.
												Log.d(
														getClass().getName(),
														"start download err.",
														t);
											}
										}
										if (!isFinishing()) {
											finish();
										}
									} catch (Throwable e1) {
									}
								}
							}).create();
			mDialog.show();
		} catch (Throwable e) {

		}
	}
}
