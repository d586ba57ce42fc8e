/*
 * Sends POST requests and loads images through the xUtils library. getNetData posts form
 * parameters to the address built by NspServer.url and hands the response text, or the exception
 * and message, to a RequestNetDataCallBack. The handler of the latest request is kept so that
 * cancelRequest can stop it. The image methods display a URL into an ImageView, optionally
 * dropping every cached copy of it first.
 */
package com.allatro.startpoint.apinet;

import android.content.Context;
import android.widget.ImageView;

import com.allatro.startpoint.StartPointApp;
import com.allatro.startpoint.utils.WifiUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class RequestNetUtils {


	// 请求接口
	private HttpUtils utils = new HttpUtils(10000);
	private BitmapUtils bitmapUtils = new BitmapUtils(StartPointApp.application);
	/**
	 * Overwritten by each getNetData call, so it only ever refers to the most recently sent
	 * request.
	 */
	private HttpHandler<String> httpHandler;
	private WifiUtils wifiUtils;

	public RequestNetUtils() {
		utils.configCurrentHttpCacheExpiry(10); // 设置接口结果缓存时间
		utils.configSoTimeout(10000); // 设置接口超时时间
	}

	/**
	 * Each call builds a new instance, so cancelRequest can only stop requests sent through that
	 * same instance.
	 */
	public static RequestNetUtils getInstance() {
		return new RequestNetUtils();
	}

	/**
	 * 联网POST请求数据
	 */
	public void getNetData(String urlpath, RequestParams params, final RequestNetDataCallBack callBack){
		// The anonymous callback adapts the xUtils callback to RequestNetDataCallBack, passing on
		// only the response body string on success.
		httpHandler = utils.send(HttpRequest.HttpMethod.POST, NspServer.url(urlpath),params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						callBack.onFailure(exception, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						callBack.onSuccess(responseInfo.result);
					}

				});
	}

	/**
	 * 中断请求
	 */
	public void cancelRequest() {
		// Guards the case where cancelRequest is called before any request has been sent.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	public static abstract class RequestNetDataCallBack {
		public abstract void onSuccess(String result);

		public abstract void onFailure(HttpException exception, String msg);
	}

	static Context mContext;

	/**
	 * 加载图片
	 */
	public void setImage(ImageView imageView, String url) {
		bitmapUtils.display(imageView, url);
	}

	/**
	 * 先清除图片里面的缓存 再做加载图片
	 */
	public void setImageAndClearCache(ImageView imageview, String url) {
		// Clearing the general, memory and disk caches for this URL makes the following display
		// fetch the image again instead of reusing a stale copy.
		bitmapUtils.clearCache(url);
		bitmapUtils.clearMemoryCache(url);
		bitmapUtils.clearDiskCache(url);
		setImage(imageview, url);
	}


}
