/*
 * Stand-in for pinyin4j's HanyuPinyinCaseType under its obfuscated name a.a.a.a.a_2, written from
 * this app's calls: b = LOWERCASE of the real pinyin4j 2.5.1.
 */
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

public final class a_2 {
	public static final a_2 b = new a_2(HanyuPinyinCaseType.LOWERCASE);

	final HanyuPinyinCaseType value;

	private a_2(HanyuPinyinCaseType value) {
		this.value = value;
	}
}
