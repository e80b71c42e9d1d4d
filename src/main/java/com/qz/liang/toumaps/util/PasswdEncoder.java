package com.qz.liang.toumaps.util;

import java.security.MessageDigest;

/**
 * 密码加密
 * The password is sent as the lower-case hex MD5 of its UTF-8 bytes; the server stores and compares
 * this value as sent.
 */
public class PasswdEncoder {

	public static String encode(String passwd) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bs = md.digest(passwd.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bs.length; i++) {
				sb.append(String.format("%02x", bs[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
