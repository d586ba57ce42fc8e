/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), a library not in the package registries:
 * only the request method enum the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
