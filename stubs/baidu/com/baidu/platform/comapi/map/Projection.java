/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Web Mercator pixels around the map's centre, which sits at the view's middle. */
public class Projection {
	private final GeoPoint center;
	private final int zoom;
	private final int width;
	private final int height;

	public Projection(GeoPoint center, int zoom, int width, int height) {
		this.center = center;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double worldSize = 256.0 * Math.pow(2, zoom);
		out.x = (int) Math.round((mercatorX(point) - mercatorX(center)) * worldSize) + width / 2;
		out.y = (int) Math.round((mercatorY(point) - mercatorY(center)) * worldSize) + height / 2;
		return out;
	}

	private static double mercatorX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double mercatorY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
