// Small working replacement for xUtils' RequestParams (library not served here): query-string and
// form body parameters.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();
	private final StringBuilder body = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		add(query, name, value);
	}

	public void addBodyParameter(String name, String value) {
		add(body, name, value);
	}

	private static void add(StringBuilder to, String name, String value) {
		try {
			to.append(to.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The parameters, URL-encoded, as they are appended to the address. */
	public String getQueryString() {
		return query.toString();
	}

	/** The body parameters, URL-encoded, as a form body is sent. */
	public String getBody() {
		return body.toString();
	}
}
