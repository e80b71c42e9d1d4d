/*
 * Stand-in for pinyin4j's HanyuPinyinToneType under its obfuscated name a.a.a.a.c, written from
 * this app's calls: b = WITHOUT_TONE of the real pinyin4j 2.5.1.
 */
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public final class c {
	public static final c b = new c(HanyuPinyinToneType.WITHOUT_TONE);

	final HanyuPinyinToneType value;

	private c(HanyuPinyinToneType value) {
		this.value = value;
	}
}
