/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps the graphics set on it, each under the id setData gave. */
public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size() - 1;
	}

	public void removeAll() {
		graphics.clear();
	}

	public List<Graphic> getAllGraphics() {
		return graphics;
	}
}
