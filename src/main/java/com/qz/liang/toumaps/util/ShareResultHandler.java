/*
 * Receives share outcomes from ShareHelper on the helper's Looper and shows a toast for each
 * result code: 1 success, 2 cancel, 3 failure. It finishes the helper's activity in each of those
 * three cases and ignores any other code.
 */
package com.qz.liang.toumaps.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qz.liang.toumaps.widget.dialog.ToastUtil;

class ShareResultHandler extends Handler {
	 final ShareHelper helper;
	 
	 ShareResultHandler(ShareHelper helper){
	  this.helper = helper;
	 }
	 
	 @Override
	 public void handleMessage(Message msg) {
	  super.handleMessage(msg);
	  if (msg.arg1 == 1) {
	   ToastUtil.showToast(helper.activity, "分享成功", Toast.LENGTH_SHORT);
	   helper.activity.finish();
	  }
	  if(msg.arg1 == 2){
				ToastUtil.showToast(helper.activity, "分享取消", Toast.LENGTH_SHORT);
				helper.activity.finish();
	  }
	  if (msg.arg1 == 3) {
	   ToastUtil.showToast(helper.activity, "分享失败", Toast.LENGTH_SHORT);
	   // The error is matched by its simple class name; for these three names a second toast asks
	   // the user to install the client.
	   String expName = msg.obj.getClass().getSimpleName();
	   if ("WechatClientNotExistException".equals(expName)
	     || "WechatTimelineNotSupportedException".equals(expName)
	     || "WechatFavoriteNotSupportedException".equals(expName)) {
					ToastUtil.showToast(helper.activity, "请安装微信客户端",Toast.LENGTH_SHORT);
	   }
	   helper.activity.finish();
	  }
	 } // end handleMessage
	}
