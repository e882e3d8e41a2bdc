package com.qualarel.utils.cashimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存：全应用共用一个LruCache，大小为进程可用内存的1/8
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		this();
	}

	protected ImageMemoryCache() {
		synchronized (ImageMemoryCache.class) {
			if (mLruCache == null) {
				mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String key) {
		return mLruCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mLruCache.put(key, bitmap);
	}
}
