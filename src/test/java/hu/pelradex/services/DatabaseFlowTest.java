/*
 * Drives the timetable database through real screens: the first-start download prompt, the
 * missing-engine error, recovery from a damaged install, the settings update row, migration of
 * legacy favourites, moving the database between phone and SD card storage, and failed downloads.
 * Each test starts from a fresh process with the servers reset and started, so server states set
 * by one test (failing updates, held version, outdated app) never reach the next. The helpers read
 * the current dialog's text, click settings rows by item id and pick a storage target, settling
 * after each click so queued work has finished before the assertions run.
 */
package hu.pelradex.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;
import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;
import hu.pelradex.activity.FavoritesActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.SettingsActivity;
import hu.pelradex.model.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AppRunner;
import standin.Servers;

/** The timetable database jobs through the screens: first download, retry, update row, migration, moving. */
@RunWith(AppRunner.class)
public class DatabaseFlowTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        Servers.reset();
        Servers.start();
    }

    /**
     * Joined text of every view in the current dialog. It is checked with contains, because the
     * message sits among other labels.
     */
    private static String shown() throws Exception {
        return TestSupport.texts(TestSupport.dialog().getWindow().getDecorView());
    }

    /**
     * Matches rows by their ListItem id rather than by position, and clicks every match. It then
     * settles so that the dialogs and jobs started by the click have run.
     */
    private static void clickRow(Activity a, int id) throws Exception {
        ListView list = a.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof ListItem && ((ListItem) list.getItemAtPosition(i)).getId() == id)
                list.performItemClick(null, i, i);
        TestSupport.settle();
    }

    /**
     * Opens the location dialog from its row, then clicks an entry in the first child list of the
     * dialog content. The tests use 0 for the SD card and 1 for phone storage.
     */
    private static void clickStorage(Activity a, int index) throws Exception {
        clickRow(a, R.id.SettingsDbLocation);
        ((ListView) ((ViewGroup) TestSupport.dialog().findViewById(R.id.theme_dialog_content)).getChildAt(0)).performItemClick(null, index, index);
        TestSupport.settle();
    }

    /**
     * Version of the database loaded in the shared route engine; the sample install reports 1.
     */
    private static int version() {
        return PelraDex.getRouteEngine().getVersion().getVersion();
    }

    @Test
    public void firstStartDownloadsToSdCardAndShowsFavorites() throws Exception {
        // A mounted card makes the SD card choice usable in the first-download dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FavoritesActivity a = TestSupport.start(FavoritesActivity.class, null);
        assertTrue(shown().contains(a.getString(R.string.ask_first_download_message)));
        TestSupport.clickInDialog(R.id.dialog_ask_download_sd_text);
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        // Searches every dialog shown during the run, not only the current one, so a progress
        // dialog that is no longer on top still counts.
        boolean progress = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            progress |= d.findViewById(R.id.theme_dialog_progress_percent) != null;
        assertTrue(progress);
        // The database must exist only on external storage, with no database directory left in
        // internal files.
        assertTrue(new File(a.getExternalFilesDir(null), "database/drouteext-gtfs.sqlite").isFile());
        assertFalse(new File(a.getFilesDir(), "database").exists());
        assertEquals(1, version());
        TextView empty = a.findViewById(R.id.transport_list_empty);
        // A freshly downloaded database has no favourites, so the empty-list label is shown.
        assertTrue(empty.isShown());
        assertEquals(a.getString(R.string.favorite_list_empty), empty.getText().toString());
    }

    @Test
    public void noRouteEngineShowsError() throws Exception {
        ReflectionHelpers.setField(PelraDex.getInstance(), "routeEngine", null); // as when the native library fails to load
        FavoritesActivity a = TestSupport.start(FavoritesActivity.class, null);
        assertTrue(shown().contains(a.getString(R.string.error_unsatisfied_link)));
    }

    @Test
    public void firstStartNoClosesApp() throws Exception {
        FavoritesActivity a = TestSupport.start(FavoritesActivity.class, null);
        TestSupport.clickInDialog(R.id.theme_dialog_negative_button);
        // Declining the first download leaves nothing to show, so the activity finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void corruptDatabaseRetryDownloadsAgain() throws Exception {
        TestSupport.installSample();
        // Deleting one file of the installed sample makes startup report a damaged database.
        // Accepting the prompt downloads version 1 again.
        new File(PelraDex.getAppContext().getFilesDir(), "database/trips.txt").delete();
        FavoritesActivity a = TestSupport.start(FavoritesActivity.class, null);
        assertTrue(shown().contains(a.getString(R.string.corrupt_database_message)));
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertEquals(1, version());
        assertTrue(a.findViewById(R.id.transport_list_empty).isShown());
    }

    @Test
    public void updateRowNoUpdateAppUpdateAndServerError() throws Exception {
        TestSupport.installSample();
        SettingsActivity s = TestSupport.start(SettingsActivity.class, null);
        // The same row is clicked three times, each time with a different server state: up to
        // date, then app too old (accepting opens the store page), then a failing download.
        clickRow(s, R.id.SettingsUpdate);
        assertTrue(shown().contains(s.getString(R.string.mo_update_message)));
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        Servers.setAppOutdated(true);
        clickRow(s, R.id.SettingsUpdate);
        assertTrue(shown().contains(s.getString(R.string.update_application_message)));
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertEquals("market://details?id=hu.pelradex.activity", shadowOf(s).getNextStartedActivity().getDataString());
        Servers.setUpdateFailing(true);
        clickRow(s, R.id.SettingsUpdate);
        assertTrue(shown().contains(s.getString(R.string.update_download_error)));
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        // In settings a failed download only reports the error. Unlike the first-download failure,
        // it does not close the screen.
        assertFalse(s.isFinishing());
    }

    @Test
    public void updateRowNewDatabaseCancelKeepsDownloadInstalls() throws Exception {
        // The server now offers version 2 while the sample installs version 1.
        Servers.setHeldVersion(2, "2024-07-01 00:00:00");
        TestSupport.installSample();
        // This flag makes settings show a "!" marker, found as a line of its own in the collected
        // texts.
        AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", true);
        SettingsActivity s = TestSupport.start(SettingsActivity.class, null);
        assertTrue(TestSupport.texts(s.getWindow().getDecorView()).contains("\n!\n"));
        clickRow(s, R.id.SettingsUpdate);
        String text = shown();
        // The dialog shows both the installed database date and the offered one.
        assertTrue(text, text.contains("2024. June 01.") && text.contains("2024. July 01."));
        // Cancel keeps version 1 loaded. The second click accepts and installs version 2, which
        // also clears the marker.
        TestSupport.clickInDialog(R.id.theme_dialog_negative_button);
        assertEquals(1, version());
        clickRow(s, R.id.SettingsUpdate);
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertEquals(2, version());
        assertFalse(TestSupport.texts(s.getWindow().getDecorView()).contains("\n!\n"));
    }

    @Test
    public void installMigratesLegacyFavorites() throws Exception {
        File legacy = new File(PelraDex.getAppContext().getFilesDir(), "legacy.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        // Of the three legacy rows, the one with stop "Nowhere" is expected to be dropped. The
        // other two come back with M2 Stadion first and TEST B second.
        old.execSQL("CREATE TABLE favorite (transportType TEXT, transportName TEXT, directionIndex INTEGER, stopName TEXT, count INTEGER)");
        old.execSQL("INSERT INTO favorite VALUES (?, ?, ?, ?, ?)", new Object[] {"bus", "TEST", 0, "B", 2});
        old.execSQL("INSERT INTO favorite VALUES (?, ?, ?, ?, ?)", new Object[] {"metro", "M2", 1, "Stadion", 1});
        old.execSQL("INSERT INTO favorite VALUES (?, ?, ?, ?, ?)", new Object[] {"bus", "TEST", 0, "Nowhere", 3});
        old.close();
        // The stored path tells the install where the legacy favourites are. Afterwards the file
        // is deleted and the preference holds an empty string.
        AppPreferences.getInstance().putString("databaseFilePath", legacy.getPath());
        FavoritesActivity a = TestSupport.start(FavoritesActivity.class, null);
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        List<Favorite> favorites = new ArrayList<>();
        PelraDex.getRouteEngine().fetchFavorites(favorites);
        assertEquals(2, favorites.size());
        assertEquals("M2 Stadion", favorites.get(0).getRoute().getShortName() + " " + favorites.get(0).getStop().getName());
        assertEquals("TEST B", favorites.get(1).getRoute().getShortName() + " " + favorites.get(1).getStop().getName());
        assertFalse(legacy.exists());
        assertEquals("", AppPreferences.getInstance().getString("databaseFilePath", null));
        // Both migrated favourites are listed on the favourites screen.
        assertEquals(2, ((ListView) a.findViewById(R.id.transport_list_view)).getCount());
    }

    @Test
    public void dbLocationMovesBetweenPhoneAndSdCard() throws Exception {
        TestSupport.installSample();
        SettingsActivity s = TestSupport.start(SettingsActivity.class, null);
        File phone = new File(s.getFilesDir(), "database"), sd = new File(s.getExternalFilesDir(null), "database");
        // With the card unmounted, choosing SD card only shows a toast and leaves the phone copy
        // in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        clickStorage(s, 0);
        assertEquals(s.getString(R.string.sd_card_not_mounted), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DRouteEngine before = PelraDex.getRouteEngine();
        clickStorage(s, 0);
        assertTrue(new File(sd, "drouteext-gtfs.sqlite").isFile());
        assertFalse(phone.exists());
        // Moving replaces the shared route engine with a new instance, so a reference taken before
        // the move points at the old engine.
        assertNotSame(before, PelraDex.getRouteEngine());
        assertEquals(1, version());
        // After the move, the location row summary ends with the storage name after a colon.
        assertTrue(TestSupport.texts(s.getWindow().getDecorView()).contains(": " + s.getString(R.string.sd_card)));
        // Moving back to phone storage copies the database there and removes the external
        // directory.
        clickStorage(s, 1);
        assertTrue(new File(phone, "drouteext-gtfs.sqlite").isFile());
        assertFalse(sd.exists());
        assertEquals(1, version());
    }

    @Test
    public void failedDownloadLeavesOldDatabase() throws Exception {
        Servers.setHeldVersion(2, "2024-07-01 00:00:00");
        TestSupport.installSample();
        SettingsActivity s = TestSupport.start(SettingsActivity.class, null);
        clickRow(s, R.id.SettingsUpdate);
        // Failure is switched on after the update dialog has opened, so it hits the download
        // started by the positive button.
        Servers.setUpdateFailing(true);
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertTrue(shown().contains(s.getString(R.string.update_download_error)));
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertFalse(s.isFinishing());
        // The partial update directory is removed and version 1 stays loaded.
        assertFalse(new File(s.getFilesDir(), "update").exists());
        assertEquals(1, version());
    }

    @Test
    public void firstDownloadErrorsCloseApp() throws Exception {
        Servers.setUpdateFailing(true);
        FavoritesActivity a = TestSupport.start(FavoritesActivity.class, null);
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertTrue(shown().contains(a.getString(R.string.ask_first_download_error)));
        TestSupport.clickInDialog(R.id.theme_dialog_positive_button);
        assertTrue(a.isFinishing());
        // After the failed first download, loadDatabase yields null.
        assertNull(PelraDex.getInstance().loadDatabase(9));
    }
}
