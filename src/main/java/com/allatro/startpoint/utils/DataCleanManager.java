/*
 * Measures and empties the app's cache directories. Both operations walk the internal cache
 * directory and, when it exists, the external one recursively. Sizes are summed as bytes and
 * turned into a short text with one decimal place, in the largest unit that gives a value of at
 * least 1.
 */
package com.allatro.startpoint.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存的大小与清除（内部缓存目录，以及存在时的外部缓存目录）
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long cacheSize = getFolderSize(context.getCacheDir());
		// getExternalCacheDir returns null when external storage is not available, so that
		// directory is skipped.
		if (context.getExternalCacheDir() != null) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * Empties dir but keeps dir itself.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a non-directory or a read error; that case is treated as empty.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are removed first because File.delete fails on a directory that is not
				// empty.
				deleteContents(file);
			}
			// The result of delete is not checked, so files that cannot be removed stay without
			// any error.
			file.delete();
		}
	}

	/**
	 * Adds up file lengths recursively; directory entries count only through their contents.
	 */
	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	// 格式化大小：Byte、KB、MB、GB
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// One decimal, rounding half up, e.g. 1536 bytes gives 1.5 and so "1.5KB".
			return new BigDecimal(kiloByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			// e.g. 1572864 bytes is 1.5 MB and gives "1.5MB".
			return new BigDecimal(megaByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		// GB is the largest unit; larger sizes just give bigger numbers, e.g. 2048 GB gives
		// "2048.0GB".
		return new BigDecimal(gigaByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
