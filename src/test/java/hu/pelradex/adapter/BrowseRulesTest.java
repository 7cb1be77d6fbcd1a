/*
 * Checks three rules of the list adapters against a fresh process with the sample timetable
 * installed: which trip is selected when the clock is before the day's first trip, how the route
 * search filter matches and keeps its query when new data arrives, and that dropping a favourite
 * onto its own position records no edit. setUp builds each test's engine from that install, so the
 * tests share no state.
 */
package hu.pelradex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mobeta.android.dslv.DragSortListView;

import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Route;
import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AppRunner;

/** The rules under the timetable screens: the next trip, the search filter, edit bookkeeping. */
@RunWith(AppRunner.class)
public class BrowseRulesTest {
    private DRouteEngine engine;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.installSample();
        engine = PelraDex.getRouteEngine();
    }

    @Test
    public void nothingLeftOfThePreviousTimetableDay() {
        TripListAdapter adapter = new TripListAdapter(RuntimeEnvironment.getApplication());
        adapter.setEngine(engine);
        adapter.setRoute(engine.findRoute(10));
        // With the clock at 2:30, the assertions below expect no selected trip and the selected
        // index on the last row, getCount() - 1.
        adapter.setCalendar(TestSupport.at(0, 0, 2, 30)); // today 2:30, before TEST's cut
        adapter.reloadTrips();
        assertNull(adapter.getSelectedTrip());
        assertEquals(adapter.getCount() - 1, adapter.getSelectedIndex());
    }

    /** Short names of the routes the filter lets through. */
    private static String filter(TransportListAdapter adapter, String query) {
        // performFiltering and publishResults are called directly on the test thread, so
        // visibleItems is updated at once instead of after the filter's background pass.
        TransportListFilter filter = (TransportListFilter) adapter.getFilter();
        filter.publishResults(query, filter.performFiltering(query));
        String out = "";
        // Each short name is followed by a space, so routes 2 and M2 give "2 M2 ".
        for (Object route : adapter.visibleItems) out += ((Route) route).getShortName() + " ";
        return out;
    }

    @Test
    public void searchFilter() throws Exception {
        RouteSearchAdapter adapter = new RouteSearchAdapter(RuntimeEnvironment.getApplication());
        List routes = engine.fetchRoutes();
        adapter.setItems(routes);
        assertEquals("2 M2 ", filter(adapter, "2"));
        assertEquals("M2 ", filter(adapter, "m")); // the query is upper-cased
        // setItems applies the last query "m" again on its own. The count is polled for up to
        // about a second (100 rounds of 10 ms) while the main looper runs. Neither of the first
        // two routes contains M, so the list ends up empty.
        adapter.setItems(routes.subList(0, 2)); // new data keeps the filter
        for (int i = 0; i < 100 && adapter.getCount() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, adapter.getCount());
        // An empty query lets every item through in list order.
        assertEquals("TEST 2 ", filter(adapter, ""));
    }

    @Test
    public void moveOntoItselfIsNoChange() {
        engine.addFavorite(engine.createFavorite("bus", "TEST", 0, "A"));
        engine.addFavorite(engine.createFavorite("tram", "2", 0, "Fő tér"));
        FavoriteEditAdapter adapter = new FavoriteEditAdapter(RuntimeEnvironment.getApplication(), new DragSortListView(RuntimeEnvironment.getApplication(), null));
        adapter.setRouteEngine(engine);
        adapter.refreshFavorites();
        // Dropping position 1 onto position 1 must leave the pending-changes flag unset.
        adapter.drop(1, 1);
        assertFalse(adapter.hasPendingChanges());
    }
}
