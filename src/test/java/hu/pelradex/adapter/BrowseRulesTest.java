package hu.pelradex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobeta.android.dslv.DragSortListView;

import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;
import hu.lanneria.drouteengine.Trip;
import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules under the timetable screens: hour groups and the next trip, the search filter, edit bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {
    private DRouteEngine engine;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.installSample();
        engine = PelraDex.getRouteEngine();
    }

    /** Loads TEST at A for a local time (day 0: today's UTC date, which the adapter counts as today); groups as "hour:count". */
    private static String groups(TripListAdapter adapter, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        c.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
        c.set(day > 0 ? 2025 : y, day > 0 ? 5 : m, day > 0 ? day : d, hour, minute, 0);
        adapter.setCalendar(c);
        adapter.reloadTrips();
        String out = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            List<Trip> group = adapter.getHourTrips(i);
            for (Trip t : group) assertEquals(group.get(0).getHour(), t.getHour());
            out += group.get(0).getHour() % 24 + ":" + group.size() + " ";
        }
        return out;
    }

    @Test
    public void tripGroupsAndNextTrip() {
        TripListAdapter adapter = new TripListAdapter(RuntimeEnvironment.getApplication());
        adapter.setEngine(engine);
        adapter.setRoute(engine.findRoute(10));
        assertEquals("5:1 6:1 7:3 12:2 22:1 ", groups(adapter, 9, 10, 0)); // a Monday in June 2025
        assertNull(adapter.getSelectedTrip()); // another day: nothing marked, the first group shown
        assertEquals(0, adapter.getSelectedIndex());
        assertEquals("5:1 9:1 22:1 1:1 ", groups(adapter, 8, 0, 30)); // Sunday before the cut: Saturday's, with 25:15

        groups(adapter, 0, 15, 0); // today 15:00: 22:00 runs daily
        assertEquals(86400 + 22 * 3600, adapter.getSelectedTrip().getSeconds());
        assertTrue(adapter.getHourTrips(adapter.getSelectedIndex()).contains(adapter.getSelectedTrip()));
        groups(adapter, 0, 2, 30); // today 2:30: nothing left of the previous timetable day
        assertNull(adapter.getSelectedTrip());
        assertEquals(adapter.getCount() - 1, adapter.getSelectedIndex());
    }

    /** Short names, with positions for favourites. */
    private static String names(List<?> items) {
        String out = "";
        for (Object item : items) {
            out += item instanceof Favorite ? ((Favorite) item).getRoute().getShortName() + ":" + ((Favorite) item).getPosition() + " "
                    : ((hu.lanneria.drouteengine.Route) item).getShortName() + " ";
        }
        return out;
    }

    private static String filter(TransportListAdapter adapter, String query) {
        TransportListFilter filter = (TransportListFilter) adapter.getFilter();
        filter.publishResults(query, filter.performFiltering(query));
        return names(adapter.visibleItems);
    }

    @Test
    public void searchFilter() throws Exception {
        RouteSearchAdapter adapter = new RouteSearchAdapter(RuntimeEnvironment.getApplication());
        List routes = engine.fetchRoutes();
        adapter.setItems(routes);
        assertEquals("2 M2 ", filter(adapter, "2"));
        assertEquals("M2 ", filter(adapter, "m")); // the query is upper-cased
        adapter.setItems(routes.subList(0, 2)); // new data keeps the filter
        for (int i = 0; i < 100 && adapter.getCount() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, adapter.getCount());
        assertEquals("TEST 2 ", filter(adapter, ""));
    }

    private String saved() {
        List favourites = new ArrayList();
        engine.fetchFavorites(favourites);
        return names(favourites);
    }

    @Test
    public void editBookkeeping() {
        engine.addFavorite(engine.createFavorite("bus", "TEST", 0, "A"));
        engine.addFavorite(engine.createFavorite("tram", "2", 0, "Fő tér"));
        engine.addFavorite(engine.createFavorite("metro", "M2", 1, "Stadion"));
        FavoriteEditAdapter adapter = new FavoriteEditAdapter(RuntimeEnvironment.getApplication(), new DragSortListView(RuntimeEnvironment.getApplication(), null));
        adapter.setRouteEngine(engine);
        adapter.refreshFavorites();
        adapter.b(1, 1);
        assertFalse(adapter.hasPendingChanges());
        adapter.b(0, 2);
        assertEquals("2:0 M2:1 TEST:2 ", names(adapter.favorites));
        assertEquals("TEST:0 2:1 M2:2 ", saved()); // nothing stored before OK
        adapter.a(0);
        adapter.saveChanges();
        assertEquals("M2:1 TEST:2 ", saved());
        assertFalse(adapter.hasPendingChanges());
    }
}
