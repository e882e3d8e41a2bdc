// Stand-in for afinal's FinalBitmap: display(view, url) loads the image at url off the main thread and
// sets it into the ImageView on the main thread, through the app's shared image caches (ImageDownLoader).
// Loading threads and the disk cache are those of ImageDownLoader, so the matching config calls change nothing.
package net.tsz.afinal;

import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.qualarel.activity.chat.cache.ImageDownLoader;

public class FinalBitmap {

	private static FinalBitmap instance;
	private ImageDownLoader imageDownLoader;
	private int loadingImage;
	// 每个ImageView最后要显示的url，列表行被复用时旧的下载结果不再设置
	private Map<ImageView, String> lastUrls = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		imageDownLoader = new ImageDownLoader(context.getApplicationContext());
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public void display(View view, String url) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		// A view that is not an ImageView throws ClassCastException here, whereas afinal shows the
		// image as that view's background.
		final ImageView imageView = (ImageView) view;
		lastUrls.put(imageView, url);
		Bitmap bitmap = imageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		imageDownLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url) {
				if (bitmap != null && url.equals(lastUrls.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
