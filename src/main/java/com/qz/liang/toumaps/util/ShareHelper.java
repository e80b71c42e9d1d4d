/*
 * Shares a title, link and image to Sina Weibo, WeChat sessions or WeChat Moments through
 * ShareSDK, and registers itself as the platform listener for each share. The SDK's complete,
 * cancel and error callbacks become Messages with arg1 codes 1, 2 and 3. These are posted to a
 * ShareResultHandler, which shows a toast for the outcome and finishes the activity. The
 * constructor initializes the SDK for the activity, and release stops it.
 */
package com.qz.liang.toumaps.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 集成分享控件类
 */
public class ShareHelper implements PlatformActionListener {

	/**
	 * Package-private so ShareResultHandler can show toasts on this activity and finish it.
	 */
	Activity activity;
	/**
	 * The Weibo and Moments methods share this instance, so fields set by one call stay set for
	 * the next; the WeChat session method builds its own local instance.
	 */
	Platform.ShareParams shareContent = new Platform.ShareParams();
	/**
	 * The Handler binds to the Looper of the thread that constructs this helper, so results are
	 * handled on that thread whatever thread the SDK calls back on.
	 */
	private Handler handler = new ShareResultHandler(this);

	public ShareHelper(Activity activity) {
		this.activity = activity;
		ShareSDK.initSDK(activity);
		shareContent = new Platform.ShareParams();
	}

	/** 释放资源 */
	public void release() {
		// Counterpart of the ShareSDK.initSDK call in the constructor; call once the activity is done
		// sharing.
		ShareSDK.stopSDK(activity);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message message = handler.obtainMessage();
		// In ShareResultHandler, 2 means cancelled.
		message.arg1 = 2;
		handler.sendMessage(message);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		Message message = handler.obtainMessage();
		message.arg1 = 3;
		// The Throwable goes along so the handler can check its class name.
		message.obj = error;
		handler.sendMessage(message);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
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
		// Weibo gets plain text: the title and URL joined with no separator, plus the image.
		shareContent.setText(title + siteURL);
		shareContent.setImagePath(imgPath);
		Platform platform = ShareSDK.getPlatform(
				SinaWeibo.NAME);
		platform.setPlatformActionListener(this);
		// 执行图文分享
		platform.share(shareContent);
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
		Platform.ShareParams shareContent = new Platform.ShareParams();
		shareContent.setUrl(siteURL);// url
		shareContent.setTitle(title);// title
		shareContent.setImagePath(imgPath);
		// The web-page share type sends the URL, title and image as one link item.
		shareContent.setShareType(Platform.SHARE_WEBPAGE);// type
		Platform platform = ShareSDK.getPlatform(
				Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.share(shareContent);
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
		shareContent.setText(title);
		// The title is the fixed app label, and the caller's title goes into the text field
		// instead.
		shareContent.setTitle("兔游");
		shareContent.setUrl(siteURL);
		shareContent.setImagePath(imgPath);
		shareContent.setShareType(Platform.SHARE_WEBPAGE);// type
		Platform platform = ShareSDK.getPlatform(
				WechatMoments.NAME);
		platform.setPlatformActionListener(this);
		platform.share(shareContent);
	}
}
