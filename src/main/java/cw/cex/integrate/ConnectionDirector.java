/*
 * Builds GET requests to the server named in the default settings and runs each one on a new
 * thread. The reply is split into trimmed, non-empty lines and handed to a RequestAnswer posted to
 * the main thread. The public methods turn those lines into CarCoordinate or MileageFuelForDayData
 * objects for the caller's listener; the coordinate answer is also saved in CEXContext's map.
 * pendingChangePassword is the only state kept between calls.
 */
package cw.cex.integrate;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends the app's requests to the CEX server at the settings server_ip and server_port. Each
 * request runs on a worker thread and answers on the main thread; a request returns false when
 * it cannot be sent. A request the server does not answer gets no answer: the caller's time-out
 * covers it.
 */
public class ConnectionDirector {
	/**
	 * Bound to the main looper, so answers run on the UI thread whatever thread sent the request.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The listener whose change-password answer is still wanted. A newer request replaces it; a
	 * cancel or an answer clears it.
	 */
	private IChangePassword pendingChangePassword;

	public boolean requestServerChangePassword(final IChangePassword listener, String oldMd5,
			String newMd5) {
		pendingChangePassword = listener;
		return request("changePassword", new RequestAnswer() {
			public void onAnswer(List<String> lines) {
				// A cancelled request's answer is dropped.
				if (pendingChangePassword == listener) {
					pendingChangePassword = null;
					// Only a first line equal to true reports success; an empty answer reports
					// false.
					listener.OnChangePasswordResponse(lines.size() > 0 && "true".equals(lines.get(0)));
				}
			}
		}, "old", oldMd5, "new", newMd5);
	}

	public void requestCancelChangePassword(IChangePassword listener) {
		// Cancelling a listener that is not the pending one does nothing, so a stale cancel cannot
		// drop a newer request.
		if (pendingChangePassword == listener) {
			pendingChangePassword = null;
		}
	}

	/** Asks for the current car's newest coordinate. */
	public boolean requestCarCoordinate(final ICarCoordinateResponse listener) {
		// Read at send time, not in the answer, so the coordinate is saved under the car that was
		// asked about even if the current car changes meanwhile.
		final String cex = CEXContext.getCurrentCexNumber();
		return request("coordinate", new RequestAnswer() {
			public void onAnswer(List<String> lines) {
				CarCoordinate coordinate = null;
				if (lines.size() > 0) {
					// Fields by index: 1 time, 2 latitude, 3 longitude, 4 altitude, 5 speed, 7
					// orientation, 8 precision; fields 0 and 6 are not read.
					String[] c = lines.get(0).split(",");
					coordinate = new CarCoordinate();
					coordinate.setTime(c[1]);
					coordinate.setLatitude(Double.parseDouble(c[2]));
					coordinate.setLongitude(Double.parseDouble(c[3]));
					coordinate.setAltitude(Float.parseFloat(c[4]));
					coordinate.setSpeed(Float.parseFloat(c[5]));
					coordinate.setOrientation(Float.parseFloat(c[7]));
					coordinate.setPrecision(Float.parseFloat(c[8]));
					CEXContext.setCarCoordinate(cex, coordinate);
				}
				// With no lines the listener gets null, and the saved coordinate stays as it was.
				listener.OnCarCoordinateResponse(coordinate);
			}
		});
	}

