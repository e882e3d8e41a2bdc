/*
 * Reads and writes contact cards in the chat_name_card table, one row per card keyed by the
 * integer id column. Every method is synchronized on the DAO and goes through the shared
 * DbOpenHelper, so the DAOs in the process share one SQLite file. Each method checks isOpen first
 * and falls back to -1, an empty list or an empty card when the database is not open.
 */
package com.qualarel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualarel.entity.ChatNameCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储游客信息
 * 
 */

public class CustomerCardDao {
	public static final String TABLE_NAME = "chat_name_card";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "cardName";
	public static final String COLUMN_NAME_TEL = "tel";
	public static final String COLUMN_NAME_QQ = "qq";
	public static final String COLUMN_NAME_EMAIL = "email";
	public static final String COLUMN_NAME_COMPANY = "company";

	/**
	 * Shared singleton helper: the file name passed in only takes effect on the first getInstance
	 * call in the process. Otherwise the helper built earlier is reused, for example one built by
	 * FunsDao with chat_funs.db.
	 */
	private DbOpenHelper dbHelper;

	public CustomerCardDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context,"chat_name_card.db");
	}
	
	/**
	 * 
	 * @Title: saveData
	 * @Description: 保存数据
	 * @param model
	 * @return
	 * @return: Integer  最近一条的id
	 */
	public synchronized Integer saveData(ChatNameCard model) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays -1 when the database is not open, which is how callers can tell that nothing was
		// saved.
		int lastId = -1;
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			db.insert(TABLE_NAME, null, values);
			values.put(COLUMN_NAME_NAME, model.getCardName());
			values.put(COLUMN_NAME_TEL, model.getCardTel());
			values.put(COLUMN_NAME_QQ, model.getCardQQ());
			values.put(COLUMN_NAME_EMAIL, model.getCardEmail());
			values.put(COLUMN_NAME_COMPANY, model.getCardCompany());
			db.insert(TABLE_NAME, null, values);
			// last_insert_rowid() is per connection and, because id is INTEGER PRIMARY KEY, equals
			// the id of the row just inserted. The query yields that same value on each row of the
			// table, so reading the first row is enough.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from "+TABLE_NAME,
					null); 
			if (cursor.moveToFirst()) { 
				lastId =cursor.getInt(0);
			}
			cursor.close();
		}
		return lastId;
	}
	
	/**
	 * 获取名片
	 * @return list
	 */
	public synchronized List<ChatNameCard> getNameCard() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ChatNameCard> datas =new ArrayList<ChatNameCard>();
		if (db.isOpen()) {
			// Newest cards come first, since ids grow with each insert; an empty table gives an
			// empty list.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by "+COLUMN_NAME_ID+" desc",
					null);
			while (cursor.moveToNext()) {
				ChatNameCard model = new ChatNameCard();
				int id =cursor.getInt(cursor.getColumnIndex("id"));
				String cardName=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String cardTel=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL));
				String cardQQ=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_QQ));
				String cardEmail =cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
				String cardCompany=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPANY));
				model.setId(id);
				model.setCardName(cardName);
				model.setCardTel(cardTel);
				model.setCardEmail(cardEmail);
				model.setCardQQ(cardQQ);
				model.setCardCompany(cardCompany);
				datas.add(model);
			}
			cursor.close();
		}
		return datas;
	}
	
	/**
	 * 
	 * @Title: getItemById
	 * @Description: 根据id获取数据
	 * @param cardId
	 * @return
	 * @return: ChatNameCard
	 */
	public synchronized ChatNameCard getItemById(String cardId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Created up front, so a card with unset fields is returned rather than null when no row
		// has this id. Because id is the primary key, the loop runs at most once.
		ChatNameCard model =new ChatNameCard();
		if(db.isOpen()){
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID+"=?", new String[] {cardId}, null, null, null);
			while (cursor.moveToNext()) {
				int id =cursor.getInt(cursor.getColumnIndex("id"));
				String cardName=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String cardTel=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL));
				String cardQQ=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_QQ));
				String cardEmail =cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL));
				String cardCompany=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPANY));
				model.setId(id);
				model.setCardName(cardName);
				model.setCardTel(cardTel);
				model.setCardEmail(cardEmail);
				model.setCardQQ(cardQQ);
				model.setCardCompany(cardCompany);
			}
			cursor.close();			
		}
		return model;
	}
	
	/**
	 * 
	 * @Title: UpdateData
	 * @Description: 名片信息更新
	 * @param model
	 * @return
	 * @return: int
	 */
	public synchronized int UpdateData(ChatNameCard model) {
		int result;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			// Writes the id back into its own row, so the key stays unchanged. The return value is
			// the number of rows updated: 0 when no card has this id.
			cv.put(COLUMN_NAME_ID, model.getId());
			cv.put(COLUMN_NAME_NAME, model.getCardName());
			cv.put(COLUMN_NAME_TEL, model.getCardTel());
			cv.put(COLUMN_NAME_QQ, model.getCardQQ());
			cv.put(COLUMN_NAME_EMAIL, model.getCardEmail());
			cv.put(COLUMN_NAME_COMPANY, model.getCardCompany());
			String id = String.valueOf(model.getId());
			String[] whereArgs = { id };
			result = db.update(TABLE_NAME, cv, COLUMN_NAME_ID + "=?", whereArgs);
		}else{
			result=-1;
		} 
		return result;
	}

	/**
	 * 删除名片
	 * @param id  名片id
	 * @return
	 */
	public synchronized int Delete(String id) {
		// Returns how many rows were removed: 1 for an existing id, 0 otherwise, and -1 if the
		// database is not open.
		int result;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] whereArgs = { id };
		if(db.isOpen()){
			result=db.delete(TABLE_NAME, COLUMN_NAME_ID + "=?", whereArgs);
		}else{
			result=-1;
		}
		return result;
	}
}
