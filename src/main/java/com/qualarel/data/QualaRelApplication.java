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
	/**
	 * This instance is built at class load, not by Android, so activitys stays null on it until
	 * its onCreate runs.
	 */
	public static final QualaRelApplication bApplication = new QualaRelApplication();
	public ArrayList<Activity> activitys;
	public ChatMainActivity.ChatHandler chatHandler;

	@Override
	public void onCreate() {
		if (activitys == null) {
			activitys = new ArrayList<Activity>();
		}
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
