/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.ECMessageBody, written
 * from this app's calls: the base of a message's content (only text bodies are used).
 */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
