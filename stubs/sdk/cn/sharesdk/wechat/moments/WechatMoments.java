/*
 * Stand-in for the ShareSDK platform class of WeChat Moments (cn.sharesdk.wechat.moments.WechatMoments),
 * written from this app's calls: only the platform name, given to ShareSDK.getPlatform(String).
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
