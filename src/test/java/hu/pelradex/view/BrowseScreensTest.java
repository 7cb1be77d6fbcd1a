/*
 * Drives the timetable screens on the sample installed in setUp, from route lists and numeric
 * search through a day's timetable, the stop, direction and date pickers, to starring, listing and
 * editing favourites. Screens start through TestSupport with intents built by timetable. Results
 * between activities are handed back by hand, and background work such as the search filter and
 * the refresh timer is waited out by idling the main looper. Favourites are written to the shared
 * route engine, and the FavCount preference is checked alongside it.
 */
package hu.pelradex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;
import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;
import hu.pelradex.activity.FavoritesActivity;
import hu.pelradex.activity.FavoritesEditActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.StopListActivity;
import hu.pelradex.activity.TransportListActivity;
import hu.pelradex.activity.TripListActivity;
import hu.pelradex.services.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.simonvt.datepicker.DatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.AppRunner;

/** The timetable screens on the sample: route lists, search, timetable, stops, dates, favourites. */
@RunWith(AppRunner.class)
public class BrowseScreensTest {
    /**
     * Engine of the sample installed in setUp. It is used to look up routes and stops for intents
     * and to add or read favourites directly.
     */
    private DRouteEngine engine;

    @Before
    public void setUp() throws Exception {
        // The order matters: the process is reset first, then the sample is installed, and only
        // then is the engine fetched, so the engine holds the sample data.
        TestSupport.freshProcess();
        TestSupport.installSample();
        engine = PelraDex.getRouteEngine();
    }

    /**
     * Bundles the route, stop and calendar extras that TripListActivity reads. The calendar may be
     * null, as starAndFavouritesScreen passes.
     */
    private Intent timetable(long route, long stop, Calendar when) {
        return new Intent().putExtra("hu.pelradex.ROUTE", engine.findRoute(route))
                .putExtra("hu.pelradex.STOP", engine.findStop(stop)).putExtra("hu.pelradex.CALENDAR", when);
    }

    /** Waits for the search filter's worker (at most 2 s). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep, about 2 s in all. Each round idles the main looper
        // so the worker's posted results reach the list. On timeout it returns quietly and leaves
        // the failure to the following assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T content(Activity activity) {
        // Unchecked cast to whatever type the caller assigns to. A wrong type fails with
        // ClassCastException at the caller, not here.
        return (T) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void routeListsAndSearch() throws Exception {
        String titles = "";
        // Type codes are used as they stand. Each activity is only created, since reading its
        // title needs nothing more.
        for (String type : "bus tram metro troley night suburban other".split(" ")) {
            titles += TestSupport.text(Robolectric.buildActivity(TransportListActivity.class, new Intent().putExtra("hu.pelradex.ROUTE.type", type))
                    .create().get().getWindow().getDecorView(), R.id.title) + " ";
        }
        assertEquals("Busz Villamos Metró Trolibusz Éjszakai HÉV Egyéb ", titles);
        TransportListActivity activity = TestSupport.start(TransportListActivity.class, new Intent().putExtra("hu.pelradex.ROUTE.type", "metro"));
        RouteFragment fragment = content(activity);
        assertEquals("M2\nVasútállomás állomásról\nIpari park felé\n", TestSupport.texts(fragment.listView));

        // On this screen the search request toggles the search item, so the same call later
        // collapses it.
        activity.onSearchRequested(); // the search key expands the search item
        EditText query = (EditText) fragment.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Route search takes digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, query.getInputType());
        // No metro route matches 3, so the filtered list empties and the empty-state text replaces
        // it.
        query.setText("3");
        until(() -> fragment.listView.getChildCount() == 0);
        assertEquals("Nincs találat.\n", TestSupport.texts(activity.findViewById(R.id.content)));
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(query, 0);
        // The Done action on the query field must hide the soft keyboard shown just before.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Collapsing clears the query, so the filter runs again and the single M2 row returns.
        activity.onSearchRequested(); // collapses and clears the query
        until(() -> fragment.listView.getChildCount() == 1);
        assertEquals("", query.getText().toString());
        // A click on the first row starts the timetable with that route as the ROUTE extra.
        fragment.listView.performItemClick(fragment.listView.getChildAt(0), 0, 30);
        assertEquals("[metro] M2", shadowOf(activity).getNextStartedActivity().getSerializableExtra("hu.pelradex.ROUTE").toString());
    }

    /** Trip i of the visible hour group labelled hour. */
    private static TextView minute(ListView list, String hour, int i) {
        // Child 0 is skipped, so an hour group in the first visible row is never matched. Within a
        // group, child 0 is the hour label, so minute i sits at child i + 1.
        for (int c = 1; c < list.getChildCount(); c++) {
            if (hour.equals(TestSupport.text(list.getChildAt(c), R.id.trip_list_hour))) return (TextView) ((ViewGroup) list.getChildAt(c)).getChildAt(i + 1);
        }
        return null;
    }

