/*
 * Downloads a file over HTTP into the root of external storage under fileName, then opens the
 * system installer on it. downFile shows a spinner and copies the response body on a worker
 * thread. Every outcome ends in down, which posts to the Handler so the dialog and toast are
 * touched on the thread that built this object. On failure, down shows the message and finishes
 * the activity. On success, it calls update, which rebuilds the same path from fileName.
 */
package com.qualarel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDownloadUtil {
	private String url;
	private Activity mContext;
	private ProgressDialog pBar;
	public String fileName = "bongv.apk";
	/**
	 * new Handler() binds to the Looper of the thread running the constructor, so build this
	 * object on the main thread for down's posts to reach the UI.
	 */
	private Handler handler = new Handler();	
	
	public UpdateDownloadUtil(Context context) {
		// The context must be an Activity: the cast fails with ClassCastException otherwise, and
		// finish and startActivityForResult both need one.
		mContext = (Activity) context;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 */
	public void downFile(String url) {
		pBar = new ProgressDialog(mContext);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							down(true, "您的sd卡不可用，请检查sd卡是否正常");
							return;
						}
						// 获得存储卡的路径
						File sdCardDir = Environment.getExternalStorageDirectory();
						// FileOutputStream truncates an existing file of that name, so each
						// download overwrites the previous one.
						File file = new File(sdCardDir, fileName);
						// 获得FileOutputStream对象
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down(false, "");
				} catch (ClientProtocolException e) {
					down(true, "连接中断，下载失败");
					e.printStackTrace();
				} catch (IOException e) {
					down(true, "文件读写错误，请检查sd卡是否正常");
					e.printStackTrace();
				} catch (Exception e) {
					down(true, "未知错误，下载终止");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 利用Handler通知主线程更新UI
	 * 
	 * @param isException 为true表示下载过程中抛出了异常，为false表示下载正常，没有异常产生
	 * @param info
	 *            异常的描述信息
	 */
	private void down(final boolean isException, final String info) {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				if (isException) {
					Toast.makeText(mContext, info, Contents.SHORT_SHOW).show();
					mContext.finish();
				} else {
					update();
				}
			}
		});
	}

	// 安装新版本
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)),
				"application/vnd.android.package-archive");
		mContext.startActivityForResult(intent, 3);
	}	
}
