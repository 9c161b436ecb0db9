/*
 * Keeps one process-wide LRU map from string keys to files, with the budget counted in the bytes
 * each file reports readable rather than in entries. getInstance builds the shared instance lazily
 * under the class lock, while initCacheFileMap always builds a new one and replaces the shared
 * reference. put and get go to the inner LruCache, not to the inherited LinkedHashMap storage.
 */
package com.fennonia.paixin.Util;

import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

public class CacheFileMap extends LinkedHashMap {
	private static CacheFileMap imageCache = null;
	private LruCache<String, File> cache = null;

	private CacheFileMap() {
		// The budget is one twenty-fourth of the VM's max heap, in the units sizeOf returns; for
		// example, a 240 MB max heap gives about 10 MB of file bytes.
		cache = new LruCache<String, File>(
				(int) (Runtime.getRuntime().maxMemory() / 24)) {
			@Override
			protected int sizeOf(String key, File value) {
				FileInputStream instream = null;
				int size = 0;
				try {
					instream = new FileInputStream(value);
					size = instream.available();
					LogUtil.i("size::::" + size);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FileUtils.closeQuietly(instream);
				}

				return size;
			}
		};
	}

	public static synchronized CacheFileMap getInstance() {
		if (imageCache == null) {
			imageCache = initCacheFileMap();
		}
		return imageCache;
	}

	public File put(String key, File value) {
		return cache.put(key, value);
	}

	public File get(String key) {
		return cache.get(key);
	}

	/**
	 * Unlike getInstance, this is not synchronized and discards any earlier instance along with
	 * all of its entries.
	 */
	public static CacheFileMap initCacheFileMap() {
		imageCache = new CacheFileMap();
		return imageCache;
	}
}
