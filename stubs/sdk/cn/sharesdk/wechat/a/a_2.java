/*
 * Stand-in for the ShareSDK platform class of WeChat Moments (obfuscated name cn.sharesdk.wechat.a.a_2),
 * written from this app's calls: only the platform name, given to cn.sharesdk.framework.h.a(String).
 */
package cn.sharesdk.wechat.a;

public class a_2 {
	public static final String d = "WechatMoments";
}
