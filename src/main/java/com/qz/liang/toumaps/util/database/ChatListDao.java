/*
 * Keeps each user's recent chat sessions in t_chat_list, with rows for private contacts (type 1)
 * and for groups. The lookups return the first matching row or null. listChats returns all of an
 * owner's sessions, most recently updated first, and hasUnread checks whether any session still
 * counts unread messages. updateChat finds its row by id, so the session must come from insertChat
 * or a find method.
 */
package com.qz.liang.toumaps.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qz.liang.toumaps.entity.chat.ChatSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人列表Dao.<br>
 */
public class ChatListDao extends BaseDao{
	private final  String tableName = " t_chat_list";
	
	public ChatListDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 查找会话.
	 * @param ownerId 用户主键标识
	 * @param userId 联系人id
	 * @return 联系人实体
	 */
	public ChatSession findChat(int ownerId, int userId) {
		StringBuffer sql = new StringBuffer();
		
		// Only private sessions (type 1) match here. If several rows match, the first one the
		// query yields is returned.
		sql.append("SELECT * FROM ")
			.append(tableName)
			.append(" WHERE owner_id=")
			.append(ownerId)
			.append(" AND user_id=")
			.append(userId)
			.append(" AND type=")
			.append(1); // 单聊会话
		Cursor cur = getReadableDb().rawQuery(sql.toString(), null);
		ChatSession tmp = null;
		if (cur.moveToFirst()) {
			// Column indexes follow the t_chat_list schema: id, owner_id, user_id, name, group_id,
			// type, update_time, not_read_count. moveToFirst is false on an empty result, which
			// leaves null.
			tmp = new ChatSession(cur.getInt(0), 
							cur.getInt(1), 
							cur.getInt(2),
							cur.getString(3), 
							cur.getString(4),
							cur.getInt(5),
							cur.getLong(6),
							cur.getInt(7));
		}
		cur.close();
		
		return tmp;
	}
	
	/**
	 * 查找群聊会话.
	 * @param ownerId 用户主键标识
	 * @param groupId 群id
	 * @return 联系人实体
	 */
	public ChatSession findGroupChat(int ownerId, String groupId) {
		StringBuffer sql = new StringBuffer();
		
		// Unlike findChat, no type filter is applied: the session is found by owner and group_id
		// alone, with groupId bound as text.
		sql.append("SELECT * FROM ")
			.append(tableName)
			.append(" WHERE owner_id=")
			.append(ownerId)
			.append(" AND group_id=")
			.append("?");
		Cursor cur = getReadableDb().rawQuery(sql.toString(), new String[] {groupId});
		ChatSession tmp = null;
		if (cur.moveToFirst()) {
			tmp = new ChatSession(cur.getInt(0), 
							cur.getInt(1), 
							cur.getInt(2),
							cur.getString(3), 
							cur.getString(4),
							cur.getInt(5),
							cur.getLong(6),
							cur.getInt(7));
		}
		cur.close();
		
		return tmp;
	}
	
	/**
	 * 查找会话.
	 * @param ownerId 用户主键标识
	 * @return 联系人实体列表
	 */
	public List listChats(int ownerId) {
		List lst = new ArrayList();
		Cursor cur = getReadableDb().rawQuery("SELECT * FROM  t_chat_list"
				+ "  WHERE owner_id=" + ownerId + " ORDER BY update_time DESC", new String[]{});
		
		// Rows arrive most recently updated first, and an empty result yields an empty list.
		cur.moveToFirst();
		for (int i = 0, len = cur.getCount(); i < len; i++) {
			cur.moveToPosition(i);
			ChatSession cl = new ChatSession(cur.getInt(0), 
												cur.getInt(1), 
												cur.getInt(2),
												cur.getString(3), 
												cur.getString(4),
												cur.getInt(5),
												cur.getLong(6),
												cur.getInt(7));
			lst.add(cl);
		}
		cur.close();
		
		return lst;
	}
	
	/**
	 * 插入一条聊天记录.
	 * @param cl 聊天记录实体.
	 * @return 成功: true,失败: false
	 */
	public boolean insertChat(ChatSession cl) {
		SQLiteDatabase db = getWritableDb();
		ContentValues values = new ContentValues();
		
		values.put("owner_id", cl.getOwnerId());
		values.put("user_id", cl.getUserId());
		values.put("name", cl.getName());
		values.put("group_id", cl.getGroupId());
		values.put("type", cl.getType());
		values.put("update_time", cl.getUpdateTime());
		values.put("not_read_count", cl.getNotReadCount());
		
		// A failed insert returns -1, which is stored as the session id and makes the result
		// false.
		long res = db.insert(tableName, null, values);
		cl.setId((int)res);
		
		return res > 0;
	}
	
	/**
	 * 判断是否有未阅读的消息.
	 * @param id 用户id
	 * @return 有:True,否则:False
	 */
	public boolean hasUnread(int id) {
		StringBuffer sql = new StringBuffer();
		// LIMIT 1 stops at the first session with a positive not_read_count, so the cursor holds
		// zero or one row.
		sql.append("SELECT * FROM ").append(tableName)
			.append(" WHERE owner_id=? AND not_read_count>0")
			.append(" LIMIT 1");
		
		Cursor cur = getReadableDb().rawQuery(sql.toString(), new String[] {
			String.valueOf(id)});
		boolean res = cur.getCount() > 0;
		cur.close();
		return res;
	}
	
	/**
	 * 移除一条记录.
	 * @param ownerId 用户id
	 * @param contactId 联系人id
	 * @return 成功: true, 失败: false
	 */
	public boolean deleteChat(int ownerId ,int contactId) {
		// Matches on user_id only, so every session of the owner with that user_id is removed,
		// whatever its type.
		String where = "owner_id=? AND user_id=?";
		String[] args = new String[] {String.valueOf(ownerId), String.valueOf(contactId)};
		
		SQLiteDatabase db = getWritableDb();
		int ret = db.delete(tableName, where, args);
		
		return ret > 0;
	}
	
	/**
	 * 移除一条群聊记录.
	 * @param ownerId 用户id
	 * @param groupId 群id.
	 * @return 成功: true, 失败: false
	 */
	public boolean deleteGroupChat(int ownerId ,String groupId) {
		String where = "owner_id=? AND group_id=?";
		String[] args = new String[] {String.valueOf(ownerId), groupId};
		
		SQLiteDatabase db = getWritableDb();
		int ret = db.delete(tableName, where, args);
		
		return ret > 0;
	}
	
	/**
	 * 更新聊天记录.
	 * @param cl 聊天实体
	 * @return 成功: true, 失败: false
	 */
	public boolean updateChat(ChatSession cl) {
		SQLiteDatabase db = getWritableDb();
		
		ContentValues values = new ContentValues();
		values.put("owner_id", cl.getOwnerId());
		values.put("user_id", cl.getUserId());
		values.put("name", cl.getName());
		values.put("group_id", cl.getGroupId());
		values.put("type", cl.getType());
		values.put("update_time", cl.getUpdateTime());
		values.put("not_read_count", cl.getNotReadCount());
		
		// All seven columns are rewritten from the entity. The row is chosen by cl.getId(), so
		// false means no row had that id.
		int ret = db.update(tableName, values, "id=?", new String[]{String.valueOf(cl.getId())});
		
		return ret > 0;
	}
}
