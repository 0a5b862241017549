/*
 * Wraps Android's Toast: the context held from construction shows each text for the given
 * duration, such as SHOWTIME_SHORT.
 */
package cw.cex.data;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short notices to the user.
 */
public class NotifyManager {
	public static final int TYPE_INFO = 0;
	public static final int SHOWTIME_SHORT = Toast.LENGTH_SHORT;

	private final Context context;

	public NotifyManager(Context context) {
		this.context = context;
	}

	public void showNotifyMessage(int type, String text, int showTime) {
		Toast.makeText(context, text, showTime).show();
	}
}
