/*
 * Reports whether the device's active network is connected. Having no active network gives false.
 */
package com.qualarel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 * 
 */
public class NetworkUtils {
	/**
	 * 判断网络是否已连接
	 * 
	 * @return 已连接时为 true
	 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
