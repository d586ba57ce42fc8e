/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), a library not in the package registries:
 * the reply handed to RequestCallBack.onSuccess; result is the body text.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
