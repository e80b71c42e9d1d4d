/*
 * Stand-in for the ShareSDK platform action listener cn.sharesdk.framework.PlatformActionListener,
 * written from this app's calls: cancel, error and complete of one share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onCancel(Platform platform, int action);

	void onError(Platform platform, int action, Throwable error);

	void onComplete(Platform platform, int action, HashMap<String, Object> result);
}
