package com.fennonia.paixin.Util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's caches (MySetting's "clear cache"): the contents of the cache folders are
 * deleted, the folders themselves stay.
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/**
	 * 清除外部缓存(/mnt/sdcard/android/data/包名/cache); there is none while the external storage
	 * is not mounted.
	 */
	public static void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File directory) {
		File[] children = directory == null ? null : directory.listFiles();
		if (children != null) {
			for (File child : children) {
				FileUtils.delete(child);
			}
		}
	}
}
