/*
 * Posts and clears a single status-bar alert that opens ChatMainActivity, driven by flags kept
 * through PreferencesUtils. setNotification builds the alert only when the stored isChat value is
 * 3 and NsgNotification is true, and it picks sound and vibration from two further flags.
 * cancelNotification removes the alert. Both methods use the fixed id 1, so a new alert replaces
 * the previous one instead of stacking, and cancel clears whichever one is showing.
 */
package com.qualarel.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qualarel.activity.R;
import com.qualarel.activity.chat.ChatMainActivity;

/**
 * 通知工具类
 * 
 */
public class NotificationUtils {
    private Context context;
    private NotificationManager manager;

    public NotificationUtils(Context context) {
        this.context = context;
        // The manager is looked up once here and reused by both methods.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    @SuppressLint("NewApi")
	public void setNotification() {
        int isChat = PreferencesUtils.getInt(context, "isChat");
        if (isChat == 3) {
	        boolean NsgNotification = PreferencesUtils.getBoolean(context, "NsgNotification");
	        if (NsgNotification) {
	        	boolean NsgSound = PreferencesUtils.getBoolean(context, "NsgSound");
	        	boolean NsgVibrate = PreferencesUtils.getBoolean(context, "NsgVibrate");
	            Intent i = new Intent(context, ChatMainActivity.class);
	            // The Intent carries the action notification, so the opened activity can tell this
	            // launch apart from others.
	            i.setAction("notification");
	            PendingIntent pintent = PendingIntent.getActivity(context, 0, i, 0);
	            Notification.Builder builder = new Notification.Builder(context);
	            builder.setSmallIcon(R.drawable.ic_launcher);
	            builder.setTicker("有粉丝留言");
	            builder.setContentTitle("有粉丝留言");
	            builder.setContentText("点击打开");
	            builder.setContentIntent(pintent);
	            builder.setAutoCancel(true);
	            // Both flags give DEFAULT_ALL, which also turns on the default lights; one flag
	            // gives just that default; with neither flag the defaults stay unset and the alert
	            // is silent.
	            if (NsgSound && NsgVibrate) {
					builder.setDefaults(Notification.DEFAULT_ALL);
				}else if(NsgSound){
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}else if (NsgVibrate) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				}
	            Notification notification;
	            // 4.2 及以上使用 build()
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					notification = builder.build();
				} else {
					notification = builder.getNotification();
				}
	            manager.notify(1, notification);
	        }
		}
    }

    public void cancelNotification() {
        try {
            manager.cancel(1);
        } catch (Exception e) {
        }
    }
}
