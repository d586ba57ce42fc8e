/*
 * Answers whether the device has network access. The instance methods check the mobile and wifi
 * network types on a ConnectivityManager kept from construction, and the static method checks the
 * system's active network.
 */
package com.allatro.startpoint.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtils {
	private ConnectivityManager manager;


	public WifiUtils(Context context) {
		manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	/**
	 * True when either the mobile or the wifi network reports connected; if both are missing or
	 * down, the result is false.
	 */
	public boolean isConnected() {
		NetworkInfo mobInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Devices without a mobile or wifi radio report no info for that type
		if ((mobInfo != null && mobInfo.isConnected())
				|| (wifiInfo != null && wifiInfo.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWifiConnected() {
		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}

	/**
	 * Gets its own ConnectivityManager, so it needs no instance.
	 */
	public static boolean hasActiveConnection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// No active network means no connection.
		if (ni == null)
			return false;
		else
			return ni.isConnected();
	}
}
