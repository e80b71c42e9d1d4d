/*
 * Opens the app's SQLite database through a single shared helper and defines its five tables.
 * SQLiteOpenHelper calls onCreate when the file is first created and onUpgrade when the stored
 * version is below 3. An upgrade drops and rebuilds the chat history, chat list, user and chat
 * settings tables, so their rows are lost. t_collection is left in place.
 */
package com.qz.liang.toumaps.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
	
	private static DbHelper instance = null;
	
	private DbHelper(Context ctx, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, name, factory, version);
	}
	
	/**
	 * Synchronized so that concurrent first calls build one helper. The Context from the first
	 * call is the one kept; contexts passed later are ignored.
	 */
	public static synchronized DbHelper getInstance(Context ctx) {
		if (instance == null) {
			// Version 3: raising this number makes the next open run onUpgrade.
			instance = new DbHelper(ctx, "db_toumaps.db", null, 3);
		}
		return instance;
	}
	
	private void createChatHistoryTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		// This column order fixes the indexes ChatHistoryDao reads with SELECT *.
		sql.append("CREATE TABLE [t_chat_history] (")
			.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append("[owner_id] INTEGER NOT NULL,")
			.append("[target_type] TINYINT NOT NULL,")
			.append("[recv_type] TINYINT NOT NULL,")
			.append("[msg_type] INTEGER NOT NULL,")
			.append("[group_id] VARCHAR(32) NOT NULL,")
			.append("[send_from] INTEGER NOT NULL,")
			.append("[recv_id] INTEGER NOT NULL,")
			.append("[content] TEXT NOT NULL,")
			.append("[create_time] LONG NOT NULL")
			.append(");");
		
		db.execSQL(sql.toString());
	}
	
	private void createChatListTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		// This column order fixes the cursor indexes ChatListDao reads.
		sql.append("CREATE TABLE [t_chat_list] (")
			.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append("[owner_id] INTEGER NOT NULL,")
			.append("[user_id] INTEGER(32) NOT NULL,")
			.append("[name] VARCHAR(32) NOT NULL,")
			.append("[group_id] VARCHAR(32) NOT NULL,")
			.append("[type] TINYINT NOT NULL,")
			.append("[update_time] LONG NOT NULL,")
			.append("[not_read_count] INT NOT NULL")
			.append(");");
		
		db.execSQL(sql.toString());
	}
	
	private void createUserTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		// This column order fixes the indexes UserDao reads.
		sql.append("CREATE TABLE [t_user] (")
			.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append("[owner_id] INTEGER NOT NULL,")
			.append("[user_id] INTEGER(32) NOT NULL,")
			.append("[user_name] VARCHAR(32) NOT NULL,")
			.append("[head_img] VARCHAR(32) NOT NULL")
			.append(");");
		
		db.execSQL(sql.toString());
	}
	
	private void createChatSettingsTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE [t_chat_settings] (")
			.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append("[owner_id] INTEGER NOT NULL,")
			.append("[user_id] INTEGER(32) NOT NULL,")
			.append("[group_id] VARCHAR(32) NOT NULL,")
			.append("[type] TINYINT NOT NULL,")
			.append("[notify_type] TINYINT NOT NULL")
			.append(");");
		
		db.execSQL(sql.toString());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		// t_collection is created only here and never dropped by onUpgrade, so favourites outlast
		// an upgrade.
		sql.append("CREATE TABLE [t_collection] (")
			.append("[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append("[account] INTEGER NOT NULL, ")
			.append("[scenic_id] INTEGER NOT NULL")
			.append(");");
		db.execSQL(sql.toString());
		
		createChatHistoryTable(db);
		createChatListTable(db);
		createUserTable(db);
		createChatSettingsTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted, so every upgrade does the same drop and
		// rebuild. t_download is dropped if present, though nothing here creates it.
		db.execSQL("DROP TABLE IF EXISTS [t_download];");
		db.execSQL("DROP TABLE IF EXISTS [t_chat_history];");
		db.execSQL("DROP TABLE IF EXISTS [t_chat_list];");
		db.execSQL("DROP TABLE IF EXISTS [t_user];");
		db.execSQL("DROP TABLE IF EXISTS [t_chat_settings];");
		
		createChatHistoryTable(db);
		createChatListTable(db);
		createUserTable(db);
		createChatSettingsTable(db);
	}
}
