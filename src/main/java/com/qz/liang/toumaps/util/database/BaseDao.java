/*
 * Base for the DAO classes: each instance reaches the one shared DbHelper and gives subclasses a
 * readable or writable SQLite database.
 */
package com.qz.liang.toumaps.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库访问基类.<br>
 */
public abstract class BaseDao {
	protected DbHelper dbHelper = null;
	
	public BaseDao(Context ctx) {
		dbHelper = DbHelper.getInstance(ctx);
	}
	
	protected SQLiteDatabase getReadableDb() {
		return dbHelper.getReadableDatabase();
	}
	
	protected SQLiteDatabase getWritableDb() {
		return dbHelper.getWritableDatabase();
	}
}
