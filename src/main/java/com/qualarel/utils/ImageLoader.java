/*
 * Shows an image in a list row, straight from the cache when possible. Otherwise it shows it once
 * ImageDownLoader has fetched it and reported back on the main thread.
 */
package com.qualarel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qualarel.activity.chat.cache.ImageDownLoader;

/**
 * 列表里异步加载图片，调用前先把url设为ImageView的tag
 */
public class ImageLoader {

	private ImageDownLoader imageDownLoader;

	public ImageLoader(Context context) {
		imageDownLoader = new ImageDownLoader(context);
	}

	public void DisplayImage(String url, final ImageView imageView) {
		// Strips non-word characters in the same way downloadImage does, so a cache hit finds the
		// key the image was stored under. A cached image is set at once, without checking the tag.
		Bitmap bitmap = imageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageDownLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				// tag已不是这个url说明这一行已被复用，防止错位显示
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
