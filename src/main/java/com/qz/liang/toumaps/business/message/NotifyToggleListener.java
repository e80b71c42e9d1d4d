/*
 * Binds a notification toggle to stored chat settings. The constructor starts a query thread, and
 * its result reaches the button through ToggleStateHandler; each later change starts a save
 * thread.
 */
package com.qz.liang.toumaps.business.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.database.ChatSettingsDao;

/**
 * 消息通知开关事件监听器
 */
@SuppressLint("HandlerLeak")
public class NotifyToggleListener implements OnCheckedChangeListener {
	String targetId = null;
	ToggleButton toggleButton = null;
	ChatSettingsDao settingsManager = null;
	Handler handler = null;
	UserInfo user = null;
	/**
	 * Set in onCheckedChanged and cleared by ToggleSaveThread, so any change made while a save is
	 * running is dropped.
	 */
	boolean saving = false;
	
	/**
	 * 构造方法
	 * @param targetId 聊天ID
	 * @param toggleButton 按钮对象
	 */
	public NotifyToggleListener(Context context, String targetId, ToggleButton toggleButton){
		//初始化属性
		this.targetId = targetId;
		this.toggleButton = toggleButton;
		//初始化组件
		settingsManager = new ChatSettingsDao(context);
		//为按钮设置监听器
		toggleButton.setOnCheckedChangeListener(this);
		//获取用户后进行数据库查询
		user = new AppPreferences(context).getAccount();
		handler = new ToggleStateHandler(this);
		//查询状态
		new ToggleStateQueryThread(this).start();	
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		//正在保存时忽略
		if(saving) {
			return;
		}
		//往数据库保存当前设置
		saving = true;
		// The negated state is passed on. A checked button becomes checked=false in the save
		// thread, which stores notifyType 1, and the query thread reads 1 as enabled.
		new ToggleSaveThread(this, !isChecked).start();
	}
}
