/*
 * Stand-in for the ShareSDK platform class of WeChat chats (cn.sharesdk.wechat.friends.Wechat),
 * written from this app's calls: only the platform name, given to ShareSDK.getPlatform(String).
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
