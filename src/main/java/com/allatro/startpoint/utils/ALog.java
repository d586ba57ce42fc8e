/*
 * Static wrappers that write debug and info log lines under one fixed tag.
 */
package com.allatro.startpoint.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class ALog {

	private static final String TAG = "ALog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
