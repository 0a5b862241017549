/*
 * Drives LocationTrackBMActivity under Robolectric against a CexTestServer that serves the report
 * lines each test writes, then checks what the map stubs recorded: overlay items, line graphics,
 * the map centre, popups, dialogs and toasts. Every report is built by report() from one fixed
 * now, so an expected title can be rebuilt with ConnectionDirector.toLocalTime from the same
 * time() string. Server answers arrive off the main thread, so tests poll with
 * CexTestServer.waitFor or idle the main looper before they assert. The history tests follow one
 * path: open() starts the server and the activity, queryHistory() loads a track, and the playback
 * thread is then read by reflection.
 */
package cw.cex.ui.locationTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelberix.cex.module.R;

import cw.cex.CexTestServer;
import cw.cex.integrate.ConnectionDirector;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackBMActivityTest {
	/**
	 * Its root becomes the server's data directory, and JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set only by open(), so it stays null when a test fails before open(); stopServer checks for
	 * that.
	 */
	private CexTestServer server;
	/**
	 * Taken once per test instance, so every time() call in a test counts back from the same
	 * instant and a title can be recomputed exactly.
	 */
	private final long now = System.currentTimeMillis();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Gives now minus minutesAgo minutes as yyMMddHHmmss in UTC; the 60000L multiplier keeps the
	 * product in long. For example, time(2) formats the instant 120000 ms before now.
	 */
	private String time(int minutesAgo) {
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc.format(now - minutesAgo * 60000L);
	}

	/** A report line of the car: cex,time,lat,lon,alt,speed,gpsSpeed,dir,precision,flag,mileage,fuel. */
	private String report(int minutesAgo, double lat, double lon, int speed, int flag, double mileage,
			double fuel) {
		// Altitude 40, direction 95 and precision 5 are fixed, and gpsSpeed is speed + 1. Example:
		// report(2, 22.6, 114.0, 60, 0, 0, 0) gives the car number, time(2), then
		// 22.6,114.0,40,60,61,95,5,0,0.0,0.0 and a newline.
		return CexTestServer.CEX_NUMBER + "," + time(minutesAgo) + "," + lat + "," + lon + ",40,"
				+ speed + "," + (speed + 1) + ",95,5," + flag + "," + mileage + "," + fuel + "\n";
	}

	/** Seven located records, one without a position, and one of each bad-driving kind. */
	private String history() {
		// The 30-minute report has lat and lon 0 and is left off the route, and flags 1 to 6 come
		// in that order, so bad-driving item i has flag i + 1. Mileage sums to 15.0 and fuel to
		// 1.40, and the first and last reports are 40 minutes apart. These sums give the summary
		// values checked in stopShowsTheSummaryAndTheSpeedButtonsStepTheSpeed.
		return report(50, 22.50, 113.90, 30, 0, 0, 0) + report(45, 22.51, 113.91, 40, 1, 2.0, 0.2)
				+ report(40, 22.52, 113.92, 50, 2, 3.0, 0.25) + report(35, 22.53, 113.93, 60, 3, 2.5, 0.2)
				+ report(30, 0, 0, 0, 0, 0.5, 0.05) + report(25, 22.54, 113.94, 45, 4, 2.0, 0.15)
				+ report(20, 22.55, 113.95, 70, 5, 3.0, 0.3) + report(10, 22.56, 113.96, 90, 6, 2.0, 0.25);
	}

	private LocationTrackBMActivity open(String reports) throws Exception {
		// The server is started before the activity is built, so it is listening before any
		// request the activity makes; later tests rewrite its reports.csv to change the next
		// answer.
		server = new CexTestServer(folder.getRoot().toPath(), "", reports);
		return Robolectric.buildActivity(LocationTrackBMActivity.class).setup().get();
	}

	private static GeoPoint baidu(double lat, double lon) {
		// Truncates degrees to microdegrees (22.5 becomes 22500000), then applies the stub's
		// WGS84-to-Baidu conversion, giving the map point the tests expect for a report at lat,
		// lon.
		return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
	}

	private static MapView map(LocationTrackBMActivity a) {
		return (MapView) a.findViewById(R.id.MapView02);
	}

	private static int resId(Drawable drawable) {
		// Robolectric records the resource a drawable was loaded from, so markers can be compared
		// as R.drawable ids.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static PopupWindow latestPopup() {
		// The last PopupWindow shown in the application; both the time chooser and the track
		// summary are found through it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The button's handler may post work to the main looper; idling runs that work before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Queries the time popup's default span, the last hour, and waits for the track. */
	private static void queryHistory(LocationTrackBMActivity a) throws Exception {
		click(a, R.id.btnChoose);
		PopupWindow timePop = latestPopup();
		assertTrue(timePop.isShowing());
		click(timePop.getContentView(), R.id.btnQuery);
		// tableRowControl holds the playback controls, and the tests treat its showing as the sign
		// that the track has been loaded.
		CexTestServer.waitFor(() -> a.findViewById(R.id.tableRowControl).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theMapOpensOnTheLastSavedPositionElseTheDefault() throws Exception {
		// With no saved position, the map centres on a fixed default and the single query item's
		// title and snippet say so.
		LocationTrackBMActivity a = open("");
		assertEquals(baidu(22.555850, 113.941117), map(a).getMapCenter());
		assertEquals(a.getString(R.string.location_ok), a.mQuery.getItem(0).getTitle());
		assertEquals(a.getString(R.string.morenweizhi), a.mQuery.getItem(0).getSnippet());

		// Saving a position in microdegrees and building a new activity moves both the centre and
		// the item to that point's converted form, and the title is then empty.
		new LocationTrackManager().setLastSavedLatLong(31230456, 121473701);
		a = Robolectric.buildActivity(LocationTrackBMActivity.class).setup().get();
		GeoPoint saved = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(31230456, 121473701));
		assertEquals(saved, map(a).getMapCenter());
		assertEquals(saved, a.mQuery.getItem(0).getPoint());
		assertEquals("", a.mQuery.getItem(0).getTitle());

		ToggleButton mode = (ToggleButton) a.findViewById(R.id.togBtn);
		mode.performClick();
		assertTrue(map(a).isSatellite());
		mode.performClick();
		assertFalse(map(a).isSatellite());

		click(a, R.id.btnBack);
		assertTrue(a.isFinishing());
	}

	@Test
	public void theCarsNewestPositionIsShownAndSaved() throws Exception {
		LocationTrackBMActivity a = open(report(30, 22.5, 113.9, 40, 0, 0, 0)
				+ report(2, 22.6, 114.0, 60, 0, 0, 0));
		click(a, R.id.btnGetPosition);
		// The title is the report's UTC time shown in local time, so waiting for time(2) proves
		// the 2-minute report was used, not the 30-minute one.
		String shown = ConnectionDirector.toLocalTime(time(2));
		CexTestServer.waitFor(() -> shown.equals(a.mQuery.getItem(0).getTitle()));

		OverlayItem car = a.mQuery.getItem(0);
		assertEquals(1, a.mQuery.getAllItem().size());
		assertEquals(baidu(22.6, 114.0), car.getPoint());
		assertEquals(baidu(22.6, 114.0), map(a).getMapCenter());
		// 60 is the report's speed field (gpsSpeed would be 61), and 95.0 is the direction fixed
		// by report().
		assertEquals("Speed: 60  Direction: 95.0°", car.getSnippet());
		assertEquals(car.getPoint(), a.mPopup.getPosition());
		assertEquals(R.drawable.map_mark, resId(car.getMarker()));
		// The saved position is the report's own WGS84 position in microdegrees, not the converted
		// map point.
		int[] saved = new LocationTrackManager().getLastSavedLatLong();
		assertEquals(22600000, saved[0]);
		assertEquals(114000000, saved[1]);
	}

	@Test
	public void anOldPositionGetsTheStopMarkerAndNoPositionANotice() throws Exception {
		// A 60-minute-old report with speed 0 gets map_mark_stop, whereas the 2-minute report in
		// the previous test gets map_mark.
		LocationTrackBMActivity a = open(report(60, 22.6, 114.0, 0, 0, 0, 0));
		click(a, R.id.btnGetPosition);
		String shown = ConnectionDirector.toLocalTime(time(60));
		CexTestServer.waitFor(() -> shown.equals(a.mQuery.getItem(0).getTitle()));
		assertEquals(R.drawable.map_mark_stop, resId(a.mQuery.getItem(0).getMarker()));

		// With reports.csv emptied, the next request finds no report: a toast appears and the
		// earlier item keeps its title.
		Files.writeString(server.dataDir.resolve("reports.csv"), "");
		click(a, R.id.btnGetPosition);
		CexTestServer.waitFor(() -> a.getString(R.string.no_points).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, a.mQuery.getItem(0).getTitle());
	}

	@Test
	public void theRealTimeTrackPlacesThenMovesTheCarWithARedSegment() throws Exception {
		// While the real-time track runs, the query overlay is emptied and only mReal holds the
		// car; a single point draws no segment yet.
		LocationTrackBMActivity a = open(report(3, 22.5, 113.9, 40, 0, 0, 0));
		click(a, R.id.btnRealtime_track);
		String first = ConnectionDirector.toLocalTime(time(3));
		CexTestServer.waitFor(() -> a.mReal.size() == 1 && first.equals(a.mReal.getItem(0).getTitle()));
		assertEquals(0, a.mQuery.getAllItem().size());
		assertEquals(0, a.graphicsOverlay.getAllGraphics().size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.realTrackProg).getVisibility());

		Files.writeString(server.dataDir.resolve("reports.csv"), report(1, 22.51, 113.91, 50, 0, 0, 0),
				StandardOpenOption.APPEND);
		// Advancing the main looper by one polling interval starts the next request, which now
		// finds the newer report appended above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationTrackManager.REALTIME_INTERVAL));
		String second = ConnectionDirector.toLocalTime(time(1));
		CexTestServer.waitFor(() -> second.equals(a.mReal.getItem(0).getTitle()));
		assertEquals(1, a.mReal.size());
		assertEquals(baidu(22.51, 113.91), a.mReal.getItem(0).getPoint());
		// A red segment (red 255, green 0) runs from the previous point to the new one, and the
		// car item is moved rather than added, so mReal keeps size 1.
		Graphic segment = a.graphicsOverlay.getAllGraphics().get(0);
		assertEquals(255, segment.getSymbol().getLineColor().red);
		assertEquals(0, segment.getSymbol().getLineColor().green);
		assertEquals(baidu(22.5, 113.9), segment.getGeometry().getPoints()[0]);
		assertEquals(baidu(22.51, 113.91), segment.getGeometry().getPoints()[1]);

		// A poll without a newer point changes nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationTrackManager.REALTIME_INTERVAL));
		// The sleep gives the poll's answer time to come back off the main thread, and the
		// following idle delivers it; without both, the size check could pass before the answer is
		// handled.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.graphicsOverlay.getAllGraphics().size());

		// A second click ends the real-time track and clears the car, the segments and the
		// progress indicator.
		click(a, R.id.btnRealtime_track);
		assertEquals(0, a.mReal.size());
		assertEquals(0, a.graphicsOverlay.getAllGraphics().size());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.realTrackProg).getVisibility());
	}

	/** The thread that plays the shown track back. */
	private static Thread playback(LocationTrackBMActivity a) throws Exception {
		// Reads the private field named thread by reflection, so renaming that field makes these
		// tests fail with NoSuchFieldException.
		Field thread = LocationTrackBMActivity.class.getDeclaredField("thread");
		thread.setAccessible(true);
		return (Thread) thread.get(a);
	}

	/** The playback thread once it is in the paused wait (a pause starts after the current point). */
	private static Thread paused(LocationTrackBMActivity a) throws Exception {
		Thread.sleep(700);
		return playback(a);
	}

	private static void assertEnds(Thread playback) throws InterruptedException {
		// join waits at most one second, so a thread that is still waiting makes the test fail
		// instead of hanging.
		playback.join(1000);
		assertFalse(playback.isAlive());
	}

	@Test
	public void aHistoryDrawsTheRouteMarksBadDrivingAndPlaysToTheEnd() throws Exception {
		LocationTrackBMActivity a = open(history());
		queryHistory(a);

		// Graphic 0 is the route: a green line (green 255, red 0) through the 7 located points,
		// the last being the 10-minute report.
		Graphic route = a.graphicsOverlay.getAllGraphics().get(0);
		assertEquals(255, route.getSymbol().getLineColor().green);
		assertEquals(0, route.getSymbol().getLineColor().red);
		assertEquals(7, route.getGeometry().getPoints().length);
		assertEquals(baidu(22.56, 113.96), route.getGeometry().getPoints()[6]);
		// With item i carrying flag i + 1, flags 1 to 6 map to red, blue, green, cambridge_blue,
		// purple and yellow markers.
		int[] colours = { R.drawable.red, R.drawable.blue, R.drawable.green, R.drawable.cambridge_blue,
				R.drawable.purple, R.drawable.yellow };
		assertEquals(6, a.mBadDrving.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(colours[i], resId(a.mBadDrving.getItem(i).getMarker()));
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnData).getVisibility());

		// One marker moves along the route; after the last point the summary shows.
		CexTestServer.waitFor(() -> a.mHistory.size() == 1
				&& baidu(22.56, 113.96).equals(a.mHistory.getItem(0).getPoint()) && latestPopup().isShowing()
				&& latestPopup().getContentView().findViewById(R.id.closeBtn) != null);
		// The final title is the local time of the last report, 10 minutes ago.
		assertEquals(ConnectionDirector.toLocalTime(time(10)), a.mHistory.getItem(0).getTitle());
	}

	@Test
	public void stopShowsTheSummaryAndTheSpeedButtonsStepTheSpeed() throws Exception {
		LocationTrackBMActivity a = open(history());
		queryHistory(a);
		TextView speed = (TextView) a.findViewById(R.id.tvShow);
		click(a, R.id.btnFf);
		assertEquals("4X", speed.getText().toString());
		click(a, R.id.btnRew);
		click(a, R.id.btnRew);
		assertEquals("2X", speed.getText().toString());

		// Stopping pauses playback (the toggle reads checked), centres the map on the route's last
		// point and opens the summary at once.
		click(a, R.id.btnStop);
		assertTrue(((ToggleButton) a.findViewById(R.id.togBtnPlay)).isChecked());
		assertEquals(baidu(22.56, 113.96), map(a).getMapCenter());
		View summary = latestPopup().getContentView();
		assertTrue(latestPopup().isShowing());
		// Traced from history(): mileage 0+2+3+2.5+0.5+2+3+2 = 15.0 km and fuel 1.40 L, both
		// counting the report without a position; 40 minutes is 0.67 h; 15.0 / 0.667 = 22.5 km/h;
		// 1.40 / 15.0 * 100 = 9.3 L/100 km; each flag from 1 to 6 occurs once.
		String[][] expected = {
				{ "Total mileage: 15.0 km", "Fuel: 1.40 L", "Driving time: 0.67 h",
						"Average speed: 22.5 km/h", "Average fuel: 9.3 L/100 km" },
				{ "Hard braking: 1", "Hard acceleration: 1", "Sharp turn: 1", "High engine speed: 1",
						"Speed mismatch: 1", "Speeding: 1" } };
		// The first five ids are checked against expected[0] and the other six against
		// expected[1], as the loop below indexes them.
		int[] ids = { R.id.historytrack_detail_content_totalMeal_id, R.id.historytrack_detail_content_fuel_id,
				R.id.historytrack_detail_content_drivtime_id, R.id.historytrack_detail_avgSpeed,
				R.id.historytrack_detail_content_age_fuel_id, R.id.historytrack_detail_content_jijiansu_id,
				R.id.historytrack_detail_content_jijiasu_id, R.id.historytrack_detail_content_jibiandaos_id,
				R.id.historytrack_detail_content_gaozhuansu_id, R.id.historytrack_detail_content_pipeishu_id,
				R.id.historytrack_detail_content_chaosu_id };
		for (int i = 0; i < ids.length; i++) {
			String text = i < 5 ? expected[0][i] : expected[1][i - 5];
			assertEquals(text, ((TextView) summary.findViewById(ids[i])).getText().toString());
		}
		// There is one row per bad-driving record, and the sixth row's column "2" holds the
		// speeding text.
		ListView records = (ListView) summary.findViewById(R.id.mileagefuel_listViews);
		assertEquals(6, records.getAdapter().getCount());
		assertEquals(a.getString(R.string.overSpeed), ((java.util.Map<?, ?>) records.getAdapter().getItem(5)).get("2"));
		click(summary, R.id.closeBtn);
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void theDataListPausesAndItsButtonsResumeOrRestart() throws Exception {
		LocationTrackBMActivity a = open(history());
		queryHistory(a);
		ToggleButton play = (ToggleButton) a.findViewById(R.id.togBtnPlay);
		// Opening the data list pauses playback and starts HistoryDataActivity for a result.
		click(a, R.id.btnData);
		assertTrue(play.isChecked());
		Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(HistoryDataActivity.class.getName(), list.getComponent().getClassName());

		HistoryDataActivity data = Robolectric.buildActivity(HistoryDataActivity.class, list).setup().get();
		ListView points = (ListView) data.findViewById(R.id.historyListView);
		// There are seven rows, one per located report, and the last row is the 90 km/h report.
		assertEquals(7, points.getAdapter().getCount());
		assertEquals("90 km/h", ((java.util.Map<?, ?>) points.getAdapter().getItem(6)).get("speed"));
		// Back answers 15 and OK answers 14; the activity is built again from the same intent for
		// the OK case.
		data.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(15, shadowOf(data).getResultCode());
		data = Robolectric.buildActivity(HistoryDataActivity.class, list).setup().get();
		click(data, R.id.btnOk);
		assertEquals(14, shadowOf(data).getResultCode());

		LocationTrackBMActivity.HistoryOverlay playing = a.mHistory;
		// Result 15 resumes playback with the same overlay.
		shadowOf(a).receiveResult(list, 15, null);
		assertFalse(play.isChecked());
		assertSame(playing, a.mHistory);

		click(a, R.id.btnData);
		// Result 14 restarts playback with a new overlay, and the old thread, paused here, must
		// end.
		Thread paused = paused(a);
		shadowOf(a).receiveResult(list, 14, null);
		assertFalse(play.isChecked());
		assertNotSame(playing, a.mHistory);
		assertEnds(paused);
	}

	@Test
	public void aNewQueryOrLeavingTheTrackEndsTheOldPlayback() throws Exception {
		LocationTrackBMActivity a = open(history());
		queryHistory(a);
		// A new query replaces mHistory and must end the thread that was playing the old track.
		Thread playing = playback(a);
		LocationTrackBMActivity.HistoryOverlay shown = a.mHistory;
		click(a, R.id.btnChoose);
		click(latestPopup().getContentView(), R.id.btnQuery);
		CexTestServer.waitFor(() -> a.mHistory != shown);
		assertEnds(playing);

		// Pausing, then switching to the car's position through the confirm dialog, hides the
		// controls and must end the paused thread too.
		click(a, R.id.togBtnPlay);
		Thread paused = paused(a);
		click(a, R.id.btnGetPosition);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, a.findViewById(R.id.tableRowControl).getVisibility());
		assertEnds(paused);
	}

	@Test
	public void aTapOnTheMarkerShowsItsPopupAndATapElsewhereHidesIt() throws Exception {
		LocationTrackBMActivity a = open("");
		OverlayItem car = a.mQuery.getItem(0);
		// The popup starts hidden. The stub overlay does no hit-testing, so the activity's onTap
		// overrides are called directly: an item index shows the popup at that item, and a point
		// away from any item hides it.
		assertNull(a.mPopup.getPosition());
		a.mQuery.onTap(0);
		assertEquals(car.getPoint(), a.mPopup.getPosition());
		a.mQuery.onTap(new GeoPoint(0, 0), map(a));
		assertNull(a.mPopup.getPosition());
	}

	@Test
	public void theStartMustBeBeforeTheEnd() throws Exception {
		LocationTrackBMActivity a = open(history());
		click(a, R.id.btnChoose);
		shadowOf(Looper.getMainLooper()).idle();
		View timePop = latestPopup().getContentView();
		click(timePop, R.id.i_date);
		DatePickerDialog startDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Confirming a start date in 2099 opens the end-date dialog next; dismissing that dialog
		// keeps the default end, so the start now lies after the end.
		startDate.updateDate(2099, 0, 1);
		startDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog endDate = ShadowDialog.getLatestDialog();
		assertNotSame(startDate, endDate);
		assertTrue(endDate.isShowing());
		endDate.dismiss();
		assertEquals("2099-01-01", ((TextView) timePop.findViewById(R.id.i_date)).getText().toString());

		// The query is refused with an alert and the time popup stays open.
		click(timePop, R.id.btnQuery);
		assertEquals(a.getString(R.string.timemustbefore), dialogMessage());
		assertTrue(latestPopup().isShowing());
	}

	@Test
	public void anEmptyAnswerAndNoAnswerEachGiveANotice() throws Exception {
		// With no reports the query gets an empty answer: a no_historyData toast appears and the
		// controls stay hidden.
		LocationTrackBMActivity a = open("");
		click(a, R.id.btnChoose);
		click(latestPopup().getContentView(), R.id.btnQuery);
		CexTestServer.waitFor(() -> a.getString(R.string.no_historyData).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.tableRowControl).getVisibility());

		// The socket listens on a free port but never accepts or answers, so pointing server_port
		// at it leaves the query waiting. Idling the main looper for 15 s of its clock brings up
		// the timeout toast without waiting in real time, and try-with-resources frees the port
		// afterwards.
		try (ServerSocket silent = new ServerSocket(0)) {
			CexTestServer.settings().edit().putString("server_port", String.valueOf(silent.getLocalPort())).commit();
			click(a, R.id.btnChoose);
			click(latestPopup().getContentView(), R.id.btnQuery);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			assertEquals(a.getString(R.string.historytrack_request_overtime), ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, a.findViewById(R.id.tableRowControl).getVisibility());
		}
	}

	@Test
	public void leavingAShownTrackOrTheRealTimeTrackAsksFirst() throws Exception {
		LocationTrackBMActivity a = open(history());
		queryHistory(a);
		// With a track shown, going to the car's position asks first: the negative button keeps
		// the controls, the positive one hides them and then loads the newest position.
		click(a, R.id.btnGetPosition);
		assertEquals(a.getString(R.string.changetocarcoordinate), dialogMessage());
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tableRowControl).getVisibility());
		click(a, R.id.btnGetPosition);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, a.findViewById(R.id.tableRowControl).getVisibility());
		String shown = ConnectionDirector.toLocalTime(time(10));
		CexTestServer.waitFor(() -> a.mQuery.getAllItem().size() == 1 && shown.equals(a.mQuery.getItem(0).getTitle()));

		// In the same way, choosing a history span during the real-time track asks first;
		// confirming clears the car and opens the time popup.
		click(a, R.id.btnRealtime_track);
		CexTestServer.waitFor(() -> a.mReal.size() == 1);
		click(a, R.id.btnChoose);
		assertEquals(a.getString(R.string.changeToHistory), dialogMessage());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, a.mReal.size());
		assertTrue(latestPopup().isShowing());
	}
}
