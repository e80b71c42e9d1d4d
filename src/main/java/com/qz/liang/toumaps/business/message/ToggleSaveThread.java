package com.qz.liang.toumaps.business.message;

import android.util.Log;

import com.qz.liang.toumaps.entity.chat.ChatSettings;
import com.qz.liang.toumaps.util.im.ImHelper;

/**
 * 设置项保存线程
 */
class ToggleSaveThread extends Thread {
	final NotifyToggleListener listener;
	private boolean checked = false;
	public ToggleSaveThread(NotifyToggleListener listener, boolean checked){
		this.listener = listener;
		this.checked = checked;
	}
	
	@Override
	public void run(){
		super.run();
		//判别类型
		boolean whetherPrivate = ImHelper.isSessionId(listener.targetId);
		
		ChatSettings settings = null;
		if(!whetherPrivate) {
			settings = listener.settingsManager.findGroupSettings(listener.user.getId(), listener.targetId);
		} else {
			settings = listener.settingsManager.findSettings(listener.user.getId(), 
					ImHelper.parseSessionId(listener.targetId));
		}
		//无设置项时新增
		if(settings == null) {
			// A new group row uses -1 as the peer ID and type 2. A private row uses an empty group
			// ID and type 1. notifyType is 0 when checked is true and 1 otherwise.
			settings = new ChatSettings(0, listener.user.getId(), 
					whetherPrivate ? ImHelper.parseSessionId(listener.targetId) : -1, 
					whetherPrivate ? "" : listener.targetId, whetherPrivate ? 1 : 2, 
							checked ? 0 : 1);
			listener.settingsManager.insertSettings(settings);
		} else {
			// The stored notifyType is the inverse of checked: checked true saves 0.
			settings.setNotifyType(checked ? 0 : 1);
			Log.i("chatlog", "修改消息设置：" + listener.settingsManager.updateSettings(settings) + 
					"  " + settings.getNotifyType() + "  id:" + settings.getId());
		}
		//取消保存标志
		listener.saving = false;
	}
}
