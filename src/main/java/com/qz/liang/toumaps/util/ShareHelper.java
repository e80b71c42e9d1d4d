package com.qz.liang.toumaps.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.c_2;
import cn.sharesdk.framework.d;
import cn.sharesdk.framework.e;
import cn.sharesdk.framework.h;

import java.util.HashMap;

/**
 * 集成分享控件类
 */
public class ShareHelper implements e {

	Activity activity;
	/**
	 * Shared by shareToSinaWeibo and shareToWechatMoments, so fields set by one call remain for
	 * the next; shareToWechatSession builds its own.
	 */
	d shareContent = new d();
	private Handler handler = new ShareResultHandler(this);

	public ShareHelper(Activity activity) {
		this.activity = activity;
		h.a(activity);
		shareContent = new d();
	}

	/** 释放资源 */
	public void release() {
		// Counterpart of the h.a call in the constructor; call once the activity is done sharing.
		h.b(activity);
	}

	@Override
	public void a(c_2 platform, int action) {
		Message message = handler.obtainMessage();
		// ShareResultHandler shows code 2 as cancelled; 1 means success and 3 failure.
		message.arg1 = 2;
		handler.sendMessage(message);
	}

	@Override
	public void a(c_2 platform, int action, Throwable error) {
		Message message = handler.obtainMessage();
		message.arg1 = 3;
		// The handler reads the error's class name from obj, so it must be set for code 3.
		message.obj = error;
		handler.sendMessage(message);
	}

	@Override
	public void a(c_2 platform, int action, HashMap result) {
		Message message = handler.obtainMessage();
		message.arg1 = 1;//成功
		handler.sendMessage(message);
	}

	/**
	 * 分享新浪微博
	 * 
	 * @param title
	 *            标题
	 * @param siteURL
	 *            链接
	 * @param imgPath
	 *            图片
	 */
	public void shareToSinaWeibo(String title, String siteURL, String imgPath) {
		// Title and link are joined with no separator into one text.
		shareContent.a(title + siteURL);
		shareContent.c(imgPath);
		c_2 platform = h.a(
				cn.sharesdk.sina.weibo.a_2.d);
		platform.a(this);
		// 执行图文分享
		platform.a(shareContent);
	}

	/**
	 * 分享微信好友
	 * 
	 * @param title
	 *            标题
	 * @param siteURL
	 *            链接
	 * @param imgPath
	 *            图片
	 */
	public void shareToWechatSession(String title, String siteURL,
			String imgPath) {
		d shareContent = new d();
		shareContent.e(siteURL);// url
		shareContent.d(title);// title
		shareContent.c(imgPath);
		shareContent.a(4);// type
		c_2 platform = h.a(
				cn.sharesdk.wechat.b.a_2.d);
		platform.a(this);
		platform.a(shareContent);
	}

	/**
	 * 分享微信朋友圈
	 * 
	 * @param title
	 *            标题
	 * @param siteURL
	 *            链接
	 * @param imgPath
	 *            图片
	 */
	public void shareToWechatMoments(String title, String siteURL,
			String imgPath) {
		shareContent.a(title);
		shareContent.d("兔游");
		shareContent.e(siteURL);
		shareContent.c(imgPath);
		shareContent.a(4);// type
		c_2 platform = h.a(
				cn.sharesdk.wechat.a.a_2.d);
		platform.a(this);
		platform.a(shareContent);
	}
}
