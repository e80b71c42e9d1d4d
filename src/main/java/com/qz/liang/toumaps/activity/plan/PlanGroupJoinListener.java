/*
 * Receives the result of an SDK group-join request and only logs it as joined or failed; it
 * changes no state.
 */
package com.qz.liang.toumaps.activity.plan;

import android.util.Log;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

class PlanGroupJoinListener implements ECGroupManager.OnJoinGroupListener {
	final EditPlanActivity activity;
	PlanGroupJoinListener( EditPlanActivity activity ){
		this.activity = activity;
	}
	@Override
	public void onJoinGroupComplete(ECError error, String groupId) {
		// Only errorCode 200 counts as joined, and any other code logs the group id together with
		// the error.
		if( error.errorCode==200 )
			Log.i("jin", "已加入讨论组:"+groupId);
		else
			Log.i("jin", "加入讨论组失败:"+groupId+"  err:"+error);
	}
	
	@Override
	public void onComplete(ECError error) {}
}
