/*
 * Swaps a known host prefix in a URL for the server set in the "nsp.server" property and keeps the
 * path after it. With no property set, a null URL, or no matching host, the URL is returned
 * unchanged.
 */
package com.allatro.startpoint.apinet;

/**
 * 服务器地址设置：系统属性 "nsp.server"（如 http://127.0.0.1:PORT）设置时，
 * 代码里写的两个服务器地址换成它；未设置时地址不变。
 */
public class NspServer {

	private static final String[] HOSTS = { "http://203.0.113.10:8080", "http://203.0.113.1:8080" };

	public static String url(String url) {
		String server = System.getProperty("nsp.server");
		if (server == null || url == null) {
			return url;
		}
		for (String host : HOSTS) {
			if (url.startsWith(host)) {
				// Only the first matching host is replaced; for example, the first host followed
				// by /Nsp/a.action becomes the property value followed by /Nsp/a.action.
				return server + url.substring(host.length());
			}
		}
		return url;
	}
}