	/** Asks for the current car's records between two UTC times, yyMMddHHmmss. */
	public boolean requestHistoryTrack(final IHistoryTrackResponse listener, String startUtc,
			String endUtc) {
		return request("records", new RequestAnswer() {
			public void onAnswer(List<String> lines) {
				// An empty answer gives an empty list, which the listener still receives.
				ArrayList<MileageFuelForDayData> records = new ArrayList<MileageFuelForDayData>();
				for (String line : lines) {
					// Same layout as the coordinate line, plus 6 GPS speed, 9 the DboFlag, 10
					// mileage and 11 fuel.
					String[] c = line.split(",");
					MileageFuelForDayData record = new MileageFuelForDayData();
					// Converted here, so the record's time is local yyyy-MM-dd HH:mm:ss text, the
					// format that LocationTrackManager.sums parses back.
					record.setTime(toLocalTime(c[1]));
					record.setLatitude(Double.parseDouble(c[2]));
					record.setLongitude(Double.parseDouble(c[3]));
					record.setAltitude(Float.parseFloat(c[4]));
					record.setSpeed(Float.parseFloat(c[5]));
					record.setGpsSpeed(Float.parseFloat(c[6]));
					record.setDirection(Float.parseFloat(c[7]));
					record.setDboFlag(Integer.parseInt(c[9]));
					record.setMileage(Float.parseFloat(c[10]));
					record.setFuel(Float.parseFloat(c[11]));
					records.add(record);
				}
				listener.OnHistoryTrackResponse(records);
			}
		}, "start", startUtc, "end", endUtc);
	}

	/** A UTC time, yyMMddHHmmss, as local time for display; one that does not parse stays. */
	public static String toLocalTime(String utcTime) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe and no shared
		// one is kept.
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Only the device zone's offset shifts the clock part and the year gains its century;
			// for example, a clock part of 083000 UTC shows as 16:30:00 at UTC+8.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(utc.parse(utcTime));
		} catch (ParseException e) {
			// Text that does not parse, such as an empty field, is returned as it came.
			return utcTime;
		}
	}

	private interface RequestAnswer {
		void onAnswer(List<String> lines);
	}

	/** GET http://server_ip:server_port/path?cex=..&name=value.. on a worker thread. */
	private boolean request(String path, final RequestAnswer answer, String... params) {
		String ip = CEXContext.getSettings().getString("server_ip", "");
		String port = CEXContext.getSettings().getString("server_port", "");
		String cex = CEXContext.getCurrentCexNumber();
		// Both server settings and a current CEX number must be non-empty; otherwise nothing is
		// sent and the caller gets false.
		if ("".equals(ip) || "".equals(port) || "".equals(cex)) {
			return false;
		}
		try {
			StringBuilder url = new StringBuilder("http://").append(ip).append(':').append(port)
					.append('/').append(path).append("?cex=").append(URLEncoder.encode(cex, "UTF-8"));
			// params are name and value pairs, and only the values are URL-encoded. For example,
			// (start, A, end, B) appends &start=A&end=B, and a trailing name without a value is
			// skipped.
			for (int i = 0; i + 1 < params.length; i += 2) {
				url.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// A malformed address throws MalformedURLException, an IOException, which the catch
			// below turns into false.
			final URL target = new URL(url.toString());
			// Each request gets its own thread, so two requests in flight may answer in either
			// order.
			new Thread(new Runnable() {
				public void run() {
					try {
						HttpURLConnection connection = (HttpURLConnection) target.openConnection();
						// Each wait is bounded to 15 s. A failure here is only logged, so the
						// caller's own time-out must tell the user.
						connection.setConnectTimeout(15000);
						connection.setReadTimeout(15000);
						final List<String> lines = new ArrayList<String>();
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								connection.getInputStream(), "UTF-8"));
						for (String line; (line = reader.readLine()) != null;) {
							// Blank lines are dropped and the kept lines trimmed, so the parsers
							// never see an empty record.
							if (line.trim().length() > 0) {
								lines.add(line.trim());
							}
						}
						reader.close();
						// Posted only after the whole reply is read, so the answer gets the
						// complete list on the main thread.
						mainHandler.post(new Runnable() {
							public void run() {
								answer.onAnswer(lines);
							}
						});
					} catch (IOException e) {
						// No answer is posted on any failure, an HTTP error status included, so
						// the listener is never called.
						Log.w("ConnectionDirector", "no answer from " + target, e);
					}
				}
			}).start();
			// True means the worker thread started, not that the server answered.
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
