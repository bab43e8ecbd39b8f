// Small working replacement for xUtils' HttpUtils (library not served here): the members the app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends the request on a background thread and calls back on the main thread. */
public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** xUtils caches GET answers only; this replacement caches nothing. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/**
	 * Returns nothing, where xUtils returns a handler that can cancel the request. Each call here
	 * starts its own thread and tries once, without xUtils' retries.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					String query = params == null ? "" : params.getQueryString();
					String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (method == HttpRequest.HttpMethod.POST) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream body = conn.getOutputStream();
						body.write((params == null ? "" : params.getBody()).getBytes("UTF-8"));
						body.close();
					}
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
					}
					conn.disconnect();
					final String body = out.toString("UTF-8");
					if (code >= 300) {
						fail(new HttpException(code + " " + body, null), callBack);
						return;
					}
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (Exception e) {
					fail(new HttpException(String.valueOf(e), e), callBack);
				}
			}
		}.start();
	}

	private static void fail(final HttpException e, final RequestCallBack<String> callBack) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
