/*
 * Stand-in for pinyin4j's HanyuPinyinOutputFormat under its obfuscated name a.a.a.a.b_2, written
 * from this app's calls: holds a real pinyin4j 2.5.1 format and sets its case, tone and v-char.
 */
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public final class b_2 {
	final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public b_2() {
	}

	public void a(a_2 caseType) {
		format.setCaseType(caseType.value);
	}

	public void a(c toneType) {
		format.setToneType(toneType.value);
	}

	public void a(d vCharType) {
		format.setVCharType(vCharType.value);
	}

	public HanyuPinyinOutputFormat getFormat() {
		return format;
	}
}
