/*
 * Tests the screens around the app itself: settings, the theme chooser, premium, about, analytics
 * dispatch and the menu badge. Every test starts from fresh static state with the sample timetable
 * installed. Billing is replaced by ActivityHooks built from four flags, either after setup or,
 * through paid, right after create, so the screen never sees its subscription change. Results are
 * read from views, stored preferences, started intents and the GAv3 log lines that analytics hits
 * leave; hit looks for one line holding every given field.
 */
package hu.pelradex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;
import hu.pelradex.services.ActivityHooks;
import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.AppRunner;

@RunWith(AppRunner.class)
public class PresenceScreensTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.installSample();
    }

    /** Billing answers: paid, visible, ready, cancelled. */
    private static ActivityHooks hooks(Activity a, final boolean... f) {
        return new ActivityHooks(a) {
            public boolean isAdvertEnabled() { return f[0]; }
            public boolean isVisible() { return f[1]; }
            public boolean isReady() { return f[2]; }
            public boolean isCancelled() { return f[3]; }
        };
    }

    /** A screen paid from its creation on. */
    private static <T extends BaseActivity> T paid(Class<T> c, boolean cancelled) throws Exception {
        ActivityController<T> ctl = Robolectric.buildActivity(c).create();
        // billing is swapped after create but before start and resume, so it answers paid for
        // everything the screen does from start on.
        ctl.get().billing = hooks(ctl.get(), true, true, true, cancelled);
        Field f = BaseActivity.class.getDeclaredField("wasSubscribed");
        f.setAccessible(true);
        // wasSubscribed is set to match the hooks. When it differs from billing, resume finishes
        // and restarts the screen, as restartsOnlyWhenThemeOrSubscriptionChanged shows.
        f.set(ctl.get(), true);
        return ctl.start().postCreate(null).resume().visible().get();
    }

    /** Whether an analytics hit holds all these fields. */
    private static boolean hit(String... fields) {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GAv3")) {
            boolean all = true;
            // all stays true only if every field appears in this one message; fields spread over
            // separate hits do not count.
            for (String p : fields) all &= l.msg.contains(p);
            if (all) return true;
        }
        return false;
    }

    private static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String dialogMessage() {
        // Needs a showing dialog. The message is the first child of the theme dialog's content
        // group.
        return txt(((ViewGroup) TestSupport.dialog().findViewById(R.id.theme_dialog_content)).getChildAt(0));
    }

    private static String next(Activity a) {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // screens in order.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static ListView list(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // populateItems lays out the adapter's rows, so getChildAt and performItemClick can reach
        // them.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void settingsListsRowsAndStoresStatistics() throws Exception {
        AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", true);
        SettingsActivity a = TestSupport.start(SettingsActivity.class, null);
        ListView list = list(a, R.id.settings_list);
        // There are twelve rows: the header at 0, the database row with its warning at 4, the
        // timetable location at 5, the theme at 7 and statistics at 11.
        assertEquals(12, list.getChildCount());
        assertEquals("ÉRTESÍTÉSEK", txt(list.getChildAt(0).findViewById(R.id.settingsHeaderTitle)));
        assertEquals("Menetrend helye: " + a.getString(R.string.phone_storage), txt(list.getChildAt(5).findViewById(R.id.settingsItemTitle)));
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.settingsItemWarning).getVisibility());
        assertEquals(View.GONE, list.getChildAt(7).findViewById(R.id.SettingsTheme).getVisibility());
        CheckBox stat = (CheckBox) list.getChildAt(11).findViewById(R.id.SettingsStatistics);
        assertTrue(stat.isChecked());
        assertTrue(hit("&cd=/settings"));

        // Tapping the statistics row unticks it and stores false under the box's id as a string
        // key. Dispatch is then switched off, which the log shows as period -1.
        shadowOf(list).performItemClick(11);
        assertFalse(stat.isChecked());
        assertFalse(AppPreferences.getInstance().getBoolean(String.valueOf(R.id.SettingsStatistics), true));
        assertTrue(hit("dispatch period -1"));
        // For an unpaid user the theme row opens PremiumActivity instead of the chooser.
        shadowOf(list).performItemClick(7);
        assertEquals(".PremiumActivity", next(a));
        CheckBox observer = (CheckBox) list.findViewById(R.id.SettingsTransportObserver);
        TestSupport.touch(list, observer, MotionEvent.ACTION_DOWN); // a tap on the box itself goes to its row
        TestSupport.touch(list, observer, MotionEvent.ACTION_UP);
        // A second of idling lets the list deliver the click it posts after the touch. The box
        // stays unticked, nothing is stored under its key, and PremiumActivity opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(observer.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains(String.valueOf(R.id.SettingsTransportObserver)));
        assertEquals(".PremiumActivity", next(a));
        shadowOf(list).performItemClick(8);
        assertEquals(".PremiumActivity", next(a));
        shadowOf(list).performItemClick(10);
        assertEquals(".AboutActivity", next(a));
    }

    @Test
    public void themeChooserChangesTheme() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        TestSupport.settle();
        // Billing turns paid only after setup, so row 7 now opens the chooser. peek keeps the
        // intent for building the chooser, and next then consumes it.
        TestSupport.paid(settings.get());
        shadowOf(list(settings.get(), R.id.settings_list)).performItemClick(7);
        Intent intent = shadowOf(settings.get()).peekNextStartedActivity();
        assertEquals(".ThemeChooserActivity", next(settings.get()));
        // Settings is paused as if the chooser covered it. Its resume below is where it reacts to
        // the change.
        settings.pause();
        ThemeChooserActivity t = Robolectric.buildActivity(ThemeChooserActivity.class, intent).setup().get();
        ViewGroup rows = (ViewGroup) t.findViewById(R.id.theme_list_content);
        // There are 27 rows, with the default first, and each row is tagged with its theme name
        // for findViewWithTag.
        assertEquals(27, rows.getChildCount());
        assertEquals(t.getString(R.string.theme_default), txt(rows.getChildAt(0).findViewById(R.id.theme_item_name)));
        TextView dark = (TextView) rows.findViewWithTag("Dark").findViewById(R.id.theme_item_name);
        assertEquals(t.getString(R.string.theme_dark), txt(dark));
        assertTrue(hit("&cd=/themes"));

        // Tapping Dark sets themeChanged. The Velvet tap comes while that change runs. After 800
        // ms the flag is clear and Dark is still stored, so the Velvet tap changed nothing.
        rows.findViewWithTag("Dark").performClick();
        assertTrue(t.themeChanged);
        rows.findViewWithTag("Velvet").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(t.themeChanged);
        assertEquals("Dark", AppPreferences.getInstance().getString("PreferencesSelectedTheme", ""));
        // The list, the background, the item text and the title take Dark's colours c0, c1, c3 and
        // c4 in turn.
        int c0 = t.getThemeManager().getThemeColor("Dark", R.attr.c0);
        assertEquals(c0, ((ColorDrawable) t.findViewById(R.id.theme_list).getBackground()).getColor());
        assertEquals(t.getThemeManager().getThemeColor("Dark", R.attr.c1), ((ColorDrawable) t.getBackgroundView().getBackground()).getColor());
        assertEquals(t.getThemeManager().getThemeColor("Dark", R.attr.c3), dark.getCurrentTextColor());
        assertEquals(t.getThemeManager().getThemeColor("Dark", R.attr.c4), t.getTitleView().getCurrentTextColor());
        assertTrue(hit("&ec=themes", "&ea=change", "&el=Dark"));
        // The first broadcast sent is ACTION_APPWIDGET_UPDATE.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // On resume, settings finishes and starts SettingsActivity again. The new instance uses
        // the Dark style, and its base colour equals Dark's c0.
        settings.resume();
        assertTrue(settings.get().isFinishing());
        intent = shadowOf(settings.get()).peekNextStartedActivity();
        assertEquals(".SettingsActivity", next(settings.get()));
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals((long) R.style.PelraDex_Dark, (long) shadowOf(again).callGetThemeResId());
        assertEquals(c0, again.getThemeManager().getBaseColor());
    }

    @Test
    public void premiumUnpaid() throws Exception {
        // With the default billing, tapping buy shows no dialog at all.
        ActivityController<PremiumActivity> ctl = Robolectric.buildActivity(PremiumActivity.class).setup();
        PremiumActivity p = ctl.get();
        View buy = p.findViewById(R.id.premium_subscribe);
        assertEquals(p.getString(R.string.premium_buy), txt(buy));
        assertEquals(View.GONE, p.findViewById(R.id.premium_status).getVisibility());
        assertTrue(hit("&cd=/premium"));
        buy.performClick();
        assertNull(TestSupport.dialog());
        // Ready but not visible shows the internal error message; visible but not ready shows the
        // unsupported message.
        p.billing = hooks(p, false, false, true, false);
        buy.performClick();
        assertEquals(p.getString(R.string.premium_play_internalerror), dialogMessage());
        p.billing = hooks(p, false, true, false, false);
        buy.performClick();
        assertEquals(p.getString(R.string.premium_play_unsupported), dialogMessage());

        // The test button answers with thanks. After a pause and resume, the choice is stored as
        // test, tracked as an event, and the test buttons are gone.
        p.findViewById(R.id.premium_test).performClick();
        assertEquals(p.getString(R.string.premium_thanks), txt(p.findViewById(R.id.premium_test)));
        ctl.pause().resume();
        assertEquals("test", AppPreferences.getInstance().getString("PreferencesPremiumWouldDo", null));
        assertTrue(hit("&ec=premium", "&ea=wouldDo", "&el=test"));
        assertEquals(View.GONE, p.findViewById(R.id.premium_test_buttons).getVisibility());
    }

    @Test
    public void premiumPaidShowsStatus() throws Exception {
        // Both paid screens expect the same expiration text, formatted by the theme manager.
        PremiumActivity p = paid(PremiumActivity.class, false);
        String date = p.getThemeManager().formatDate(p.billing.getExpiration()).toString();
        assertEquals(p.getString(R.string.premium_unsubscribe), txt(p.findViewById(R.id.premium_subscribe)));
        assertEquals(p.getString(R.string.premium_status_renewing, date), txt(p.findViewById(R.id.premium_status)));
        // A subscriber's button unsubscribes, and tapping it shows the unsubscribe description in
        // a dialog.
        p.findViewById(R.id.premium_subscribe).performClick();
        assertEquals(p.getString(R.string.premium_unsubscribe_desc), dialogMessage());
        // A cancelled subscription keeps the same date but uses the cancelled wording.
        p = paid(PremiumActivity.class, true);
        assertEquals(p.getString(R.string.premium_status_cancelled, date), txt(p.findViewById(R.id.premium_status)));
    }

    @Test
    public void aboutLinks() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("PelraDex", txt(a.findViewById(R.id.about_app_name)));
        assertEquals(a.getString(R.string.about_version, "1.0"), txt(a.findViewById(R.id.about_app_version)));
        assertTrue(hit("&cd=/about"));
        ListView list = list(a, R.id.about_options);
        String[] want = {"market://details?id=" + a.getPackageName(), "Db Version: 1", "http://www.facebook.com/transitapp",
                "http://twitter.com/TransitApp", "http://timetable.example/", "http://designer.example/", "http://developer.example/"};
        String[] events = {"review", "email", "facebook", "twitter", "apppage", "designerpage", "developerpage"};
        // Entries 0 to 3 are list rows and 4 to 6 are views, so ids[i - 4] maps entry 4 to the
        // logo.
        int[] ids = {R.id.about_app_logo, R.id.about_trn, R.id.about_lanneria};
        for (int i = 0; i < 7; i++) {
            if (i < 4) shadowOf(list).performItemClick(i); else a.findViewById(ids[i - 4]).performClick();
            Intent in = shadowOf(a).getNextStartedActivity();
            // Entry 1 starts a chooser, so its text sits in the wrapped intent's EXTRA_TEXT. The
            // others carry a data URI. endsWith ignores whatever comes before the expected tail.
            String got = i == 1 ? ((Intent) in.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT) : in.getDataString();
            assertTrue(got, got.endsWith(want[i]));
            assertTrue(hit("&ec=about", "&ea=" + events[i]));
        }
        ReflectionHelpers.setField(PelraDex.getInstance(), "routeEngine", null); // as when the native library fails to load
        // Without a route engine the email is still sent, with - in place of the version.
        shadowOf(list).performItemClick(1);
        Intent email = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Db Version: -"));
    }

    @Test
    public void pushDownloadChecksAtOnceOnScreensWithoutFragments() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // onResult takes a push message the way the foreground screen would. NewVersionMessage
        // raises a dialog whose positive button leads to the screen tracked as /update.
        a.onResult("NewVersionMessage");
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertTrue(hit("&cd=/update"));
    }

    @Test
    public void restartsOnlyWhenThemeOrSubscriptionChanged() throws Exception {
        ActivityController<AboutActivity> ctl = Robolectric.buildActivity(AboutActivity.class).setup();
        // A pause and resume with nothing changed leaves the screen running.
        ctl.pause().resume();
        assertFalse(ctl.get().isFinishing());
        TestSupport.paid(ctl.get());
        // Once billing answers paid, the next resume finishes the screen and starts it again.
        ctl.pause().resume();
        assertTrue(ctl.get().isFinishing());
        assertEquals(".AboutActivity", next(ctl.get()));
    }

    @Test
    public void startupEventsOncePerProcess() throws Exception {
        // Two starts in one process must send the installation id event once, and the database
        // version event with version 1 at least once.
        TestSupport.start(FavoritesActivity.class, null);
        TestSupport.start(FavoritesActivity.class, null);
        int n = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GAv3")) n += l.msg.contains("&ea=instid") ? 1 : 0;
        assertEquals(1, n);
        assertTrue(hit("&ec=app", "&ea=dbVersion", "&el=1"));
    }

    @Test
    public void dispatchFollowsNetworkAndStatistics() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Statistics are switched off before the tracker is initialised.
        AppPreferences.getInstance().putBoolean(String.valueOf(R.id.SettingsStatistics), false);
        AnalyticsTracker.init(app);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The log is cleared so that only hits after the broadcast count.
        ShadowLog.clear();
        // After the looper idles, the broadcast reaches ConnectivityChangeReceiver. Wi-Fi
        // connected logs a dispatch period of 1800. No active network, which the receiver reports
        // as null, logs -1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hit("dispatch period 1800"));
        cm.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hit("dispatch period -1"));
    }

    @Test
    public void bpmIdDigestKeepsLeadingZeros() {
        // The expected digest starts with 0, so the hex string must keep its leading zeros to stay
        // 32 characters long.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));
    }

    @Test
    public void pendingCountBadgeHidesWhenNothingIsPending() throws Exception {
        AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", true);
        AppPreferences.getInstance().putInt("PreferencesPushWatchlistCount", 2);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView badge = (TextView) a.findViewById(R.id.menu_more_button_warning);
        AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", false);
        AppPreferences.getInstance().putInt("PreferencesPushWatchlistCount", 0);
        // updateMenu reads both preferences again. With nothing pending, the badge must be GONE.
        a.updateMenu();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
