/*
 * Stand-in for a ShareSDK platform (obfuscated name cn.sharesdk.framework.c_2), written from this
 * app's calls. a(d) hands the text (and, for a web page, the link) to the platform's own app with
 * ACTION_SEND and reports completion; when that app is not installed it reports an error
 * (WechatClientNotExistException for the two WeChat platforms). Every share ends in exactly one
 * listener call.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class c_2 {
	private static final int ACTION_SHARE = 9;
	private static final int TYPE_WEB_PAGE = 4;

	/** Reported when WeChat is not installed; the app matches it by its simple name. */
	public static class WechatClientNotExistException extends Exception {
		public WechatClientNotExistException() {
			super("WeChat client is not installed");
		}
	}

	private final Context context;
	private final String name;
	private e listener = null;

	c_2(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** Sets the listener of this platform's shares. */
	public void a(e listener) {
		this.listener = listener;
	}

	/** Shares the given parameters. */
	public void a(d params) {
		boolean wechat = "Wechat".equals(name) || "WechatMoments".equals(name);
		String clientPackage = wechat ? "com.tencent.mm" : "com.sina.weibo";
		if (!isInstalled(clientPackage)) {
			Throwable error = wechat ? new WechatClientNotExistException()
					: new Exception(name + " client is not installed");
			if (listener != null) {
				listener.a(this, ACTION_SHARE, error);
			}
			return;
		}
		String body = params.text != null ? params.text : params.title;
		if (params.shareType == TYPE_WEB_PAGE && params.url != null) {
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
				listener.a(this, ACTION_SHARE, ex);
			}
			return;
		}
		if (listener != null) {
			listener.a(this, ACTION_SHARE, new HashMap());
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
