/*
 * Shared test steps. They reset the app's static state between tests, install the sample timetable
 * where the app keeps its database, run the main looper and the AsyncTask pool until both are
 * quiet, and read or act on views, dialogs, keys and touches. freshProcess must come first in a
 * test's setup and installSample after it, because installSample reaches the app through the
 * instance that freshProcess sets. start settles before it returns, and at builds Calendar values
 * in the app's zone for timetable queries.
 */
package hu.pelradex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import hu.pelradex.activity.BaseActivity;
import hu.pelradex.services.ActivityHooks;
import hu.pelradex.util.InstallationId;

import standin.SampleDatabase;

/** Shared steps of the tests: the sample timetable installed as the app installs one, and a settled UI. */
public final class TestSupport {

    private TestSupport() {}

    /**
     * Makes the app's statics those of a fresh process: each test gets a new Application, but
     * PelraDex keeps only the first instance it sees. Call it in each test class's @Before.
     */
    public static void freshProcess() throws Exception {
        // The fields are found by name at run time, so renaming instance or cachedId in the app
        // breaks these tests only when they run.
        Field instance = PelraDex.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The current Application becomes PelraDex's instance, so getInstance and getAppContext
        // point at this test's app.
        instance.set(null, RuntimeEnvironment.getApplication());
        Field installationId = InstallationId.class.getDeclaredField("cachedId");
        installationId.setAccessible(true);
        // Clearing cachedId drops the previous test's installation id from memory.
        installationId.set(null, null);
        // With uiStarted false, the once-per-process startup events fire again in this test.
        PelraDex.uiStarted = false;
    }

    /** Builds the sample timetable into the app's phone-storage database folder and reopens the engine on it. */
    public static void installSample() throws Exception {
        // reopenRouteEngine makes the engine read the files that were just written.
        SampleDatabase.build(new File(PelraDex.getAppContext().getFilesDir(), "database"));
        PelraDex.getInstance().reopenRouteEngine();
    }

    /** Runs the main looper until it and the AsyncTask pool have had nothing to do for a while (10 s at most). */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // quiet counts passes in a row in which the pool has no active or queued task. Five in a
        // row end the loop, and any busy pass resets the count to 0. Each pass sleeps 10 ms, so at
        // least 50 ms of calm is needed and 1000 passes cap the wait at about 10 s.
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed gives null, so callers only see a live one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the view with this id in the latest dialog, then settles. */
    public static void clickInDialog(int id) throws InterruptedException {
        // Needs a dialog that is showing; otherwise dialog() is null and the lookup throws.
        View view = dialog().findViewById(id);
        view.performClick();
        settle();
    }

    /** Starts a screen as Android does (intent null: the plain one), then settles. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible. Settling afterwards lets the
        // AsyncTasks the screen started deliver their results.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Billing of this screen answers paid; only a test's own call makes it so. */
    public static <T extends BaseActivity> T paid(T activity) {
        // Overwrites the private billing field with hooks whose isAdvertEnabled answers true,
        // which the screens take as paid. All other answers stay those of ActivityHooks.
        ReflectionHelpers.setField(activity, "billing", new ActivityHooks(activity) {
            @Override public boolean isAdvertEnabled() { return true; }
        });
        return activity;
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible, non-empty texts under a view, one a line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // A non-empty TextView gives its text and a newline. An empty TextView gives nothing, and
        // a hidden view hides its whole subtree.
        if (view instanceof TextView) return ((TextView) view).length() == 0 ? "" : ((TextView) view).getText() + "\n";
        String out = "";
        // A visible view that is neither a TextView nor a ViewGroup skips the loop and gives an
        // empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out += texts(((ViewGroup) view).getChildAt(i));
        return out;
    }

    /** A key pressed and released. */
    public static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A touch on the middle of target, given to the list as a finger would. */
    public static void touch(View list, View target, int action) {
        int[] l = new int[2], t = new int[2];
        list.getLocationInWindow(l);
        target.getLocationInWindow(t);
        // Coordinates are relative to list. For a list at window y 100 and a target 60 px high at
        // y 300, y = 300 − 100 + 30 = 230. Down time, event time and meta state are all 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, t[0] - l[0] + target.getWidth() / 2f, t[1] - l[1] + target.getHeight() / 2f, 0));
    }

    /** Local time in the app's zone on a day of 2025 (month 1-12), or, for day 0, on today's date there. */
    public static Calendar at(int month, int day, int hour, int minute) {
        // today is read in the same zone, so day 0 follows that zone's date and not the JVM's
        // default zone.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest"));
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest"));
        // clear() also zeroes seconds and milliseconds, so equal arguments give equal instants.
        c.clear();
        // Calendar months count from 0, so month 6 is stored as 5.
        if (day > 0) c.set(2025, month - 1, day, hour, minute);
        else c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), hour, minute);
        return c;
    }
}
