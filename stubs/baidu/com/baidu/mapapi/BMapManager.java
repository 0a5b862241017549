/* Stand-in for the Baidu map SDK (a map renderer and map server, not rebuilt here): it keeps
 * the state the app sets and draws and fetches nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The error code the SDK gives a key its key server refused. */
	public static final int PERMISSION_REFUSED = 300;

	public BMapManager(Context context) {
	}

	/** There is no key server: every key is reported as refused, and the map goes on. */
	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_REFUSED);
		}
		return true;
	}

	/** Nothing is held here to release. */
	public void destroy() {
	}
}
