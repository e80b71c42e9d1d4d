/*
 * Stand-in for pinyin4j's HanyuPinyinVCharType under its obfuscated name a.a.a.a.d, written from
 * this app's calls: c = WITH_U_UNICODE of the real pinyin4j 2.5.1.
 */
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public final class d {
	public static final d c = new d(HanyuPinyinVCharType.WITH_U_UNICODE);

	final HanyuPinyinVCharType value;

	private d(HanyuPinyinVCharType value) {
		this.value = value;
	}
}
