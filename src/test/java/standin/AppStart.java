// Start harness: runs the app under Robolectric as Android does (the Application PelraDex, then the
// launcher FavoritesActivity) beside the stand-in servers, and writes what the screen shows.
package standin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import hu.pelradex.TestSupport;
import hu.pelradex.activity.FavoritesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes drawing a view into a Bitmap render real pixels, which the screenshot
 * relies on.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs as a plain program: failure traces go to standard error, and the exit status is 0 only
     * if the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started first so that requests made while the app starts find the servers listening; a
        // repeated call returns at once.
        Servers.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class, launcher).setup().get();
        TestSupport.settle();
        View screen = activity.getWindow().getDecorView();
        // A window that is not yet laid out measures 0, which createBitmap rejects, so each side
        // is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        File dir = new File("target");
        dir.mkdirs();
        String texts = TestSupport.texts(screen);
        Dialog dialog = TestSupport.dialog();
        if (dialog != null) {
            // Any open dialog is drawn over the screen on the same canvas, and its texts follow
            // the screen's.
            dialog.getWindow().getDecorView().draw(canvas);
            texts += TestSupport.texts(dialog.getWindow().getDecorView());
        }
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintStream out = new PrintStream(new FileOutputStream(new File(dir, "screen.txt")), true, "UTF-8")) {
            out.print(texts);
        }
        System.out.print(texts);
        System.out.println("Screen: target/screen.png, its texts: target/screen.txt");
    }
}
