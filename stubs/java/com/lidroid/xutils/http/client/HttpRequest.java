// Small working replacement for xUtils' HttpRequest (library not served here): its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
