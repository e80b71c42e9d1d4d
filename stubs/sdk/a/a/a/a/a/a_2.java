/*
 * Stand-in for pinyin4j's BadHanyuPinyinOutputFormatCombination under its obfuscated name
 * a.a.a.a.a.a_2, written from this app's calls: the checked exception of a.a.a.e.a, carrying the
 * exception of the real pinyin4j 2.5.1.
 */
package a.a.a.a.a;

public class a_2 extends Exception {

	public a_2(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
