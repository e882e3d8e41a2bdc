/*
 * Creates and opens the app's single SQLite database, which holds three tables: history, the card
 * table of CustomerCardDao and the conversation table of FunsDao. Table and column names come from
 * the DAOs' constants, so renaming a constant changes the schema for new installs only.
 */
package com.qualarel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 * 
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String TABLE_CREATE_HISTORYFUNS = "CREATE TABLE history (uid TEXT, openid TEXT, id INTEGER PRIMARY KEY);";

	private static final String TABLE_CREATE_FUNS = "CREATE TABLE "
			+ FunsDao.TABLE_NAME + " ("
			+ FunsDao.COLUMN_NAME_UID + " TEXT, "
			+ FunsDao.COLUMN_NAME_OPENID + " TEXT, "
			+ FunsDao.COLUMN_NAME_LOGOURL + " TEXT, "
			+ FunsDao.COLUMN_NAME_NICKNAME + " TEXT, "
			+ FunsDao.COLUMN_NAME_CONTENT + " TEXT, "
			+ FunsDao.COLUMN_NAME_DATE + " TEXT, "
			+ FunsDao.COLUMN_NAME_MSGNUMBER + " TEXT, "
			+ FunsDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY);";

	private static final String NAMECARD_TABLE_CREATE = "CREATE TABLE "
			+ CustomerCardDao.TABLE_NAME + " ("
			+ CustomerCardDao.COLUMN_NAME_NAME + " TEXT, "
			+ CustomerCardDao.COLUMN_NAME_TEL + " TEXT, "
			+ CustomerCardDao.COLUMN_NAME_QQ + " TEXT, "
			+ CustomerCardDao.COLUMN_NAME_EMAIL + " TEXT, "
			+ CustomerCardDao.COLUMN_NAME_COMPANY + " TEXT, "
			+ CustomerCardDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY);";

	/**
	 * onCreate runs only when the database file is first created. Changes to the CREATE strings
	 * therefore reach existing installs only through this number and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	/**
	 * This public constructor builds a separate helper outside the cached instance.
	 */
	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 
	 * @Title: getInstance
	 * @Description: 获取DbOpenHelper实例
	 * @param context
	 * @param databaseName
	 * @return
	 * @return: DbOpenHelper
	 */
	public static DbOpenHelper getInstance(Context context, String databaseName) {
		if (instance == null) {
			// The application context is kept so that the cached helper does not hold on to an
			// Activity passed in by a caller.
			instance = new DbOpenHelper(context.getApplicationContext(),
					databaseName);
		}
		return instance;
	}

	private DbOpenHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE_HISTORYFUNS);
		db.execSQL(NAMECARD_TABLE_CREATE);
		db.execSQL(TABLE_CREATE_FUNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
