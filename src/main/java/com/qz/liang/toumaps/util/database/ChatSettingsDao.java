/*
 * Stores per-contact and per-group chat settings, such as the notify type, in t_chat_settings. The
 * lookups return the first matching row or null. Updates locate the row by the entity's id, so the
 * entity should come from insertSettings, which writes the generated id back, or from a find
 * method.
 */
package com.qz.liang.toumaps.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qz.liang.toumaps.entity.chat.ChatSettings;

/**
 * @note 聊天设置表
 */
public class ChatSettingsDao extends BaseDao{
	private final String tableName = "t_chat_settings";
	
	public ChatSettingsDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 查找设置.
	 * @param ownerId 用户id
	 * @param userId 联系人id
	 * @return 设置实体
	 */
	public ChatSettings findSettings(int ownerId, int userId) {
		// Matches on owner and user_id without checking type.
		Cursor cur = getReadableDb().rawQuery("SELECT * FROM t_chat_settings"
				+ " WHERE owner_id=" + ownerId + " AND user_id=" + userId, new String[]{});
		
		ChatSettings cs = null;
		cur.moveToFirst();
		// The row count, not moveToFirst's result, decides whether there is a row to read. Column
		// indexes follow the schema: id, owner_id, user_id, group_id, type, notify_type.
		if (cur.getCount() > 0) {
			cs = new ChatSettings(cur.getInt(0), 
							cur.getInt(1), 
							cur.getInt(2),
							cur.getString(3), 
							cur.getInt(4),
							cur.getInt(5));
		}
		cur.close();
		
		return cs;
	}
	/**
	 * 查找群消息设置.
	 * @param ownerId 用户id
	 * @param groupId 群id
	 * @return 设置实体
	 */
	public ChatSettings findGroupSettings(int ownerId, String groupId) {
		Cursor cur = getReadableDb().rawQuery("SELECT * FROM t_chat_settings"
				+ " WHERE owner_id=" + ownerId 
					+ " AND group_id=?" , new String[]{groupId});
		
		ChatSettings cs = null;
		cur.moveToFirst();
		if (cur.getCount() > 0) {
			cs = new ChatSettings(cur.getInt(0), 
							cur.getInt(1), 
							cur.getInt(2),
							cur.getString(3), 
							cur.getInt(4),
							cur.getInt(5));
		}
		cur.close();
		
		return cs;
	}
	
	/**
	 * 插入记录.
	 * @param cs 设置实体
	 * @return 成功: true, 失败: false
	 */
	public boolean insertSettings(ChatSettings cs) {
		SQLiteDatabase db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("owner_id", cs.getOwnerId());
		values.put("user_id", cs.getUserId());
		values.put("group_id", cs.getGroupId());
		values.put("type", cs.getType());
		values.put("notify_type", cs.getNotifyType());
		
		// On failure insert returns -1, so the entity's id becomes -1 and the result is false.
		long res = db.insert(tableName, null, values);
		cs.setId((int)res);
		
		return res > 0;
	}
	
	/**
	 * 更新设置.
	 * @param cs 设置实体
	 * @return 成功: true, 失败: false
	 */
	public boolean updateSettings(ChatSettings cs) {
		ContentValues values = new ContentValues();
		values.put("owner_id", cs.getOwnerId());
		values.put("user_id", cs.getUserId());
		values.put("group_id", cs.getGroupId());
		values.put("type", cs.getType());
		values.put("notify_type", cs.getNotifyType());

		// Returns true when at least one row with the entity's id was updated.
		return getWritableDb().update(tableName, values, "id=?", 
				new String[]{String.valueOf(cs.getId())}) > 0;
	}
	
}
