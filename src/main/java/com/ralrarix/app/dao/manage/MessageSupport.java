/*
 * Reads and deletes rows of the om_message table through a singleton that shares one
 * DatabaseHelper. getInstance must run before any other method, since the helper is created there
 * from the first context it sees. Rows come back either as MessageBan objects or, filtered by
 * type, as maps holding only the id.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrarix.app.bean.MessageBan;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 消息接口类
 */
public class MessageSupport {

	private static DatabaseHelper dh;
	private String TABLE_NAME = "om_message";
	private static MessageSupport dao;

	/**
	 * The instance and the helper are created lazily and independently, so the first call's
	 * context opens the database for all later calls.
	 */
	public static MessageSupport getInstance(Context context) {
		if (dao == null)
			dao = new MessageSupport();
		if (dh == null)
			dh = new DatabaseHelper(context);
		return dao;
	}

	/**
	 * 得到所有本地消息记录
	 * @return
	 */
	public ArrayList<MessageBan> getAllMessageLists() {
		ArrayList<MessageBan> list = new ArrayList<MessageBan>();
		SQLiteDatabase db = dh.getWritableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);
		while (c.moveToNext()) {
			MessageBan map = new MessageBan();
			String id = c.getString(c.getColumnIndex("id"));
			// The types column is declared text; getInt lets SQLite convert the stored value to a
			// number.
			int types = c.getInt(c.getColumnIndex("types"));
			String desc = c.getString(c.getColumnIndex("desc"));
			String date = c.getString(c.getColumnIndex("date"));
			map.setId(id);
			map.setType(types);
			map.setMemo(desc);
			map.setTime(date);
			list.add(map);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * 类型匹配的消息列表
	 * @param type
	 * @return
	 */
	public ArrayList<LinkedHashMap<String, String>> getMessageIdList(int type) {
		ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
		SQLiteDatabase db = dh.getWritableDatabase();
		// The int is bound as a string, so it is compared as text against the text column, e.g.
		// type 2 matches rows whose types is "2".
		Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where types=?",new String[] { type + "" });
		while (c.moveToNext()) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();// 存放key值跟value值
			String id = c.getString(c.getColumnIndex("id"));
			map.put("id", id);
			list.add(map);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * 删除指定id的消息
	 * @param ids
	 * @return
	 */
	public Boolean getDeleteItem(String ids) {
		boolean flag = false;
		if (ids != null) {
			SQLiteDatabase db = dh.getWritableDatabase();
			int n = db.delete(TABLE_NAME, "id=?",
					new String[] { String.valueOf(ids) });
			// True only when at least one row was removed; a null id returns false without opening
			// the database.
			if (n > 0) {
				flag = true;
			}
		}
		return flag;
	}
	
	public void getDeleteAll(){
		// Removes every row but keeps the table itself in place.
		String sql = "DELETE FROM " + TABLE_NAME +";";
		
		SQLiteDatabase db = dh.getWritableDatabase();
		db.execSQL(sql);
	}

}
