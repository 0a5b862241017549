/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.mapapi.map;

public class Symbol {
	private Color lineColor;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	/**
	 * Width is dropped; the SDK draws with it.
	 */
	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
	}

	public Color getLineColor() {
		return lineColor;
	}
}
