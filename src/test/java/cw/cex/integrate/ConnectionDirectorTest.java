/*
 * Checks that the connection director asks the server for the car's newest report and for its
 * reports within a time range, parses them into typed records, and declines to send when no server
 * port is set. The server's reports file mixes rows of this car, another car and an earlier day in
 * no time order, so selection and sorting both show in the results.
 */
package cw.cex.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cw.cex.CexTestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDirectorTest {
	/**
	 * Columns: car number, time as yyMMddHHmmss, latitude, longitude, altitude, speed, GPS speed,
	 * direction, precision, a flag, mileage, fuel; the 999999 row belongs to another car.
	 */
	private static final String REPORTS = "860001,261201100500,22.5,113.9,40,50,52,90,5,0,1.5,0.2\n"
			+ "860001,261201100000,22.4,113.8,30,0,35,80,5,2,1.0,0.1\n"
			+ "999999,261201120000,1,1,1,1,1,1,1,1,1,1\n"
			+ "860001,261201110000,22.6,114.0,41,60,61,95,4,6,2.0,0.3\n"
			+ "860001,261130235959,22.3,113.7,20,10,11,70,5,0,0.5,0.05\n";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CexTestServer server;
	private final TimeZone timeZone = TimeZone.getDefault();

	@Before
	public void startServer() throws Exception {
		// Report times are read as UTC and shown in local time, so with GMT+8 the 100000 report
		// becomes 18:00:00.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		server = new CexTestServer(folder.getRoot().toPath(), "", REPORTS);
	}

	@After
	public void stopServer() {
		server.stop();
		// Restores the JVM-wide default so later tests see the original zone.
		TimeZone.setDefault(timeZone);
	}

	@Test
	public void theNewestReportOfTheCarIsItsCoordinate() throws Exception {
		// Nothing is cached for the car before the first request.
		assertNull(CEXContext.getCarCoordinate(CexTestServer.CEX_NUMBER).getCarCoordinate());
		List<CarCoordinate> answers = new ArrayList<CarCoordinate>();
		// The answer arrives on the main looper, so waitFor must idle it.
		CEXContext.getConnectionDirector().requestCarCoordinate(answers::add);
		CexTestServer.waitFor(() -> answers.size() == 1);

		CarCoordinate c = answers.get(0);
		// 110000 is the latest row of car 860001 although it is not last in the file.
		assertEquals("261201110000", c.getTime());
		assertEquals(22.6, c.getLatitude(), 1e-9);
		assertEquals(114.0, c.getLongitude(), 1e-9);
		assertEquals(41f, c.getAltitude(), 0);
		assertEquals(60f, c.getSpeed(), 0);
		assertEquals(95f, c.getOrientation(), 0);
		assertEquals(4f, c.getPrecision(), 0);
		// The parsed answer is the very object the context then holds as the car's coordinate.
		assertSame(c, CEXContext.getCarCoordinate(CexTestServer.CEX_NUMBER).getCarCoordinate());
	}

	@Test
	public void onlyTheRecordsInTheRangeComeBackInTimeOrder() throws Exception {
		List<ArrayList<MileageFuelForDayData>> answers = new ArrayList<ArrayList<MileageFuelForDayData>>();
		// Both bounds are inclusive: 100000 and 100500 come back, 110000 and the previous day's
		// 235959 do not.
		CEXContext.getConnectionDirector().requestHistoryTrack(answers::add, "261201100000",
				"261201100500");
		CexTestServer.waitFor(() -> answers.size() == 1);

		List<MileageFuelForDayData> records = answers.get(0);
		assertEquals(2, records.size());
		// The file lists 100500 first, yet the earlier record comes first here, so results are
		// sorted by time.
		assertEquals("2026-12-01 18:00:00", records.get(0).getTime());
		MileageFuelForDayData r = records.get(1);
		assertEquals("2026-12-01 18:05:00", r.getTime());
		assertEquals(22.5, r.getLatitude(), 1e-9);
		assertEquals(113.9, r.getLongitude(), 1e-9);
		assertEquals(40f, r.getAltitude(), 0);
		assertEquals(50f, r.getSpeed(), 0);
		assertEquals(52f, r.getGpsSpeed(), 0);
		assertEquals(90f, r.getDirection(), 0);
		assertEquals(0, r.getDboFlag());
		assertEquals(1.5f, r.getMileage(), 0);
		assertEquals(0.2f, r.getFuel(), 0);
		// The earlier row's flag column was 2, showing the flag is taken per record.
		assertEquals(2, records.get(0).getDboFlag());
	}

	@Test
	public void withoutAServerNothingIsSent() {
		// Without a port both requests return false at once and no answer is expected.
		CexTestServer.settings().edit().remove("server_port").commit();
		assertFalse(CEXContext.getConnectionDirector().requestCarCoordinate(c -> { }));
		assertFalse(CEXContext.getConnectionDirector().requestHistoryTrack(r -> { }, "0", "1"));
	}
}
