/*
 * Caches contact names and head images per owner in t_user. findUser returns the first row for an
 * owner and user id, or null. insertUser writes the generated row id back into the entity, and
 * updateUser rewrites all four data columns of the row with that id.
 */
package com.qz.liang.toumaps.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qz.liang.toumaps.entity.chat.UserInfo;

/**
 * 用户数据访问层.
 */
public class UserDao extends BaseDao{
	private final String tableName = "t_user";
	
	public UserDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 查找用户.
	 * @param ownerId 主人id
	 * @param userId 用户id
	 * 
	 * @return 用户信息
	 */
	public UserInfo findUser(int ownerId, int userId) {
		Cursor cur = getReadableDb().rawQuery("SELECT * FROM t_user "
				+ " WHERE owner_id=" + ownerId + " AND user_id=" + userId, new String[]{});
		
		UserInfo ui = null;
		if (cur.moveToFirst()) {
			// Column indexes follow the t_user schema: id, owner_id, user_id, user_name, head_img.
			ui = new UserInfo(cur.getInt(0), 
							cur.getInt(1), 
							cur.getInt(2),
							cur.getString(3), 
							cur.getString(4)
							);
		}
		cur.close();
		
		return ui;
	}
	
	/**
	 * 保存用户信息.
	 * @param ui 用户信息
	 * @return 成功: true, 失败: false
	 */
	public boolean insertUser(UserInfo ui) {
		SQLiteDatabase db = getWritableDb();
		ContentValues values = new ContentValues();
		values.put("owner_id", ui.getOwnerId());
		values.put("user_id", ui.getUserId());
		values.put("user_name", ui.getUserName());
		values.put("head_img", ui.getUserImg());
		
		// A failed insert returns -1, which becomes the entity's id and makes the result false.
		long res = db.insert(tableName, null, values);
		ui.setId((int)res);
		
		return res > 0;
	}
	
	public boolean updateUser(UserInfo ui) {
		SQLiteDatabase db = getWritableDb();
		
		ContentValues values = new ContentValues();
		values.put("owner_id", ui.getOwnerId());
		values.put("user_id", ui.getUserId());
		values.put("user_name", ui.getUserName());
		values.put("head_img", ui.getUserImg());
		
		// False means no row had the entity's id.
		int ret = db.update(tableName, values, "id=?", new String[]{String.valueOf(ui.getId())});
		
		return ret > 0;
	}	
	
}
