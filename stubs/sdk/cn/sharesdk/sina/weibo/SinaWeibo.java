/*
 * Stand-in for the ShareSDK platform class of Sina Weibo (cn.sharesdk.sina.weibo.SinaWeibo),
 * written from this app's calls: only the platform name, given to ShareSDK.getPlatform(String).
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
