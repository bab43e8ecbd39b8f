/*
 * Static helpers for treating blank or "null" text as empty and for checking network connectivity.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StringUtil {
	public static boolean isEmpty(String value) {
		
		// Null is tested before value.equals, so this never throws. The text "null" also counts as
		// empty, while " " does not.
		return "".equals(value) || null == value || value.equals("null");

	}
	/**
	 * 判断当前网络时候可用
	 * @param context 上下文对象
	 * @return true：可用，false：不可用
	 */
	public static boolean isConnected(Context context) {
		
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which is reported as unavailable.
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		
		return false;
	}
}
