/*
 * Starts a local CEX server over a temporary folder holding the test's accounts.csv and
 * reports.csv, and writes the app's default preferences so the code under test connects to it as
 * car CEX_NUMBER. Tests build it first, open activities or requests next, use waitFor to let
 * answers from worker threads reach the main looper, and call stop afterwards.
 */
package cw.cex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cexserver.CexServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * The CEX server stand-in on 127.0.0.1 with a test's data files, and the settings that point
 * the app at it for car CEX_NUMBER.
 */
public class CexTestServer {
	/**
	 * Rows in the data files whose first column equals this number belong to the car under test.
	 */
	public static final String CEX_NUMBER = "860001";
	public final Path dataDir;
	private final HttpServer server;

	public CexTestServer(Path dataDir, String accounts, String reports) throws IOException {
		this.dataDir = dataDir;
		Files.writeString(dataDir.resolve("accounts.csv"), accounts);
		Files.writeString(dataDir.resolve("reports.csv"), reports);
		// Port 0 lets the system pick a free port, which is read back from the server address for
		// the settings.
		server = CexServer.start(0, dataDir);
		// commit writes synchronously, so the settings are in place before any activity or request
		// reads them.
		settings().edit().putString("current_cex", CEX_NUMBER).putString("server_ip", "127.0.0.1")
				.putString("server_port", String.valueOf(server.getAddress().getPort())).commit();
	}

	public static android.content.SharedPreferences settings() {
		Context context = RuntimeEnvironment.getApplication();
		// Package name plus "_preferences" is the file behind the default shared preferences, so
		// tests and app code share these values.
		return context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds (answers come from worker threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms sleep, about ten seconds of waiting plus the time spent
		// idling.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling runs the tasks worker threads have posted to the main looper, which is where
			// callbacks are delivered.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more because the loop also stops when the rounds run out.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
