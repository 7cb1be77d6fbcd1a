/*
 * Tests the drop-down menu on a route's trip list. It checks the badge total, opening and closing
 * the popup by button and by keys, the watchlist and settings rows, and the screen each row
 * starts, including the route type it passes and whether it brings an existing screen to the
 * front.
 */
package hu.pelradex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;
import hu.pelradex.services.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppRunner;

/** The drop-down menu of the screens. */
@RunWith(AppRunner.class)
public class BrowseMenuTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void menuOpensScreensAndShowsBadges() throws Exception {
        // TripListActivity needs a real route, so the sample timetable must be installed before
        // findRoute(10).
        TestSupport.installSample();
        AppPreferences.getInstance().putInt("PreferencesPushWatchlistCount", 2);
        AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", true);
        TripListActivity activity = TestSupport.start(TripListActivity.class, new Intent().putExtra("hu.pelradex.ROUTE", PelraDex.getRouteEngine().findRoute(10)));
        // The badge adds the watchlist count and one for the uninstalled update: 2 + 1 = 3.
        assertEquals("3", ((TextView) activity.moreButton.findViewById(R.id.menu_more_button_warning)).getText().toString());

        activity.moreButton.performClick();
        assertTrue(activity.menuPopup.isShowing());
        // With a warning present, the popup takes the wider menu width.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.menu_width_with_warning), activity.menuPopup.getWidth());
        TestSupport.key(activity, KeyEvent.KEYCODE_BACK);
        // Back closes only the popup; the screen keeps running, and the menu key opens the popup
        // again.
        assertFalse(activity.menuPopup.isShowing() || activity.isFinishing());
        TestSupport.key(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.menuPopup.isShowing());

        ListView menu = (ListView) activity.menuPopup.getContentView();
        // The rows are built straight from the adapter. Row 8 is the watchlist with its count, and
        // row 9, settings, carries the update warning 1 and has no separator.
        View watchlist = activity.menuAdapter.getView(8, null, menu), settings = activity.menuAdapter.getView(9, null, menu);
        assertEquals("Figyelő 2", ((TextView) watchlist.findViewById(R.id.menu_item_title)).getText() + " "
                + ((TextView) watchlist.findViewById(R.id.menu_item_warning)).getText());
        assertEquals("1", ((TextView) settings.findViewById(R.id.menu_item_warning)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.menu_item_separator).getVisibility());

        String opened = "";
        for (int i = 0; i < menu.getCount(); i++) {
            // A click with a null view still reaches the listener. Each started intent is taken
            // off the record right after its click, so intents do not pile up.
            menu.performItemClick(null, i, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Each entry is the short class name, then :type when a route type extra is present,
            // then ^ when FLAG_ACTIVITY_REORDER_TO_FRONT is set.
            opened += next.getComponent().getShortClassName() + (next.hasExtra("hu.pelradex.ROUTE.type") ? ":" + next.getStringExtra("hu.pelradex.ROUTE.type") : "")
                    + ((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 ? "^" : "") + " ";
        }
        assertEquals(".FavoritesActivity^ .TransportListActivity:bus .TransportListActivity:tram .TransportListActivity:metro "
                + ".TransportListActivity:troley .TransportListActivity:night .TransportListActivity:suburban .TransportListActivity:other "
                + ".PremiumActivity^ .SettingsActivity^ ", opened);
        assertTrue(activity.isFinishing()); // the timetable leaves on menu navigation
    }
}
