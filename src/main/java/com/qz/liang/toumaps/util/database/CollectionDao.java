/*
 * Manages an account's favourite scenic spots in t_collection, as rows pairing an account with a
 * scenic id. addCollection deletes any existing pair before inserting, so adding the same spot
 * twice leaves a single row. The queries return CollectRecord objects built from the id, account
 * and scenic_id columns.
 */
package com.qz.liang.toumaps.util.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qz.liang.toumaps.entity.chat.CollectRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹数据.
 */
public class CollectionDao extends BaseDao{
	private final String tableName = "t_collection";
	
	public CollectionDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Returns the first record for the account and scenic id, or null when there is none.
	 */
	public CollectRecord findCollection(int account, int scenicId) {
		Cursor cur = getReadableDb().rawQuery("SELECT c.id,c.account,c.scenic_id"
				+ " FROM t_collection c WHERE c.account=? AND c.scenic_id=?",
				new String[]{String.valueOf(account), String.valueOf(scenicId)});
		cur.moveToFirst();
		CollectRecord tmp = null;
		if (cur.getCount() > 0) {
			tmp = new CollectRecord(cur.getInt(0), cur.getInt(1), cur.getInt(2));
		}
		cur.close();
		
		return tmp;
	}
	
	/**
	 * 列出收藏夹.
	 * @param account 用户id
	 * @return 收藏夹记录列表
	 */
	public List listCollections(int account) {
		List lst = new ArrayList();
		
		Cursor cur = getReadableDb().rawQuery("SELECT id,account,scenic_id"
					+ " FROM t_collection"
					+ "  WHERE account=" + account, new String[]{});
		
		cur.moveToFirst();
		for (int i = 0, len = cur.getCount(); i < len; i++) {
			cur.moveToPosition(i);
			lst.add(new CollectRecord(cur.getInt(0), cur.getInt(1), cur.getInt(2)));
		}
		cur.close();
		
		return lst;
	}
	
	/**
	 * 列出给定几个收藏夹.
	 * @param account 用户id
	 * @param lsScenicIds 景点id列表
	 * @return 收藏夹记录列表
	 */
	public List listCollectionsIn(int account, List lsScenicIds) {
		List lst = new ArrayList();
		
		// An empty id list returns an empty list without running a query.
		int len = lsScenicIds.size();
		if (len >= 1) {
			// Builds the IN list from each element's string form: ids 3, 7 and 12 give (3,7,12).
			StringBuffer sb = new StringBuffer("(");
			for (int i = 0; i < len; i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(lsScenicIds.get(i));
			}
			sb.append(")");
			Cursor cur = getReadableDb()
					.rawQuery("SELECT id,account,scenic_id"
							+ " FROM t_collection "
							+ " WHERE account=" + account + " AND scenic_id IN " + sb.toString(), 
						new String[]{});
			
			cur.moveToFirst();
			for (int i = 0, z = cur.getCount(); i < z; i++) {
				cur.moveToPosition(i);
				lst.add(new CollectRecord(cur.getInt(0), cur.getInt(1), cur.getInt(2)));
			}
			cur.close();
		}

		return lst;
	}
	
	/**
	 * 加入收藏夹.
	 * @param cr 收藏夹记录实体
	 * @return 总是返回true.
	 */
	public boolean addCollection(CollectRecord cr) {
		// Removing first keeps at most one row per account and spot when rows are added through
		// this method. The new row gets a fresh id.
		removeCollection(cr.getAccount(), cr.getScenicId());
		
		// execSQL reports failure by throwing, not by a return value, so reaching the return means
		// the insert ran.
		getWritableDb().execSQL("INSERT INTO t_collection (account, scenic_id) VALUES (?,?)",
				new Object[]{ cr.getAccount(), cr.getScenicId() });
		return true;
	}
	
	/**
	 * 从收藏夹移除.
	 * @param account 用户id
	 * @param scenicId 景点id
	 * @return 总是返回true.
	 */
	public boolean removeCollection(int account, int scenicId) {
		SQLiteDatabase db = getWritableDb();
		
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ").append(tableName)
			.append("  WHERE account=").append(account)
			.append(" AND scenic_id=").append(scenicId);
		db.execSQL(sql.toString());
		
		// Returns true whether or not any row matched.
		return true;
	}
}
