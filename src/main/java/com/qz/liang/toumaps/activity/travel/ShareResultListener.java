/*
 * HTTP callback for the share request: it reads the icon, title and URL from the response body
 * into the activity's fields, then passes them to the share helper method picked by sharePlatform.
 * A null result or an unreadable body takes the failure path instead. That path dismisses the
 * progress dialog, clears the uploaded paths and shows a failure toast.
 */
package com.qz.liang.toumaps.activity.travel;

import android.widget.Toast;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;

import org.json.JSONObject;

class ShareResultListener implements HttpCallback {
	final ShareScenicActivity activity;

	ShareResultListener(ShareScenicActivity act) {
		this.activity = act;
	}

	public void onResult(Object tag, String result) {
		if (result != null) {
			ApiResponse resp = ApiResponse.parse(result);
			JSONObject obj= resp.getBodyObject();
			// A null body object also lands in the catch below, because the NullPointerException
			// from getString is caught as Exception.
			try {
				activity.shareIcon = obj.getString("icon");
				activity.shareTitle = obj.getString("title");
				activity.shareUrl = obj.getString("url");
			} catch (Exception e) {
				e.printStackTrace();
				activity.progressDialog.dismiss();
				activity.uploadedPaths.clear();
				ToastUtil.showToast(activity, "分享失败，检查图片和内容!",
						Toast.LENGTH_SHORT);
				return;
			}
			// Codes 1, 2 and 3 each select one share target; any other value shares nothing.
			switch (activity.sharePlatform) {
			case 1:
				activity.shareHelper.shareToWechatMoments(activity.shareTitle, activity.shareUrl,
						activity.shareIcon);
				break;
			case 2:
				activity.shareHelper.shareToWechatSession(activity.shareTitle, activity.shareUrl,
						activity.shareIcon);
				break;
			case 3:
				activity.shareHelper.shareToSinaWeibo(activity.shareTitle, activity.shareUrl,
						activity.shareIcon);
				break;
			default:
				break;
			}
		} else {
			activity.progressDialog.dismiss();
			activity.uploadedPaths.clear();
			ToastUtil.showToast(activity, "分享失败，检查图片和内容!",
					Toast.LENGTH_SHORT);
		}
	}

}
