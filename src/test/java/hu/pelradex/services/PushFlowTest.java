/*
 * Tests push handling end to end against the servers: settings toggles that register the device or
 * change its flags, favourite changes that resend the route list, and token renewal after a
 * version change. It also covers incoming messages, which turn into notifications, dialogs or
 * badges depending on what is in the foreground, and the watch list screen with its cache and
 * empty states. Every test starts with a fresh process, reset servers and the sample timetable.
 * push replays the broadcast-then-service path of a delivery, and record reads what the server
 * holds for the stored registration id, so most tests change something on the device and then
 * compare that record.
 */
package hu.pelradex.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;
import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;
import hu.pelradex.activity.FavoritesActivity;
import hu.pelradex.activity.FavoritesEditActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.SettingsActivity;
import hu.pelradex.activity.TripListActivity;
import hu.pelradex.activity.UpdateActivity;
import hu.pelradex.activity.WatchListActivity;
import hu.pelradex.activity.WebViewActivity;
import hu.pelradex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.AppRunner;
import standin.Servers;

/** Push notices (settings, favourites sync, token, incoming messages) and the watch list. */
@RunWith(AppRunner.class)
public class PushFlowTest {

    /**
     * One message text, used both as a push payload and as the expected notification and dialog
     * content.
     */
    private static final String NOTICE = "Terelés a TEST buszon";
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        Servers.reset();
        Servers.start();
        TestSupport.installSample();
    }

    private Map<String, Object> record() {
        // Server-side record for the registration id kept in preferences. It is null when the
        // server holds nothing for that id, which versionChangeRenewsToken relies on.
        return Servers.pushRecord(prefs.getString("PreferencesPushRegistrationId", ""));
    }

    /** GCM delivers a message: the RECEIVE broadcast, then the service the receiver started. */
    private void push(String message) {
        // The receiver only starts the service. The started intent is therefore taken from the
        // shadow application and handled by calling onHandleIntent on the test thread, with the
        // looper idled around it so posted UI work runs.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("hu.pelradex.activity").putExtra("message", message));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        ShadowLooper.idleMainLooper();
    }

    private static String dialogTexts() {
        // Returns an empty string when no dialog is open, so contains checks fail instead of
        // throwing.
        return TestSupport.dialog() == null ? "" : TestSupport.texts(TestSupport.dialog().getWindow().getDecorView());
    }

    private static String badge(Activity activity) {
        TextView badge = (TextView) activity.findViewById(R.id.menu_more_button_warning);
        // The badge counts only while visible; a hidden badge reads as empty whatever text it
        // holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * Takes the next started intent and fails unless it targets the given screen.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the settings row with this id; returns its checkbox. */
    private static CheckBox tapRow(SettingsActivity activity, int id) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.settings_list);
        // populateItems makes the list create its row views, so the checkbox can be found among
        // the children.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(id);
            if (box != null) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return box;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void settingsTogglesRegisterWithPushServer() throws Exception {
        // The first toggle shows the device-add progress dialog before settle lets the request
        // finish.
        SettingsActivity activity = TestSupport.paid(TestSupport.start(SettingsActivity.class, null));
        CheckBox update = tapRow(activity, R.id.SettingsAutoUpdate);
        assertTrue(dialogTexts().contains(activity.getString(R.string.push_device_add)));
        TestSupport.settle();
        CheckBox observer = tapRow(activity, R.id.SettingsTransportObserver);
        TestSupport.settle();
        // Both toggles show in the checkboxes, in a stored preference flag and in the server
        // record. The record's route list is empty because no favourites exist yet.
        assertTrue(update.isChecked() && observer.isChecked() && prefs.getBoolean("2131427336", false));
        assertEquals(Map.of("updatePush", true, "favoritesPush", true, "routes", List.of()), record());
        tapRow(activity, R.id.SettingsAutoUpdate);
        TestSupport.settle();
        // Turning automatic updates off clears the checkbox, the flag and the server's updatePush
        // together.
        assertFalse(update.isChecked() || prefs.getBoolean("2131427336", true) || (Boolean) record().get("updatePush"));

        // With the push server failing, turning favourites push off fails. The checkbox and the
        // server record stay on, and an error dialog appears.
        Servers.setPushFailing(true);
        tapRow(activity, R.id.SettingsTransportObserver);
        TestSupport.settle();
        assertTrue(observer.isChecked() && (Boolean) record().get("favoritesPush"));
        assertTrue(dialogTexts().contains(activity.getString(R.string.push_error)));
    }

    @Test
    public void favouriteChangesResendFavourites() throws Exception {
        prefs.putBoolean("2131427338", true);
        Intent intent = new Intent().putExtra("hu.pelradex.ROUTE", PelraDex.getRouteEngine().findRoute("bus", "TEST"));
        View star = TestSupport.start(TripListActivity.class, intent).findViewById(R.id.action_favorite);
        // Tapping the star adds TEST as a favourite and sends the route list.
        star.performClick();
        TestSupport.settle();
        assertEquals(List.of("TEST"), record().get("routes"));
        // After the servers are reset, confirming the edit screen sends the same list again even
        // though nothing was edited.
        Servers.reset();
        shadowOf(Robolectric.buildActivity(FavoritesEditActivity.class).setup().get()).clickMenuItem(R.id.action_okedit);
        TestSupport.settle();
        assertEquals(List.of("TEST"), record().get("routes"));
        // A second tap removes the favourite, and the server receives an empty list.
        star.performClick();
        TestSupport.settle();
        assertEquals(List.of(), record().get("routes"));
    }

    @Test
    public void versionChangeRenewsToken() throws Exception {
        prefs.putString("PreferencesPushRegistrationId", "old");
        prefs.putBoolean("2131427338", true);
        new PushManager(app).syncFavorites(PelraDex.getRouteEngine());
        TestSupport.settle();
        assertNotNull(Servers.pushRecord("old"));
        // A stored version code that differs from the running build makes onCreate drop the old
        // token and register a new one with the same push settings.
        prefs.putInt("PreferencesVersionCode", 99);
        app.onCreate();
        TestSupport.settle();
        assertNull(Servers.pushRecord("old"));
        assertEquals(true, record().get("favoritesPush"));
        // The stored version is brought up to date, so the next start sees no change.
        assertFalse(AppUtils.getInstance().hasVersionChanged());
    }

    @Test
    public void newVersionPushInBackgroundOpensUpdateFlow() throws Exception {
        // No screen is open, so the message becomes a notification.
        push("NewVersionMessage");
        Notification n = notification(R.id.notification_update);
        assertEquals(app.getString(R.string.push_update_message), shadowOf(n).getContentText());
        // The notification opens UpdateActivity, which only forwards to the favourites screen.
        // That screen asks to download the update and shows a badge of 1.
        UpdateActivity trampoline = Robolectric.buildActivity(UpdateActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        FavoritesActivity activity = TestSupport.start(FavoritesActivity.class, shadowOf(trampoline).getNextStartedActivity());
        assertTrue(dialogTexts().contains(app.getString(R.string.ask_update_download_message)));
        assertEquals("1", badge(activity));
        // Accepting checks the server, which has no newer database, so the no-update message
        // follows.
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertTrue(dialogTexts().contains(app.getString(R.string.mo_update_message)));
    }

    @Test
    public void newVersionPushInForegroundAsksAndCancelRefreshesSettings() throws Exception {
        SettingsActivity activity = TestSupport.start(SettingsActivity.class, null);
        push("NewVersionMessage");
        // With settings in the foreground, no notification is posted; a badge and a dialog appear
        // instead. Cancelling redraws the list with the "!" marker.
        assertNull(notification(R.id.notification_update));
        assertEquals("1", badge(activity));
        TestSupport.clickInDialog(R.id.theme_dialog_negative_button);
        assertTrue(TestSupport.texts(activity.findViewById(R.id.settings_list)).contains("\n!\n"));
    }

    @Test
    public void watchListPushInBackgroundNotifiesAndOpensWatchList() throws Exception {
        push(null); // no text: nothing counted, and the wake lock is let go
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        push(NOTICE);
        // A single notice shows its own text.
        assertEquals(NOTICE, shadowOf(notification(R.id.notification_watchlist)).getContentText().toString());
        push("Pótlóbusz az M2 helyett");
        Notification n = notification(R.id.notification_watchlist);
        // A second notice changes the content text to a count of 2 and stacks both texts in the
        // expanded view, one per line.
        assertEquals(app.getString(R.string.push_watchlist_message, 2), shadowOf(n).getContentText().toString());
        assertEquals(NOTICE + "\nPótlóbusz az M2 helyett", shadowOf(n).getBigText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WatchListActivity.class.getName(), open.getComponent().getClassName());
        // Opening the watch list cancels the notification and resets the pending count to 0.
        Robolectric.buildActivity(WatchListActivity.class, open).setup();
        assertNull(notification(R.id.notification_watchlist));
        assertEquals(0, AppUtils.getInstance().getPendingCount());
    }

    private static void favourite(String type, String route, String stop) throws Exception {
        DRouteEngine engine = PelraDex.getRouteEngine();
        // The engine is loaded with every part plus favourites before createFavorite and
        // addFavorite are called.
        engine.load(DRouteEngine.DB_PART_ALL | DRouteEngine.DB_PART_FAV);
        engine.addFavorite(engine.createFavorite(type, route, 0, stop));
    }

    /** Opens the watch list from the menu of the favourites screen, as a paying user. */
    private ActivityController<WatchListActivity> open() throws Exception {
        FavoritesActivity favorites = TestSupport.paid(TestSupport.start(FavoritesActivity.class, null));
        // The menu key opens a popup list. The item whose value is "watchlist" is clicked, and the
        // intent it starts is used to build the watch list activity.
        TestSupport.key(favorites, KeyEvent.KEYCODE_MENU);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if ("watchlist".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, 0);
        }
        return Robolectric.buildActivity(WatchListActivity.class, started(favorites, WatchListActivity.class)).setup();
    }

    private static String shown(ActivityController<WatchListActivity> c) throws Exception {
        TestSupport.settle();
        return TestSupport.texts(c.get().findViewById(R.id.content));
    }

    @Test
    public void watchListShowsNewestFirstKeepsAndOpensNotices() throws Exception {
        favourite("bus", "TEST", "A");
        ActivityController<WatchListActivity> c = open();
        // The newest notice comes first, and the first fetch announces two new items in a toast.
        assertTrue(shown(c).matches("(?s)TEST busz: terelés\n.*Új menetrend a TEST és a 2-es vonalon\n.*"));
        assertEquals("2 új hír", ShadowToast.getTextOfLatestToast());
        shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
        // the 45-day-old notice has left the cache, the 2-day-old one stays and is not fetched again
        assertTrue(shown(c).matches("(?s)TEST busz: terelés\n[^\n]*\n[^\n]*\nA figyel.*"));
        // Tapping the first notice opens the web view screen, with the notice URL passed in the
        // intent.
        ListView list = (ListView) c.get().findViewById(R.id.watch_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("http://transit.example/notice/1.html", started(c.get(), WebViewActivity.class).getStringExtra("IntentParamWatchListUrl"));
    }

    @Test
    public void watchListTellsNoInternetNoFavouritesAllGood() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is the no-internet state. Restoring it and then pausing and
        // resuming makes the screen load again.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<WatchListActivity> c = open();
        assertEquals(app.getString(R.string.watch_list_no_internet) + "\n", shown(c));
        shadowOf(cm).setActiveNetworkInfo(network);
        c.pause().resume();
        // Online but with no favourites yet gives a message of its own.
        assertEquals(app.getString(R.string.watch_list_no_fav_yet) + "\n", shown(c));
        favourite("metro", "M2", "Vasútállomás");
        c.pause().resume();
        // With an M2 favourite, the server's M2 notice is listed; a refresh then shows the
        // all-good message.
        assertTrue(shown(c).startsWith("M2 metró: pótlóbusz\n"));
        shadowOf(c.get()).clickMenuItem(R.id.action_refresh);
        assertEquals(app.getString(R.string.watch_list_all_good) + "\n", shown(c));
    }

    @Test
    public void favouritesSummaryJoinsShortNames() throws Exception {
        PushManager manager = new PushManager(app);
        // A null list leaves the summary null, while an empty list yields an empty summary, so the
        // two cases stay apart.
        manager.updateFavoritesSummary(null);
        assertNull(manager.favoritesSummary);
        manager.updateFavoritesSummary(new ArrayList<Favorite>());
        assertEquals("", manager.favoritesSummary);
        favourite("bus", "TEST", "A");
        favourite("metro", "M2", "Vasútállomás");
        List<Favorite> favourites = new ArrayList<Favorite>();
        PelraDex.getRouteEngine().fetchFavorites(favourites);
        manager.updateFavoritesSummary(favourites);
        // Short names are joined with semicolons in favourite order, so TEST and M2 give TEST;M2.
        assertEquals("TEST;M2", manager.favoritesSummary);
    }

    @Test
    public void pushGoesToDialogOfPayingUserInForeground() throws Exception {
        FavoritesActivity activity = TestSupport.start(FavoritesActivity.class, null);
        // A non-paying user in the foreground gets no dialog. After paid, the same push opens one,
        // and the badge reads 2, counting the earlier notice too.
        push(NOTICE);
        assertNull(TestSupport.dialog());
        TestSupport.paid(activity);
        push(NOTICE);
        assertTrue(dialogTexts().contains(NOTICE));
        assertEquals("2", badge(activity));
        // Accepting opens the watch list, and no watch list notification is left behind.
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        started(activity, WatchListActivity.class);
        assertNull(notification(R.id.notification_watchlist));
    }
}
