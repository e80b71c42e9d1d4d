/*
 * Stand-in for the SatelliteMenu library's item (android.view.ext.SatelliteMenuItem), written from
 * this app's calls: an id reported on click and the image shown for it.
 */
package android.view.ext;

public class SatelliteMenuItem {
	private final int id;
	private final int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}

	public int getId() {
		return id;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}
}
