/*
 * Holds a DbOpenHelper obtained through DbOpenHelper.getInstance for the database named
 * history.db.
 */
package com.qualarel.db;

import android.content.Context;

/**
 * 存储接待过的粉丝(表history由DbOpenHelper建立)
 * 
 */

public class HistoryFunsDao {
	private DbOpenHelper dbHelper;

	public HistoryFunsDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context, "history.db");
	}
}
