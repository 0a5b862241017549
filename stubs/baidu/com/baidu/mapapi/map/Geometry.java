/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint[] points;

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
	}

	public GeoPoint[] getPoints() {
		return points;
	}
}
