/*
 * Holds the app's static state: the application context, one ConnectionDirector, one NotifyManager
 * and a map of each car's last coordinate. init must run before any getter, since every getter
 * reads these fields. Preferences and statistics objects are built anew on each call.
 */
package cw.cex.integrate;

import android.content.Context;
import android.content.SharedPreferences;

import cw.cex.data.NotifyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's entry to its settings and services. CEXApplication calls init once at start.
 */
public class CEXContext {
	private static Context context;
	private static ConnectionDirector connectionDirector;
	private static NotifyManager notifyManager;
	private static final Map<String, CarCoordinate> carCoordinates = new HashMap<String, CarCoordinate>();

	public static void init(Context appContext) {
		// The application context is kept, not the caller's, so this static field never holds an
		// activity.
		context = appContext.getApplicationContext();
		connectionDirector = new ConnectionDirector();
		notifyManager = new NotifyManager(context);
		// A second init empties the saved coordinates, so getCarCoordinate answers null until the
		// server answers again.
		carCoordinates.clear();
	}

	/** The app's default settings, the file HelpActivity reads too. */
	static SharedPreferences getSettings() {
		// PreferenceManager.getDefaultSharedPreferences uses this same file name, so preference
		// screens and this code share server_ip, server_port and current_cex.
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	/** The CEX number of the signed-in car. */
	public static String getCurrentCexNumber() {
		// Empty when no car is signed in; ConnectionDirector then sends nothing.
		return getSettings().getString("current_cex", "");
	}

	public static IPreference getPreference(String cexNumber) {
		return new CarPreference(context, cexNumber);
	}

	public static IStatistics getIStatistics(String cexNumber) {
		return new Statistics(cexNumber);
	}

	public static ConnectionDirector getConnectionDirector() {
		return connectionDirector;
	}

	public static ICarCoordinate getCarCoordinate(final String cexNumber) {
		return new ICarCoordinate() {
			public CarCoordinate getCarCoordinate() {
				// The map is read at each call, so this sees coordinates saved after it was made.
				return carCoordinates.get(cexNumber);
			}
		};
	}

	static void setCarCoordinate(String cexNumber, CarCoordinate coordinate) {
		carCoordinates.put(cexNumber, coordinate);
	}

	public static NotifyManager getNotifyManager() {
		return notifyManager;
	}
}
