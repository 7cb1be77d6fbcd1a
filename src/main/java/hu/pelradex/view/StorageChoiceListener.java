/*
 * Acts on the storage picked in the database location dialog, where index 0 is SD card and 1 is
 * phone storage. Picking the current location does nothing. Moving away from the SD card is always
 * attempted. Moving onto it needs mounted external storage, or else a toast is shown.
 */
package hu.pelradex.view;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;

class StorageChoiceListener implements AdapterView.OnItemClickListener {
    final SettingsFragment owner;

    StorageChoiceListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int whichButton, long id) {
        boolean onSdCard = AppPreferences.getInstance().getBoolean("PreferencesDbStorageOnSdCard", false);
        // For example, with the database already on the phone (false), picking index 1 returns
        // here.
        if (whichButton == 0 && onSdCard || whichButton == 1 && !onSdCard)
            return;
        if (onSdCard || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The event label and the moveDatabase argument both name the current location, which
            // is the source of the move.
            owner.tracker.trackEvent("settings", "changeDbStorage", onSdCard ? "sdCard" : "phoneStorage", 0L);
            owner.moveDatabase(onSdCard);
        } else {
            Toast.makeText(owner.getActivity(), R.string.sd_card_not_mounted, Toast.LENGTH_SHORT).show();
        }
    }
}
