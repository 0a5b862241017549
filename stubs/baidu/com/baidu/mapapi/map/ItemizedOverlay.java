/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/** Keeps its items; taps are not hit-tested: the map's host calls onTap. */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public int size() {
		return items.size();
	}

	public T getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public ArrayList<T> getAllItem() {
		return items;
	}

	/**
	 * Only reports whether the item is held; the SDK redraws an item whose fields changed.
	 */
	public boolean updateItem(T item) {
		return items.contains(item);
	}

	/** Puts the marker's centre on the item's point. */
	protected void boundCenter(T item) {
		Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
