/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), a library not in the package registries:
 * a sent request; cancel() stops its callback.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
