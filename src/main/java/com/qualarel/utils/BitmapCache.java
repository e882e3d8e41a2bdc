/*
 * Adapts ImageMemoryCache to Volley's ImageCache, so Volley reads and writes the same in-memory
 * store. Entries are keyed by whatever string Volley passes as url, unchanged.
 */
package com.qualarel.utils;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.qualarel.utils.cashimg.ImageMemoryCache;

/**
 * Volley的ImageLoader用的图片缓存，放在共用的内存缓存里
 */
public class BitmapCache extends ImageMemoryCache implements ImageCache {

	@Override
	public Bitmap getBitmap(String url) {
		return getBitmapFromCache(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		addBitmapToCache(url, bitmap);
	}
}
