/*
 * Stand-in for pinyin4j's PinyinHelper under its obfuscated name a.a.a.e, written from this app's
 * calls: hands on to PinyinHelper.toHanyuPinyinStringArray of the real pinyin4j 2.5.1.
 */
package a.a.a;

import a.a.a.a.a.a_2;
import a.a.a.a.b_2;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class e {

	public static String[] a(char ch, b_2 format) throws a_2 {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(ch, format.getFormat());
		} catch (BadHanyuPinyinOutputFormatCombination ex) {
			throw new a_2(ex);
		}
	}
}
