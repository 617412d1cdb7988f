/*
 * Opens the "supeitab_db" SQLite database at schema version 1 and, when it is first created, makes
 * the four-text-column om_message table that MessageSupport reads and deletes from.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context) {
		super(context, "supeitab_db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String msg_sql = "create table om_message (id text,types text,desc text,date text)";
		db.execSQL(msg_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
}
