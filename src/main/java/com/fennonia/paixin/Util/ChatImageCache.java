package com.fennonia.paixin.Util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * App-wide memory cache of bitmaps keyed by file name, with the design of CacheFileMap: a
 * singleton over an LruCache. get answers null on a miss.
 */
public class ChatImageCache {
	private static ChatImageCache imageCache = null;
	private LruCache<String, Bitmap> cache = null;

	private ChatImageCache() {
		// Up to an eighth of the heap, counted in bitmap bytes.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ChatImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ChatImageCache();
		}
		return imageCache;
	}

	public Bitmap put(String key, Bitmap value) {
		return cache.put(key, value);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}
}
