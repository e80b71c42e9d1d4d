/*
 * Reads and writes chat messages in t_chat_history. The two loaders page backwards through a
 * conversation: each returns up to count messages strictly older than time, newest first. Passing
 * the oldest create_time of one page therefore fetches the next older page. insertChatMessage
 * stores a message and writes the new row id back into it.
 */
package com.qz.liang.toumaps.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qz.liang.toumaps.entity.chat.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天历史记录.
 */
public class ChatHistoryDao extends BaseDao{
	private final String tableName = "t_chat_history";
	
	public ChatHistoryDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 读取单聊联系人历史消息.
	 * @param ownerId 用户标识字段
	 * @param userId 联系人标识
	 * @param time 时间标识，只读取该时间之前(不含time参数)的历史消息
	 * @param count 历史消息数量
	 * @return 消息列表
	 */
	public List loadPrivateHistory(int ownerId, int userId, long time, int count) {
		// A count of zero or below is raised to 1, so every query asks for at least one row.
		if (count < 1) {
			count = 1;
		}
		
		final List lst = new ArrayList();
		
		StringBuffer sql = new StringBuffer();
		// Matches messages stored for ownerId in either direction between the two users. With
		// ownerId 5 and userId 9, both 5→9 and 9→5 rows qualify, and target_type 1 keeps group
		// messages out.
		sql.append("SELECT * FROM ")
			.append(tableName)
			.append(" WHERE owner_id=")
			.append(ownerId)
			.append("  AND ((send_from=")
			.append(ownerId)
			.append(" AND recv_id=")
			.append(userId)
			.append(") OR (send_from=")
			.append(userId)
			.append(" AND recv_id=")
			.append(ownerId)
			.append(")) AND target_type=")
			.append(1) // 单聊
			.append(" AND create_time<")
			.append(time)
			.append(" ORDER BY create_time DESC LIMIT ")
			.append(count);
		
		Cursor cur = getReadableDb().rawQuery(sql.toString(), new String[]{});
		cur.moveToFirst();
		for (int i = 0, len = cur.getCount(); i < len; i++) {
			cur.moveToPosition(i);
			// Column indexes follow the schema order from DbHelper: id, owner_id, target_type,
			// recv_type, msg_type, group_id, send_from, recv_id, content, create_time.
			ChatMessage msg = new ChatMessage(cur.getInt(0), 
					cur.getInt(1),
					cur.getInt(2),
					cur.getInt(3),
					cur.getInt(4),
					cur.getString(5),
					cur.getInt(6),
					cur.getInt(7),
					cur.getString(8),
					cur.getLong(9));
			lst.add(msg);
		}
		cur.close();
		
		return lst;
	}
	
	/**
	 * 读取群聊历史消息.
	 * @param ownerId 用户标识字段
	 * @param groupId 群标识
	 * @param time 时间标识，只读取该时间之前(不含time参数)的历史消息
	 * @param count 历史消息数量
	 * @return 消息列表
	 */
	public List loadGroupHistory(int ownerId, String groupId, long time, int count) {
		if (count < 1) {
			count = 1;
		}
		
		final List lst = new ArrayList();
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ")
			.append(tableName)
			.append(" WHERE owner_id=")
			.append(ownerId)	
			.append(" AND target_type=")
			.append(2) // 群聊
			.append(" AND group_id=?")
			.append(" AND create_time<")
			.append(time)
			.append(" ORDER BY create_time DESC LIMIT ")
			.append(count);
		
		// groupId is bound as a parameter, so it is compared as text against group_id.
		Cursor cur = getReadableDb().rawQuery(sql.toString(), new String[]{groupId});
		cur.moveToFirst();
		for (int i = 0, len = cur.getCount(); i < len; i++) {
			cur.moveToPosition(i);
			ChatMessage msg = new ChatMessage(cur.getInt(0), 
					cur.getInt(1),
					cur.getInt(2),
					cur.getInt(3),
					cur.getInt(4),
					cur.getString(5),
					cur.getInt(6),
					cur.getInt(7),
					cur.getString(8),
					cur.getLong(9));
			lst.add(msg);
		}
		cur.close();
		
		return lst;
	}
	
	/**
	 * 插入历史消息.
	 * @param cm 消息实体
	 * @return 成功: true,失败: false
	 */
	public boolean insertChatMessage(ChatMessage cm) {
		SQLiteDatabase db = getWritableDb();
		ContentValues values = new ContentValues();
		
		values.put("owner_id", cm.getOwnerId());
		values.put("target_type", cm.getTargetType());
		values.put("recv_type", cm.getRecvType());
		values.put("msg_type", cm.getMsgType());
		values.put("group_id", cm.getGroupId());
		values.put("send_from", cm.getSendFrom());
		values.put("recv_id", cm.getRecvId());
		values.put("content", cm.getContent());
		values.put("create_time", cm.getCreateTime());
		
		// insert returns -1 when the row cannot be stored, so the message then gets id -1 and the
		// method returns false.
		long res = db.insert(tableName, null, values);
		cm.setId((int)res);
		
		return res > 0;
	}
}