    private static boolean layer(TextView minute, int layerId) {
        // A minute without a background has no layers. Any other background is taken to be a
        // LayerDrawable.
        return minute.getBackground() != null && ((LayerDrawable) minute.getBackground()).findDrawableByLayerId(layerId) != null;
    }

    @Test
    public void timetableOfADay() throws Exception {
        TripListActivity activity = TestSupport.start(TripListActivity.class, timetable(10, 1, TestSupport.at(6, 9, 10, 0))); // a Monday
        View screen = activity.getWindow().getDecorView();
        ListView list = (ListView) activity.findViewById(R.id.trip_list_view);
        assertEquals("TEST", TestSupport.text(screen, R.id.title));
        // Hour labels and their minutes are flattened one per line in list order.
        assertEquals("5\n00\n6\n00\n7\n00\n30\n30\n12\n00\n00\n22\n00\n", TestSupport.texts(list));
        assertEquals("A megálló D felé", TestSupport.text(screen, R.id.trip_list_stop_text) + " " + TestSupport.text(screen, R.id.trip_list_direction_text));
        assertTrue(TestSupport.text(screen, R.id.trip_list_date_text).startsWith("2025. "));
        // Only the 6:00 trip carries the low-floor layer. The 7:00 trip does not.
        assertTrue(layer(minute(list, "6", 0), R.id.trip_list_minute_bg_layer_lowfloor));
        assertFalse(layer(minute(list, "7", 0), R.id.trip_list_minute_bg_layer_lowfloor));

        TextView legend = (TextView) activity.findViewById(R.id.trip_list_legend);
        minute(list, "7", 1).performClick(); // 7:30 skipping B slides in
        // One second of looper time lets the legend's slide-in animation finish before its text
        // and margin are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("7:30 – ; nem áll meg: B.", legend.getText().toString());
        // A bottom margin of 0 marks the legend as fully slid in.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) legend.getLayoutParams()).bottomMargin);
        // With the legend already open, a second click replaces its text in place.
        minute(list, "12", 1).performClick(); // 12:00 ending at C swaps in
        assertEquals("12:00 – ; végállomás: C.", legend.getText().toString());

        // Stop 7 has no Sunday trips, so the empty view shows its message.
        activity = TestSupport.start(TripListActivity.class, timetable(10, 7, TestSupport.at(6, 8, 10, 0))); // Kórház on a Sunday
        assertEquals("Ezen a napon nem közlekedik járat.\n", TestSupport.texts(activity.findViewById(R.id.trip_list_empty)));
    }

