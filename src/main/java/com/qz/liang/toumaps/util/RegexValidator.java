/*
 * Static regular-expression checks for phone-number and digits-only strings; both return false for
 * null.
 */
package com.qz.liang.toumaps.util;

import java.util.regex.Pattern;

public class RegexValidator {

	
	/**
	 * 验证手机 
	 * @return 验证结果
	 */
	public static boolean isMobileNumber(String mobile) {
		if (mobile == null)
			return false;
		// Matches exactly 11 characters: a leading 1, one character from the bracket class, then
		// nine digits.
		String regex = "^1[3|4|5|8|7][0-9]\\d{8}$";
		return Pattern.matches(regex, mobile);
	}

	/**
	 *返回给定字符串是否为数字
	 *
	 */
	public static boolean isNumeric(String number) {
		if (number == null)
			return false;
		// In Java, \d matches only 0-9 by default, so signs, decimal points and the empty string
		// fail.
		String regex = "^\\d{1,}$";
		return Pattern.matches(regex, number);
	}
}
