/*
 * Fetches images by URL with a two-level cache. showCacheBitmap checks memory first, then the file
 * cache, and copies file hits into memory. downloadImage runs the fetch on a shared pool and
 * stores successes in both caches under the stripped key. It then calls the listener back on the
 * main thread.
 */
package com.qualarel.activity.chat.cache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qualarel.utils.cashimg.ImageFileCache;
import com.qualarel.utils.cashimg.ImageMemoryCache;

/**
 * 图片下载器：先取内存和文件缓存，没有再从网络下载，下载后存入两级缓存
 * 缓存的key是去掉所有非单词字符的url
 */
public class ImageDownLoader {

	/**
	 * Static, so all instances share the same two worker threads. Further downloads wait in the
	 * queue.
	 */
	private static ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	public ImageDownLoader(Context context) {
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	/**
	 * 只从缓存取图片，没有则返回null
	 * @param key 去掉非单词字符的url
	 */
	public Bitmap showCacheBitmap(String key) {
		Bitmap bitmap = memoryCache.getBitmapFromCache(key);
		if (bitmap == null) {
			bitmap = fileCache.getImage(key);
			if (bitmap != null) {
				memoryCache.addBitmapToCache(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 在子线程下载图片并缓存，在主线程回调listener，失败时bitmap为null
	 */
	public void downloadImage(final String url, final onImageLoaderListener listener) {
		// Every non-word character is removed to build the key. Any caller that looks up the cache
		// must strip the URL in the same way, or it will miss entries stored here.
		final String key = url.replaceAll("[^\\w]", "");
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmapFormUrl(url);
				if (bitmap != null) {
					memoryCache.addBitmapToCache(key, bitmap);
					fileCache.saveBitmap(key, bitmap);
				}
				// Posts even when bitmap is null, so the listener hears back exactly once for each
				// call.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoader(bitmap, url);
					}
				});
			}
		});
	}

	private Bitmap getBitmapFormUrl(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read limits are ten seconds each. A timeout surfaces as an IOException
			// and yields null.
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			try {
				return BitmapFactory.decodeStream(con.getInputStream());
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}
}