    @Test
    public void directionStopAndDate() throws Exception {
        TripListActivity activity = TestSupport.start(TripListActivity.class, timetable(10, 3, TestSupport.at(6, 0, 15, 0))); // C, today 15:00
        TripListFragment fragment = content(activity);
        View screen = activity.getWindow().getDecorView();
        // The adapter's selected index points at the hour group holding the next departure. Here,
        // from C at 15:00, that is the 22:05 trip, which carries the next layer.
        ViewGroup hour = (ViewGroup) fragment.adapter.getView(fragment.adapter.getSelectedIndex(), null, null);
        assertEquals("22\n05\n", TestSupport.texts(hour)); // the next one runs daily
        assertTrue(layer((TextView) hour.getChildAt(1), R.id.trip_list_minute_bg_layer_next));

        activity.findViewById(R.id.trip_list_stop).performClick();
        // The stop button starts the picker for a result. It is launched separately, and its
        // result is delivered back by hand below.
        Intent stops = shadowOf(activity).getNextStartedActivityForResult().intent;
        StopListActivity picker = TestSupport.start(StopListActivity.class, stops);
        ListView stopList = ((StopListFragment) content(picker)).listView;
        // Each stop is preceded by its offset from the current stop C, which sits at 0.
        assertEquals("-5\nA\n-3\nB\n0\nC\n2\nKórház\n3\nD\n", TestSupport.texts(stopList));
        String states = "";
        // Stops before the current one are PAST, the current one is PRESENT, and later ones are
        // FUTURE.
        for (int i = 0; i < 5; i++) states += ((StopPosView) stopList.getChildAt(i).findViewById(R.id.stop_list_pos)).getState() + " ";
        assertEquals("PAST PAST PRESENT FUTURE FUTURE ", states);
        // The picker scrolls so that the current stop sits 40% of the list height from the top,
        // rounded.
        assertEquals(Math.round(stopList.getHeight() * 0.4f), ((StopListFragment) content(picker)).scrollOffset);
        // Row 3 is Kórház, with id 7.
        stopList.performItemClick(stopList.getChildAt(3), 3, 7);
        shadowOf(activity).receiveResult(stops, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Kórház megálló", TestSupport.text(screen, R.id.trip_list_stop_text));

        // Reversing the direction swaps the heading to A felé, and the stop line then reads D.
        activity.findViewById(R.id.trip_list_direction).performClick();
        assertEquals("A felé D megálló", TestSupport.text(screen, R.id.trip_list_direction_text) + " " + TestSupport.text(screen, R.id.trip_list_stop_text));

        activity.findViewById(R.id.trip_list_date).performClick();
        assertTrue(fragment.datePickerVisible);
        Calendar saturday = TestSupport.at(6, 0, 15, 0);
        // Days from today to the next Saturday, where DAY_OF_WEEK runs from Sunday 1 to Saturday
        // 7. On a Friday (6): 7 - 6 = 1, which is under 2, so 8 days are added. On a Saturday (7):
        // 7 % 7 = 0, so 7 days are added. On a Sunday: 6 days are added.
        int days = 7 - saturday.get(Calendar.DAY_OF_WEEK) % 7;
        saturday.add(Calendar.DAY_OF_MONTH, days < 2 ? days + 7 : days); // clear of the picker's minimum
        ((DatePicker) activity.findViewById(R.id.trip_list_date_picker)).updateDate(saturday.get(Calendar.YEAR),
                saturday.get(Calendar.MONTH), saturday.get(Calendar.DAY_OF_MONTH));
        assertTrue(TestSupport.text(screen, R.id.trip_list_date_text).startsWith(saturday.get(Calendar.YEAR) + ". "));
        // Back closes the open date picker instead of finishing the activity.
        TestSupport.key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(fragment.datePickerVisible || activity.isFinishing());
        TestSupport.settle();
        // After the direction swap the list holds the weekend trips from D for the chosen
        // Saturday.
        assertEquals("10\n00\n23\n00\n0\n40\n", TestSupport.texts(activity.findViewById(R.id.trip_list_view))); // weekend trips from D
    }

    @Test
    public void starAndFavouritesScreen() throws Exception {
        // setup runs create through resume. The controller is kept so the same screen can be
        // stopped and restarted later.
        ActivityController<FavoritesActivity> launcher = Robolectric.buildActivity(FavoritesActivity.class, new Intent()).setup();
        TestSupport.settle();
        FavoritesActivity activity = launcher.get();
        FavoritesFragment fragment = content(activity);
        // With no favourites yet, only the empty-state hint is shown.
        assertEquals("Még nincs kedvenced. Egy menetrend csillagjával veheted fel.\n", TestSupport.texts(activity.findViewById(R.id.content)));
        // Stopped so the screen is in the background while the timetables below add favourites.
        launcher.pause().stop();

        TripListFragment test = content(TestSupport.start(TripListActivity.class, timetable(10, 1, null)));
        test.favoriteButton.performClick();
        // A second click removes the favourite again, leaving the star unselected and the engine
        // empty.
        test.favoriteButton.performClick(); // and off again
        assertFalse(test.favoriteButton.isSelected() || engine.getFavoriteCount() > 0);
        test.favoriteButton.performClick();
        TripListFragment tram = content(TestSupport.start(TripListActivity.class, timetable(20, 5, null)));
        tram.favoriteButton.performClick();
        assertTrue(tram.favoriteButton.isSelected());
        // The FavCount preference follows the engine and ends at 2.
        assertEquals(2, AppPreferences.getInstance().getInt("FavCount", 0));

        // Restarting brings the stopped screen back so it reloads both favourites.
        launcher.restart().start().resume();
        TestSupport.settle();
        // TEST's next-departure line is optional in the pattern, because it may have no trip left
        // today. The daily tram 2 always has one.
        assertTrue(TestSupport.texts(fragment.listView).matches(
                "TEST\n(Következő: \\d+:\\d\\d\n)?A állomásról\nD felé\n2\nKövetkező: \\d+:\\d\\d\nFő tér állomásról\nEgyetem felé\n"));
        // The calendar is zeroed, then ten minutes of looper time run the refresh timer, which
        // sets the calendar back to the current time.
        fragment.calendar.setTimeInMillis(0);
        ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS); // the timer refreshes from now
        assertTrue(fragment.calendar.getTimeInMillis() > 0);

        activity.onSearchRequested();
        // The query is set without submitting, so only the live filter runs.
        fragment.searchView.setQuery("2", false);
        until(() -> fragment.listView.getChildCount() == 1);
        // Only the first row's start is checked: the tram 2 label.
        assertEquals("2\n", TestSupport.texts(fragment.listView).substring(0, 2));
        activity.onSearchRequested();
        // Closing the search restores both rows, with tram 2 second.
        until(() -> fragment.listView.getChildCount() == 2);
        fragment.listView.performItemClick(fragment.listView.getChildAt(1), 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The row opens the timetable with route, direction and stop extras, shown here through
        // their toString forms.
        assertEquals("[tram] 2 FORWARD [5] Fő tér", open.getSerializableExtra("hu.pelradex.ROUTE") + " "
                + open.getSerializableExtra("hu.pelradex.DIRECTION") + " " + open.getSerializableExtra("hu.pelradex.STOP"));
        activity.findViewById(R.id.action_edit).performClick();
        assertEquals(FavoritesEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void remove(ListView list, int row) {
        // A press and release on the row's delete handle, which TestSupport dispatches through the
        // list.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) TestSupport.touch(list, list.getChildAt(row).findViewById(R.id.transport_list_item_delete), action);
    }

    private String saved() {
        List<Favorite> favourites = new ArrayList<>();
        // Reads the engine's stored favourites, not the editor's unsaved list. The result is short
        // names, each followed by a space.
        engine.fetchFavorites(favourites);
        String names = "";
        for (Favorite f : favourites) names += f.getRoute().getShortName() + " ";
        return names;
    }

    @Test
    public void editFavourites() throws Exception {
        // Three favourites stored in the order TEST, 2, M2.
        engine.addFavorite(engine.createFavorite("bus", "TEST", 0, "A"));
        engine.addFavorite(engine.createFavorite("tram", "2", 0, "Fő tér"));
        engine.addFavorite(engine.createFavorite("metro", "M2", 1, "Stadion"));
        FavoritesEditActivity activity = TestSupport.start(FavoritesEditActivity.class, new Intent());
        ListView list = ((FavoritesEditFragment) content(activity)).listView;
        // TEST's order handle is pressed in row 0 and released over row 2, giving 2, M2, TEST.
        // Removing row 1 then drops M2.
        TestSupport.touch(list, list.getChildAt(0).findViewById(R.id.transport_list_item_order), MotionEvent.ACTION_DOWN);
        TestSupport.touch(list, list.getChildAt(2), MotionEvent.ACTION_MOVE);
        TestSupport.touch(list, list.getChildAt(2), MotionEvent.ACTION_UP); // TEST dragged to the end
        remove(list, 1); // M2
        TestSupport.settle();
        assertEquals("2 TEST", TestSupport.text(list.getChildAt(0), R.id.transport_list_item_name) + " " + TestSupport.text(list.getChildAt(1), R.id.transport_list_item_name));
        // Back with unsaved changes asks first. The negative button keeps the editor open.
        TestSupport.key(activity, KeyEvent.KEYCODE_BACK);
        TestSupport.clickInDialog(R.id.theme_dialog_negative_button); // no: keep editing
        assertFalse(activity.isFinishing());
        // The confirm action saves the new order and closes the editor. FavCount then drops to the
        // saved 2.
        activity.findViewById(R.id.action_okedit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("2 TEST ", saved());
        assertEquals(2, AppPreferences.getInstance().getInt("FavCount", 0));

        activity = TestSupport.start(FavoritesEditActivity.class, new Intent());
        // A second edit removes row 0, and leaving through the positive button discards it, so the
        // stored favourites stay 2, TEST.
        remove(((FavoritesEditFragment) content(activity)).listView, 0);
        TestSupport.key(activity, KeyEvent.KEYCODE_BACK);
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button); // yes: leave unsaved
        assertTrue(activity.isFinishing());
        assertEquals("2 TEST ", saved());
    }

    @Test
    public void refreshIntervalFollowsTheNextTrip() throws Exception {
        engine.addFavorite(engine.createFavorite("tram", "2", 0, "Fő tér")); // daily 5:30, 8:00, 24:10
        FavoritesFragment fragment = content(TestSupport.start(FavoritesActivity.class, new Intent()));
        // Minutes after midnight paired with the expected delay. Against the trips at 5:30 and
        // 8:00: 5:28 is 2 minutes before a trip and gives 120 s, 5:29 is 1 minute before and gives
        // 60 s, 8:00 is the departure minute itself and gives 15 s, and 9:00 has no trip close by
        // and gives 600 s.
        int[][] cases = {{5 * 60 + 28, 120}, {5 * 60 + 29, 60}, {8 * 60, 15}, {9 * 60, 600}}; // minute of day, delay in s
        for (int[] c : cases) {
            // Reset every round, because add changes the calendar in place.
            fragment.calendar = TestSupport.at(6, 9, 0, 0);
            fragment.calendar.add(Calendar.MINUTE, c[0]);
            ((hu.pelradex.adapter.FavoriteListAdapter) fragment.adapter).refreshNextTrips(fragment.calendar);
            // Pending callbacks are dropped so the next scheduled main-looper task is the one just
            // posted. Its due time minus uptime is the delay.
            fragment.handler.removeCallbacksAndMessages(null);
            fragment.scheduleRefresh();
            assertEquals(c[1] * 1000L, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        }
    }
}
