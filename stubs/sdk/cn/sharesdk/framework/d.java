/*
 * Stand-in for the ShareSDK share parameters (obfuscated name cn.sharesdk.framework.d), written
 * from this app's calls: text, image path, title, link and share type (4 = web page).
 */
package cn.sharesdk.framework;

public class d {
	String text = null;
	String imagePath = null;
	String title = null;
	String url = null;
	int shareType = 0;

	public d() {
	}

	/** text */
	public void a(String text) {
		this.text = text;
	}

	/** image path or address */
	public void c(String imagePath) {
		this.imagePath = imagePath;
	}

	/** title */
	public void d(String title) {
		this.title = title;
	}

	/** link */
	public void e(String url) {
		this.url = url;
	}

	/** share type */
	public void a(int shareType) {
		this.shareType = shareType;
	}
}
