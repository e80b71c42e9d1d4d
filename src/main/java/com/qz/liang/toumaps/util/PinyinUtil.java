package com.qz.liang.toumaps.util;

import a.a.a.a.c;
import a.a.a.a.d;
import a.a.a.e;

import java.util.Locale;

public class PinyinUtil {
	
	/**
	 * Returns "#" for null, blank or failing input; otherwise the upper-cased first character,
	 * where a CJK ideograph in U+4E00..U+9FA5 becomes the first character of e.a's first result.
	 */
	public static String getFirstLetter(String str){
		if(str==null){
			return "#";
		}
		a.a.a.a.b_2 b=new a.a.a.a.b_2();
		b.a(a.a.a.a.a_2.b);
		b.a(c.b);
		b.a(d.c);
		String target=str.trim();
		if(target.length()<1){
			return "#";
		}
		target=target.substring(0,1).trim();
		char[] carr=target.toCharArray();
		StringBuffer sb=new StringBuffer("");
		
		try {
			if(carr.length>0){
				if(Character.toString(carr[0]).matches("[\u4E00-\u9FA5]+")){
					sb.append(e.a(carr[0], b)[0]);
				}else{
					sb.append(Character.toString(carr[0]));
				}
			}
		} catch (a.a.a.a.a.a_2 e1) {
			e1.printStackTrace();
			return "#";
		}
		if(sb.length()<1){
			return "#";
		}
		if(sb.length()>1){
			// Only one character is kept.
			sb.delete(1, sb.length());
		}
		return sb.toString().toUpperCase(Locale.CHINA);
	}
}
