/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), a library not in the package registries:
 * sends a request on a background thread with HttpURLConnection and answers on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Nothing is cached here, and configCurrentHttpCacheExpiry does nothing in this stub, unlike
 * xUtils, which keeps an HTTP cache for GET replies.
 */
public class HttpUtils {
	private int connTimeout;
	private int soTimeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
		this.soTimeout = connTimeout;
	}

	/** 只有 GET 的结果会被缓存，POST 请求不缓存 */
	public void configCurrentHttpCacheExpiry(long currRequestExpiry) {
	}

	public void configSoTimeout(int timeout) {
		this.soTimeout = timeout;
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				HttpException error = null;
				String result = null;
				try {
					result = request(method, url, params);
				} catch (HttpException e) {
					error = e;
				} catch (IOException e) {
					error = new HttpException(e);
				}
				final HttpException fError = error;
				final String fResult = result;
				mainHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (handler.isCancelled()) {
							return;
						}
						if (fError != null) {
							callBack.onFailure(fError, fError.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) fResult));
						}
					}
				});
			}
		}.start();
		return handler;
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		String query = params.getQueryString();
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(soTimeout);
			// Only POST can reach this line, because this stub's HttpMethod has no other constant,
			// unlike xUtils, which also offers GET, PUT, DELETE and others.
			conn.setRequestMethod(method.name());
			byte[] body = params.getBodyString().getBytes("UTF-8");
			if (body.length > 0) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
