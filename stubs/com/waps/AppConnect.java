/*
 * Stand-in for the ad service's SDK (com.waps), which is not rebuilt here: just the members the
 * app calls. The offer wall only logs that it was asked for.
 */
package com.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void showOffers(Context context) {
		Log.i("AppConnect", "showOffers(): no offer wall in this stand-in");
	}

	// 释放广告连接
	@Override
	public void finalize() {
		instance = null;
	}
}
