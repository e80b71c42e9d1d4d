/*
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform), written from this app's
 * calls. share(ShareParams) hands the text (and, for a web page, the link) to the platform's own
 * app with ACTION_SEND and reports completion; when that app is not installed it reports an error
 * (WechatClientNotExistException for the two WeChat platforms). Every share ends in exactly one
 * listener call.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	/**
	 * The share parameters, written from this app's calls: text, image path, title, link and
	 * share type (SHARE_WEBPAGE = web page).
	 */
	public static class ShareParams {
		String text = null;
		String imagePath = null;
		String title = null;
		String url = null;
		int shareType = 0;

		public ShareParams() {
		}

		/** text */
		public void setText(String text) {
			this.text = text;
		}

		/** image path or address */
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		/** title */
		public void setTitle(String title) {
			this.title = title;
		}

		/** link */
		public void setUrl(String url) {
			this.url = url;
		}

		/** share type */
		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final Context context;
	private final String name;
	private PlatformActionListener listener = null;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** Sets the listener of this platform's shares. */
	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Shares the given parameters. */
	public void share(ShareParams params) {
		boolean wechat = "Wechat".equals(name) || "WechatMoments".equals(name);
		String clientPackage = wechat ? "com.tencent.mm" : "com.sina.weibo";
		if (!isInstalled(clientPackage)) {
			Throwable error = wechat ? new WechatClientNotExistException()
					: new Exception(name + " client is not installed");
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, error);
			}
			return;
		}
		String body = params.text != null ? params.text : params.title;
		if (params.shareType == SHARE_WEBPAGE && params.url != null) {
			body = body != null ? body + " " + params.url : params.url;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(clientPackage);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (params.title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, ex);
			}
			return;
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}
}
