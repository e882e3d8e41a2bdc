/*
 * Shows a network-unavailable dialog on the given context. Its positive button leads to the system
 * settings, and its negative button only dismisses the dialog.
 */
package com.qualarel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 提示框工具类
 * 
 */
public class AlertDialogUtils {
	/**
	 * 提示网络不可用，可打开系统网络设置
	 */
	public static void setNetwork(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络提示")
				.setMessage("当前网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings screen. The context must be able to
						// start activities, which an Activity context can do without extra flags.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
