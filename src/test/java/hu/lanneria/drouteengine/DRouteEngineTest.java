/*
 * Tests DRouteEngine against a sample database that is built fresh for each test: the version,
 * routes and stop lists, the trips at one stop at a given moment, the stop-set legends, and the
 * next trips of favourites. show renders trip lists as compact strings on the D-1 axis, with hours
 * counted from the midnight before the queried day, so 29:00 is 5:00 on that day. show also checks
 * the engine's ordering and legends. Times before the route's 3:00 cut belong to the previous
 * timetable day.
 */
package hu.lanneria.drouteengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hu.pelradex.TestSupport;

import standin.AppRunner;
import standin.SampleDatabase;

/** The route engine on the sample database folder, through the native stand-in. */
@RunWith(AppRunner.class)
@Config(application = Application.class)
public class DRouteEngineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DRouteEngine engine;
    private File dir;
    private Route test;

    @Before
    public void setUp() throws IOException {
        // Each test builds the sample database in a new temporary folder, so the calendar row that
        // tripsOfTheTimetableDay inserts cannot leak into other tests. dir is kept for that direct
        // SQLite access.
        engine = new DRouteEngine(RuntimeEnvironment.getApplication(), dir = SampleDatabase.build(tmp.newFolder("database")));
        engine.load(13); // the app's mask: SQLite, native data, favourites; routes load on demand
        test = engine.findRoute(10);
    }

    @After
    public void tearDown() throws IOException {
        // setUp opens a new engine for every test, so every test closes its own.
        engine.close();
    }

    /** "H:MM" on the D-1 axis, "*" low-floor, "/set" stop-set index; checks order and legends. */
    private static String show(List<Trip> trips) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < trips.size(); i++) {
            Trip t = trips.get(i);
            // Each trip must sort strictly after the one before it, so a duplicate or a misordered
            // trip fails here. The first trip has nothing to compare against.
            assertTrue(i == 0 || trips.get(i - 1).compareTo(t) < 0);
            assertEquals(t.getStopSetIdx(), t.getLegend().getStopSetIdx());
            sb.append(i == 0 ? "" : " ").append(t.getHour()).append(String.format(":%02d", t.getMinute()))
                    .append(t.isWheelchairAccessible() ? "*" : "").append('/').append(t.getStopSetIdx());
        }
        return sb.toString();
    }

    /** Trips of TEST (TestSupport.at: 2025-06-07 is a Saturday, 2025-10-23 a holiday Thursday). */
    private String trips(Direction dir, long stopSid, Calendar when) {
        List<Trip> out = new ArrayList<>();
        // findStop turns the stop sid into the Stop the engine expects, and out starts empty on
        // every call.
        engine.fetchTrips(test, dir, engine.findStop(stopSid), when, out);
        return show(out);
    }

    @Test
    public void versionRoutesAndStops() {
        assertEquals(1, engine.getVersion().getVersion());
        List<Route> routes = engine.fetchRoutes();
        assertEquals(3, routes.size());
        assertEquals("TEST 2 M2", routes.get(0).getShortName() + " " + routes.get(1).getShortName() + " " + routes.get(2).getShortName());
        assertEquals(20, ((Route) engine.fetchRoutes("tram").get(0)).getSid());
        // 10800 s is the 3:00 cut. A query at 0:30 (1800 s) is before it, so it uses the previous
        // day's timetable.
        assertEquals(10800, test.getCutTime());
        assertEquals("D", test.getReversedStart().getName());

        List<Stop> stops = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        engine.fetchStops(test, Direction.FORWARD, stops, times);
        // Forward offsets are seconds from the first stop. The extra stop Kórház sits 420 s in,
        // between C at 300 and D at 480. The backward list below has no such stop.
        assertEquals("[[1] A, [2] B, [3] C, [7] Kórház, [4] D]", stops.toString()); // extra stop merged in
        assertEquals("[0, 120, 300, 420, 480]", times.toString());
        engine.fetchStops(test, Direction.BACKWARD, stops, times);
        assertEquals("[[4] D, [3] C, [2] B, [1] A]", stops.toString());
        assertEquals("[0, 180, 300, 480]", times.toString());
        // The same lists are reused on every call. Route 20 has no backward stops and both lists
        // must come back empty, so fetchStops replaces their contents rather than appending.
        engine.fetchStops(engine.findRoute(20), Direction.BACKWARD, stops, times);
        assertTrue(stops.isEmpty() && times.isEmpty());
    }

    @Test
    public void tripsOfTheTimetableDay() {
        // Monday: weekday and daily services, ties sorted low-floor first, then by stop set
        assertEquals("29:00/0 30:00*/0 31:00/0 31:30*/3 31:30/0 36:00*/0 36:00*/2 46:00*/0",
                trips(Direction.FORWARD, 1, TestSupport.at(6, 9, 10, 0)));
        // Sunday before the 3:00 cut: Saturday's timetable day, with its 25:15 trip
        assertEquals("5:00/0 9:00*/0 22:00*/0 25:15/0", trips(Direction.FORWARD, 1, TestSupport.at(6, 8, 0, 30)));
        // At 10:00 Sunday is past the cut and uses its own timetable. Its late trip at 49:15 is
        // 1:15 on Monday, just as Saturday's 25:15 is 1:15 on Sunday.
        String sunday = trips(Direction.FORWARD, 1, TestSupport.at(6, 8, 10, 0));
        assertEquals("29:00/0 33:00*/0 46:00*/0 49:15/0", sunday);
        assertEquals(sunday, trips(Direction.FORWARD, 1, TestSupport.at(10, 23, 10, 0))); // holiday: weekend service
        // Backward, only stop set 1 serves stop 1.
        assertEquals("30:38*/1 40:38/1 47:08/1", trips(Direction.BACKWARD, 1, TestSupport.at(6, 9, 10, 0)));
        // an exception stored at its day's midnight, weekday service off on Monday 2025-06-16, leaves Tuesday as it is
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "drouteext-gtfs.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // toEpochDay() * 86400 gives the seconds at that day's UTC midnight. The row is written
        // straight into the database file while the engine stays open.
        db.execSQL("INSERT INTO calendar_date VALUES (1, ?, 2)", new Object[] {LocalDate.of(2025, 6, 16).toEpochDay() * 86400});
        db.close();
        assertEquals("29:00/0 30:00*/0 31:00/0 31:30*/3 31:30/0 36:00*/0 36:00*/2 46:00*/0",
                trips(Direction.FORWARD, 1, TestSupport.at(6, 17, 10, 0)));
    }

    @Test
    public void variantSetsAndLegends() {
        // At B every time is the A time plus 120 s, so 29:00 becomes 29:02. Set 3's 31:30 is gone,
        // and set 4, which starts at B, adds 38:02.
        assertEquals("29:02/0 30:02*/0 31:02/0 31:32/0 36:02*/0 36:02*/2 38:02*/4 46:02*/0",
                trips(Direction.FORWARD, 2, TestSupport.at(6, 9, 10, 0))); // B: the set skipping B is left out
        List<Trip> out = new ArrayList<>();
        // Only set 4 serves Kórház. Its one trip arrives at 38:07, which is 420 − 120 = 300 s
        // after leaving B at 38:02.
        engine.fetchTrips(test, Direction.FORWARD, engine.findStop(7), TestSupport.at(6, 9, 10, 0), out);
        assertEquals("38:07*/4", show(out));
        Legend legend = out.get(0).getLegend();
        assertEquals("B", legend.getStart().getName());
        assertEquals("[[7] Kórház]", legend.getExtra().toString());
        // Set 0, the full route, has an empty legend. Sets 2, 3 and 4 describe an early end at C,
        // a skip of B, and a start at B with an extra stop.
        assertTrue(engine.findLegend(0).isEmpty());
        assertEquals("C", engine.findLegend(2).getEnd().getName());
        assertEquals("[[2] B]", engine.findLegend(3).getSkip().toString());
    }

    @Test
    public void nextTrips() {
        List<Favorite> favs = Arrays.asList(engine.createFavorite("bus", "TEST", 0, "A"),
                engine.createFavorite("tram", "2", 0, "Egyetem"));
        // fetchFavoriteNextTrips fills in each favourite's next trip in place. At 7:15 on a
        // Monday, TEST's next departure from A is 31:30, which is 7:30, on stop set 3.
        engine.fetchFavoriteNextTrips(favs, TestSupport.at(6, 9, 7, 15));
        assertEquals("31:30*/3", show(Arrays.asList(favs.get(0).getNextTrip())));
        assertEquals("32:10*/5", show(Arrays.asList(favs.get(1).getNextTrip())));
        engine.fetchFavoriteNextTrips(favs, TestSupport.at(6, 8, 0, 30)); // Sunday night: Saturday's 25:15
        assertEquals("25:15/0", show(Arrays.asList(favs.get(0).getNextTrip())));
        assertEquals("29:40*/5", show(Arrays.asList(favs.get(1).getNextTrip())));
        // 23:00 is 47:00 on the axis, which is past TEST's last trip at 46:00. The tram's 48:20 is
        // 0:20 the next morning.
        engine.fetchFavoriteNextTrips(favs, TestSupport.at(6, 9, 23, 0)); // none left for TEST: null, the tram still runs
        assertNull(favs.get(0).getNextTrip());
        assertEquals("48:20/5", show(Arrays.asList(favs.get(1).getNextTrip())));
    }
}
