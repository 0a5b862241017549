/*
 * Lifecycle hooks an activity calls on resume and on pause, so that each screen's display time is
 * tracked.
 */
package cw.cex.integrate;

import android.app.Activity;

public interface IStatistics {
	void setOnResume(Activity activity);

	void setOnPause(Activity activity);
}
