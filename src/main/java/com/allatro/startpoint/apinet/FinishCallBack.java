/*
 * Callback contract that reports either an operation's result text or its error message.
 */
package com.allatro.startpoint.apinet;

public abstract class FinishCallBack {
	public abstract void onSuccess(String result);

	public abstract void onFailure(String errorMsg);
}
