/*
 * Static holder for the Application object and for a single shared progress dialog. showProgress
 * always closes the existing dialog first, so at most one dialog made here is referenced at a
 * time.
 */
package com.allatro.startpoint.utils;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 应用信息；全局共用一个进度框
 */
public class AppInfoUtil {

	private static Application application;
	/**
	 * Shared by every caller; a new showProgress replaces whatever dialog an earlier caller
	 * opened.
	 */
	private static ProgressDialog progressDialog;

	public static void init(Application app) {
		application = app;
	}

	// 显示进度框；已有的先关闭
	public static void showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		closeProgress();
		// The context has to be able to show a window, such as an Activity.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	// 关闭进度框
	public static void closeProgress() {
		// Dismisses only a showing dialog, but clears the reference either way, so calling this
		// twice is harmless.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
