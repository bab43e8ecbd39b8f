/*
 * Passes the network check on to StringUtil.isConnected.
 */
package com.valdato.intercitybusclientapp.util;

import android.content.Context;

public class NetCheckUtil {
	public static boolean isNetworkAvailable(Context context) {
		return StringUtil.isConnected(context);
	}
}
