/*
 * Stores one row per conversation in chat_funs, tied to a consultant uid and a customer openid,
 * and holding the latest content, end time and message count. saveData inserts a row. UpdateData
 * rewrites the time, count and content for an existing uid/openid pair, and Delete removes that
 * pair. getFunsCount tells how many rows a pair already has. getDatas and getIds read all rows of
 * one uid, with the newest date first. All methods are synchronized on this DAO and share the
 * singleton DbOpenHelper.
 */
package com.qualarel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualarel.entity.ChatFans;
import com.qualarel.entity.ChatFansView;
import com.qualarel.entity.NewMsgListIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储公众号会话消息
 * 
 */

public class FunsDao {
	public static final String TABLE_NAME = "chat_funs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_UID = "uid";// 客户顾问id
	public static final String COLUMN_NAME_OPENID = "openid";// 客户用户id
	public static final String COLUMN_NAME_LOGOURL = "logourl";
	public static final String COLUMN_NAME_NICKNAME = "nickname";
	public static final String COLUMN_NAME_CONTENT = "content";
	public static final String COLUMN_NAME_DATE = "date";
	public static final String COLUMN_NAME_MSGNUMBER = "msgnumber";

	private DbOpenHelper dbHelper;

	public FunsDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context, "chat_funs.db");
	}

	public synchronized Integer saveData(ChatFansView model, String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the id of the new row via last_insert_rowid(), or -1 if the database is not
		// open. It does not check for an existing row with the same uid and openid.
		int lastId = -1;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			db.insert(TABLE_NAME, null, values);
			values.put(COLUMN_NAME_UID, uid);
			values.put(COLUMN_NAME_OPENID, model.getOpenid());
			values.put(COLUMN_NAME_NICKNAME, model.getNickname());
			values.put(COLUMN_NAME_LOGOURL, model.getHeadimgurl());
			values.put(COLUMN_NAME_CONTENT, model.getContent());
			// The end time goes into the TEXT date column, which getDatas and getIds sort by.
			values.put(COLUMN_NAME_DATE, model.getEndtime());
			values.put(COLUMN_NAME_MSGNUMBER, model.getMsgNum());
			db.insert(TABLE_NAME, null, values);
			Cursor cursor = db.rawQuery("select last_insert_rowid() from "
					+ TABLE_NAME, null);
			if (cursor.moveToFirst()) {
				lastId = cursor.getInt(0);
			}
			cursor.close();
		}
		return lastId;
	}

	/**
	 * 获取消息
	 * 
	 * @param uid
	 * @return list
	 */
	public synchronized List<ChatFans> getDatas(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ChatFans> datas = new ArrayList<ChatFans>();
		if (db.isOpen()) {
			// date is TEXT, so rows are ordered as strings: with desc, "9" comes before "10", and
			// values sort by time only when they share one fixed-width format. String.valueOf
			// turns a null uid into the text "null", so it matches no row saved with a null uid.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_UID + " = ?"
					+ " order by " + COLUMN_NAME_DATE + " desc",
					new String[] { String.valueOf(uid) });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				String openid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OPENID));
				String logoUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGOURL));
				String nickNmae = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME));
				String content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
				String date = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE));
				String msgNumber =cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGNUMBER));
				ChatFans model=new ChatFans(nickNmae, logoUrl, openid, date, content,msgNumber); 
				datas.add(model);
			}
			cursor.close();
		}
		return datas;
	}

	/**
	 * 
	 * @Title: UpdateData
	 * @Description: 时间信息更新
	 * @param model
	 * @return
	 * @return: int
	 */
	public synchronized int UpdateData(ChatFansView model, String uid) {
		int result;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_DATE, model.getEndtime());
			cv.put(COLUMN_NAME_MSGNUMBER, model.getMsgNum());
			cv.put(COLUMN_NAME_CONTENT, model.getContent());
			// A null openid becomes the text "null" here and matches no row. The result is the
			// number of rows changed: 0 when the pair has no row, and -1 if the database is not
			// open.
			String id = String.valueOf(model.getOpenid());
			String[] whereArgs = { id, uid };
			result = db.update(TABLE_NAME, cv, COLUMN_NAME_OPENID
					+ "=? and " + COLUMN_NAME_UID + "=?", whereArgs);
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * 删除消息
	 * 
	 * @param id
	 *            openId
	 * @param uid
	 *            uid
	 * @return
	 */
	public synchronized int Delete(String id, String uid) {
		int result;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] whereArgs = { id, uid };
		if (db.isOpen()) {
			// Removes every row of the pair, so duplicates left by repeated saveData calls are
			// removed too.
			result = db.delete(TABLE_NAME, COLUMN_NAME_OPENID
					+ "=? and " + COLUMN_NAME_UID + "=?", whereArgs);
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * 获取对应的公众号的消息数量
	 * 
	 * @param uid
	 *            (guwenid|gongzhonghao)
	 * @param openId
	 *            (用户openId)
	 * @return
	 */
	public synchronized int getFunsCount(String uid, String openId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int result=-1;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME
					+ " where " + COLUMN_NAME_UID + " = ?" + " and "
					+ COLUMN_NAME_OPENID + "=?",
					new String[] { String.valueOf(uid), String.valueOf(openId) });
			// count(*) always yields exactly one row, so moveToFirst succeeds and result is 0 or
			// more whenever the database is open.
			cursor.moveToFirst();
			result=cursor.getInt(0);
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据公众号id返回 对应的用户id集合
	 * 
	 * @param uid
	 * @return
	 */
	public synchronized List<NewMsgListIds> getIds(String uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<NewMsgListIds> datas = new ArrayList<NewMsgListIds>();
		if (db.isOpen()) {
			// Uses the same filter and order as getDatas, but only the openid and end time are
			// read into each NewMsgListIds.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_NAME_UID + " = ?"
					+ " order by " + COLUMN_NAME_DATE + " desc",
					new String[] { String.valueOf(uid) });
			while (cursor.moveToNext()) {
				String openid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OPENID));
				String date = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE));
				NewMsgListIds model = new NewMsgListIds(); 
				model.setOpenid(openid);
				model.setEndtime(date);
				datas.add(model);
			}
			cursor.close();
		}
		return datas;
	}
}
