/*
 * Records uncaught exceptions to crash.log in the app's files directory, then passes them on.
 * getInstance returns one shared instance. init installs it as the default handler and remembers
 * the previous one. uncaughtException then calls that previous handler, so normal crash handling
 * still follows.
 */
package com.qualarel.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 程序崩溃时把信息记到文件里(应用目录crash.log)，再交给系统默认的处理
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册，多次调用只注册一次
	 */
	public void init(Context context) {
		// A non-null context means init already ran. Returning early keeps the saved previous
		// handler from being replaced by this instance, which would make the chain call itself.
		if (this.context != null) {
			return;
		}
		this.context = context.getApplicationContext();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// true means append, so each crash adds to the file. Any failure here, including
			// missing package info, is swallowed, so the crash still reaches the previous handler.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(
					context.getFilesDir(), "crash.log"), true));
			pw.println("time=" + System.currentTimeMillis() + " model="
					+ Build.MODEL + " sdk=" + Build.VERSION.SDK_INT + " version="
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
