/*
 * Keeps process-wide state: onCreate publishes the Application object through bApplication and
 * getInstance, creates the activitys list, and the class holds a ChatMainActivity.ChatHandler that
 * other code sets and reads. getInstance returns null until onCreate has run.
 */
package com.qualarel.data;

import android.app.Activity;
import android.app.Application;

import com.qualarel.activity.chat.ChatMainActivity;

import java.util.ArrayList;

/**
 * 
 * 全局单例类
 * 
 */
public class QualaRelApplication extends Application {
	/** The application Android creates (the manifest names this class); set in onCreate. */
	public static QualaRelApplication bApplication;
	public ArrayList<Activity> activitys;
	public ChatMainActivity.ChatHandler chatHandler;

	@Override
	public void onCreate() {
		// Guarded so that a list already set before onCreate is kept.
		if (activitys == null) {
			activitys = new ArrayList<Activity>();
		}
		bApplication = this;
		super.onCreate();
	}

	
	public static QualaRelApplication getInstance() {
		return bApplication;
	}

	public ChatMainActivity.ChatHandler getChatHandler() {
		return chatHandler;
	}

	public void setChatHandler(ChatMainActivity.ChatHandler chatHandler) {
		this.chatHandler = chatHandler;
	}
}
