package com.valdato.intercitybusclientapp.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {
	/**
	 * True when the address answers 200. Blocks on the network: call it off the main thread.
	 */
	public static boolean checkURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
