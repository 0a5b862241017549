/*
 * Writes to Android's log when a screen is shown for one car and, on pause, how many milliseconds
 * have passed since the last resume. The time comes from elapsedRealtime, so wall-clock changes do
 * not skew it.
 */
package cw.cex.integrate;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * Logs each screen shown for one car and, on pause, how long it was shown.
 */
class Statistics implements IStatistics {
	private final String cexNumber;
	/**
	 * Zero until the first resume, so a pause before any resume logs the time since boot.
	 */
	private long resumedAt;

	Statistics(String cexNumber) {
		this.cexNumber = cexNumber;
	}

	@Override
	public void setOnResume(Activity activity) {
		resumedAt = SystemClock.elapsedRealtime();
		Log.i("statistics", cexNumber + " shows " + activity.getClass().getSimpleName());
	}

	@Override
	public void setOnPause(Activity activity) {
		Log.i("statistics", cexNumber + " left " + activity.getClass().getSimpleName() + " after "
				+ (SystemClock.elapsedRealtime() - resumedAt) + " ms");
	}
}
