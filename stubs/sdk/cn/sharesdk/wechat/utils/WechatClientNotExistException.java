/*
 * Stand-in for the ShareSDK error cn.sharesdk.wechat.utils.WechatClientNotExistException, which
 * Platform reports when WeChat is not installed; the app matches it by its simple name.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
	public WechatClientNotExistException() {
		super("WeChat client is not installed");
	}
}
