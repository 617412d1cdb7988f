/*
 * Records liked item ids in a single-column om_praise table in its own "praise_db" database.
 * addPraise inserts an id, getPraiseId tests whether one is present, and the list and delete
 * methods read or remove rows. Each instance is its own SQLiteOpenHelper, so the table is created
 * on first open and dropped and recreated on a version change.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 点赞记录使用此接口实现
 */
public class PraiseSupport extends SQLiteOpenHelper{
	
	private String TABLE_NAME = "om_praise";

	public PraiseSupport(Context context) {
		super(context, "praise_db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + TABLE_NAME + " (id text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every stored id, since the table is dropped before onCreate rebuilds
		// it empty.
		String sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	public void addPraise(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String insertstr = "insert into " + TABLE_NAME + "(id) values(?) ";// 插入语句
		// The table has no unique key, so adding the same id twice stores two rows, and
		// getDeleteItem removes both.
		db.execSQL(insertstr, new Object[]{id});

	}

	public ArrayList<LinkedHashMap<String, String>> getAllPraiseList() {
		ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
		   LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();// 存放key值跟value值
			String id = cursor.getString(cursor.getColumnIndex("id"));
			map.put("id", id);
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}
	public String getPraiseId(String id) {
		// Stays "0" when no row matches; otherwise it becomes the stored id, which equals the
		// argument.
		String praiseid = "0";
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME+" where  id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{ id });
		while (cursor.moveToNext()) {
			praiseid = cursor.getString(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return praiseid;

	}
	public Boolean getDeleteItem(String ids) {
		boolean flag = false;
		if (ids != null) {
			SQLiteDatabase db = this.getWritableDatabase();
			int n = db.delete(TABLE_NAME, "id=?",
					new String[] { String.valueOf(ids) });
			// True when at least one row was removed; a null id returns false without opening the
			// database.
			if (n > 0) {
				flag = true;
			}
		}
		return flag;
	}
	public void getDeleteAll(){
		String sql = "DELETE FROM " + TABLE_NAME +";";
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
	}

}
