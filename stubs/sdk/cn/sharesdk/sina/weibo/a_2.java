/*
 * Stand-in for the ShareSDK platform class of Sina Weibo (obfuscated name cn.sharesdk.sina.weibo.a_2),
 * written from this app's calls: only the platform name, given to cn.sharesdk.framework.h.a(String).
 */
package cn.sharesdk.sina.weibo;

public class a_2 {
	public static final String d = "SinaWeibo";
}
