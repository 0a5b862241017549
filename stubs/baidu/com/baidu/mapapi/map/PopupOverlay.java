/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Keeps the popup's bitmap and point while it is shown. */
public class PopupOverlay extends Overlay {
	private Bitmap bitmap;
	private GeoPoint position;

	/**
	 * Drops the listener; the SDK calls it when a popup is tapped.
	 */
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap popBitmap, GeoPoint position, int yOffset) {
		this.bitmap = popBitmap;
		this.position = position;
	}

	public void hidePop() {
		bitmap = null;
		position = null;
	}

	/** The shown popup's point; null while hidden. */
	public GeoPoint getPosition() {
		return position;
	}
}
