package com.qualarel.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏
 * 
 */
public class ScreenShot {
	/** 截屏图片的保存路径(ChatActivity从这里读取) **/
	public static final String PATH = "sdcard/QualarelImage/ScreenShot.png";

	/**
	 * 截取activity的画面，失败时返回null
	 */
	public static Bitmap getBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 截屏并保存为PNG
	 */
	public static void shoot(Activity activity) {
		Bitmap bitmap = getBitmap(activity);
		if (bitmap == null) {
			return;
		}
		File file = new File(PATH);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}
}
