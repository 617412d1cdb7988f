/*
 * Keeps shopping cart lines in the om_shoppingcart_v2 table of "shoppingcart_db", one row per item
 * id with its count, acttype and price. addShoppingCart inserts a new id or updates the count of
 * an existing one, either replacing it or adding to it. The read methods return every row as
 * string maps, the total of all counts, or one item's count, and the delete methods remove one id
 * or all rows.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 购物车数据使用此接口实现
 */
public class ShoppingCartSupport extends SQLiteOpenHelper{
	
	private String TABLE_NAME = "om_shoppingcart_v2";

	public ShoppingCartSupport(Context context) {
		// Schema version 3, so onUpgrade runs for databases created at version 1 or 2.
		super(context, "shoppingcart_db", null, 3);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table " + TABLE_NAME + " (id text,count integer,acttype integer,price text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs each step after oldVersion through newVersion inclusive. Only step 2 does work: it
		// empties om_shoppingcart and creates the new table.
		for (int j = oldVersion + 1; j <= newVersion; j++) {
			// E.g. from version 1 to 3, j takes 2 then 3 and only 2 matches; a database already at
			// version 2 runs no step.
			switch (j) {
			case 2:
				String sql = "DELETE FROM om_shoppingcart;";
				db.execSQL(sql);
				String sqlnew = "create table " + TABLE_NAME + " (id text,count integer,acttype integer,price text)";
				db.execSQL(sqlnew);
				break;
			}
		}
	}
	
	/**
	 * type为1时直接设置数量，否则在已有数量上累加
	 */
	public void addShoppingCart(String id, int count,int acttype,String price,int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		int counts = 0;
		String execStr = "";
		// The lookup decides between updating an existing row and inserting a new one.
		Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where id=?", new String[] { id });
		if (c.moveToFirst()) {
			// Type 1 replaces the stored count, any other value adds to it: with 2 stored and
			// count 3, type 1 gives 3 and type 0 gives 5.
			if(type == 1){
				counts = count ;
			}else{
			counts = c.getInt(c.getColumnIndex("count")) + count ;
			}
			// Only count changes for an existing row; its acttype and price stay as first
			// inserted, and the new acttype and price arguments are not used.
			execStr = "update " + TABLE_NAME + " set count= "+counts +" where id=?";
			db.execSQL(execStr, new Object[]{id});
		}else{
	        execStr = "insert into " + TABLE_NAME + "(id,count,acttype,price) values(?,?,?,?) ";// 插入语句
			db.execSQL(execStr, new Object[]{id,count,acttype,price});
		}
		c.close();
	}

	public ArrayList<LinkedHashMap<String, String>> getAllShoppingCartList() {
		ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();// 存放key值跟value值
			String id = cursor.getString(cursor.getColumnIndex("id"));
			// count is read as text and stored under key "num"; acttype is stored under "actType"
			// as its decimal text.
			String count = cursor.getString(cursor.getColumnIndex("count"));
			int actType = cursor.getInt(cursor.getColumnIndex("acttype"));
			String price = cursor.getString(cursor.getColumnIndex("price"));
			map.put("id", id);
			map.put("num", count);
			map.put("actType", String.valueOf(actType));
			map.put("price", price);
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Sums count across all rows, so an empty cart gives 0.
	 */
	public int getAllShoppingCartCount() {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int counts = cursor.getInt(cursor.getColumnIndex("count"));
			count +=counts ;
		}
		cursor.close();
		db.close();
		return count;
	}

	public int getCartCount(String id) {
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "select * from " + TABLE_NAME +"  where id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{ id});
		// Stays 0 when the id has no row.
		if(cursor.moveToFirst()){
			 count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		db.close();
		return count;
	}

	
	
	/**
	 * delete row in db according id
	 * 
	 * @param ids
	 * @return
	 */
	public Boolean getDeleteCartItem(String ids) {
		boolean flag = false;
		if (ids != null) {
			SQLiteDatabase db = this.getWritableDatabase();
			int n = db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(ids) });
			// True when at least one row was removed; a null id returns false without opening the
			// database.
			if (n > 0) {
				flag = true;
			}
		}
		return flag;
	}
	public void getDeleteCartAll(){
		String sql = "DELETE FROM " + TABLE_NAME +";";
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
	}

}
