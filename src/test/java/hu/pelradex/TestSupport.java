package hu.pelradex;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
        Field instance = PelraDex.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
        Field installationId = InstallationId.class.getDeclaredField("cachedId");
        installationId.setAccessible(true);
        installationId.set(null, null);
        PelraDex.enabled = false;
    }

    /** Builds the sample timetable into the app's phone-storage database folder and reopens the engine on it. */
    public static void installSample() throws Exception {
        SampleDatabase.build(new File(PelraDex.getAppContext().getFilesDir(), "database"));
        PelraDex.getInstance().reopenRouteEngine();
    }

    /** Runs the main looper until it and the AsyncTask pool have had nothing to do for a while (10 s at most). */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the view with this id in the latest dialog, then settles. */
    public static void clickInDialog(int id) throws InterruptedException {
        View view = dialog().findViewById(id);
        view.performClick();
        settle();
    }
}
