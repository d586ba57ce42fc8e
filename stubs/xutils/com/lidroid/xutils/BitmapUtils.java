/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), a library not in the package registries:
 * loads an image from an http(s) URL or a file path off the main thread and shows it in an
 * ImageView, with a loading image, a failed image and a small memory cache by URL.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
	// 每个控件最近一次要显示的地址，列表复用控件时旧的结果不再显示
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	/**
	 * The context is ignored and no disk cache is built in this stub, unlike xUtils, whose
	 * BitmapUtils also keeps images in a disk cache.
	 */
	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void display(final ImageView container, final String uri) {
		pending.put(container, uri);
		if (uri == null || uri.length() == 0) {
			showFailed(container);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			container.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			container.setImageResource(loadingImage);
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, options);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							memoryCache.put(uri, bitmap);
						}
						if (!uri.equals(pending.get(container))) {
							return;
						}
						if (bitmap != null) {
							container.setImageBitmap(bitmap);
						} else {
							showFailed(container);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Only the memory entry is removed in this stub, while xUtils clears the disk cache entry for
	 * the address as well.
	 */
	public void clearCache(String uri) {
		memoryCache.remove(uri);
	}

	public void clearMemoryCache(String uri) {
		memoryCache.remove(uri);
	}

	/** 没有磁盘缓存，只清内存里的这一张 */
	public void clearDiskCache(String uri) {
		memoryCache.remove(uri);
	}

	private void showFailed(ImageView container) {
		if (loadFailedImage != 0) {
			container.setImageResource(loadFailedImage);
		}
	}

	private static Bitmap load(String uri, BitmapFactory.Options options) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri, options);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
