/*
 * Derives an index letter from a string's first character, turning a Chinese ideograph into the
 * initial of its pinyin through pinyin4j.
 */
package com.qz.liang.toumaps.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

public class PinyinUtil {
	
	/**
	 * Returns "#" for null, blank or failing input; otherwise the upper-cased first character,
	 * where a CJK ideograph in U+4E00..U+9FA5 becomes the first character of
	 * PinyinHelper.toHanyuPinyinStringArray's first result.
	 */
	public static String getFirstLetter(String str){
		if(str==null){
			return "#";
		}
		// The format asks for lowercase pinyin without tone marks and with ü as a Unicode
		// character; the case setting does not matter because the result is upper-cased at the
		// end.
		HanyuPinyinOutputFormat format=new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		String target=str.trim();
		if(target.length()<1){
			return "#";
		}
		// Only the first character of the trimmed string is examined.
		target=target.substring(0,1).trim();
		char[] carr=target.toCharArray();
		StringBuffer sb=new StringBuffer("");
		
		try {
			if(carr.length>0){
				if(Character.toString(carr[0]).matches("[\u4E00-\u9FA5]+")){
					// A character with several readings yields several strings, and only the first
					// is used; for example, 张 gives "zhang", which is cut to "z" and returned as
					// "Z".
					sb.append(PinyinHelper.toHanyuPinyinStringArray(carr[0], format)[0]);
				}else{
					// Any other character passes through unchanged, so "apple" yields "A" and
					// "3rd" yields "3".
					sb.append(Character.toString(carr[0]));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
			return "#";
		}
		if(sb.length()<1){
			return "#";
		}
		if(sb.length()>1){
			// Cuts a pinyin syllable down to its first letter.
			sb.delete(1, sb.length());
		}
		return sb.toString().toUpperCase(Locale.CHINA);
	}
}
