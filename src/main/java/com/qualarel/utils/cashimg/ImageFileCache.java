package com.qualarel.utils.cashimg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 图片文件缓存：按key把图片存为SD卡上QualarelImage/cache目录里的文件
 */
public class ImageFileCache {

	private File cacheDir;

	public ImageFileCache() {
		cacheDir = new File(Environment.getExternalStorageDirectory(), "QualarelImage/cache");
	}

	public Bitmap getImage(String key) {
		try {
			FileInputStream in = new FileInputStream(new File(cacheDir, key));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// 没有缓存文件
			return null;
		}
	}

	public void saveBitmap(String key, Bitmap bitmap) {
		cacheDir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
