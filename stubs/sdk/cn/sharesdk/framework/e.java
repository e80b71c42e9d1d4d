/*
 * Stand-in for the ShareSDK platform action listener (obfuscated name cn.sharesdk.framework.e),
 * written from this app's calls: cancel, error and complete of one share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface e {
	void a(c_2 platform, int action);

	void a(c_2 platform, int action, Throwable error);

	void a(c_2 platform, int action, HashMap result);
}
