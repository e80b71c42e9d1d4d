/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.ECError, written from this
 * app's calls: the result code every listener reads, 200 meaning success.
 */
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "ECError[errorCode=" + errorCode + "]";
	}
}
