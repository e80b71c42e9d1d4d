package com.qz.liang.toumaps.util.database;

/**
 * task回调接口.<br>
 */
public interface DbTaskCallback {
	/**数据库操作任务,在工作线程中执行.*/
	void onExecute(BaseDao dao, Object param);
	/**
	 * 任务完成.
	 */
	void onComplete(BaseDao dao, Object param);
}
