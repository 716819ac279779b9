/*
 * Reports whether the device has a usable network, asking the system connectivity service through
 * the given activity.
 */
package com.bravara.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class WangLuo {

	/**
	 * True when a network is active and available.
	 */
	public static boolean detect(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
