/*
 * Receives a push notification value in its intent extras and stores it in preferences. It opens
 * the favourites screen when PelraDex.uiStarted is false and finishes at once without showing a
 * layout.
 */
package hu.pelradex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hu.pelradex.PelraDex;
import hu.pelradex.services.AppPreferences;

public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        String value = getIntent().getExtras().getString("IntentPushNotificationValue");
        AppPreferences.getInstance().putString("PreferencesPushNotificationValue", value);
        // Opens the favorites screen only when PelraDex.uiStarted is false.
        if (!PelraDex.uiStarted) {
            startActivity(new Intent(this, FavoritesActivity.class));
        }
        // Reached on both paths, so this activity never stays open.
        finish();
    }
}
