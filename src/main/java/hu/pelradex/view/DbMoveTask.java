/*
 * Moves the "database" directory between the app's internal files directory and its external files
 * directory off the UI thread, behind a waiting dialog. Android runs the steps in order:
 * onPreExecute shows the dialog, doInBackground copies and then deletes, and onPostExecute closes
 * the dialog. On success it stores the new location in preferences, refreshes the settings list
 * and reopens the route engine. On failure it shows an error dialog and leaves the stored location
 * unchanged.
 */
package hu.pelradex.view;

import android.os.AsyncTask;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.AppUtils;

import java.io.File;

class DbMoveTask extends AsyncTask<Void, Void, Boolean> {
    final SettingsFragment owner;
    final boolean fromSdCard;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is only valid while the task
     * runs.
     */
    private ThemeDialog progressDialog;

    DbMoveTask(SettingsFragment owner, boolean fromSdCard) {
        this.owner = owner;
        this.fromSdCard = fromSdCard;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ThemeDialog(owner.getActivity());
        progressDialog.setTitle(R.string.db_move_title);
        progressDialog.setMessage(R.string.db_move_message);
        progressDialog.showWaiting();
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // When fromSdCard is true, the source is external storage and the target is internal
        // storage.
        final File from = new File(fromSdCard ? owner.getActivity().getExternalFilesDir(null) : owner.getActivity().getFilesDir(), "database");
        final File to = new File(fromSdCard ? owner.getActivity().getFilesDir() : owner.getActivity().getExternalFilesDir(null), "database");
        try {
            // The target directory must exist or be created; if neither works the move fails
            // before anything is copied.
            if (to.exists() || to.mkdirs()) {
                // Each entry listed directly under the source is copied to the target under the
                // same name.
                for (File temp: from.listFiles())
                    AppUtils.getInstance().copyFile(temp, new File(to, temp.getName()));
                // The source is deleted only after the copy loop has finished without an
                // exception.
                AppUtils.getInstance().deleteFile(from, true);
            } else {
                return false;
            }
        } catch (Exception e) {
            // On any exception the target directory is deleted and the move is reported as failed.
            AppUtils.getInstance().deleteFile(to, true);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressDialog.dismiss();
        if (success) {
            // The stored flag is the opposite of the source: moving fromSdCard=true leaves the
            // database internal, so false is saved.
            AppPreferences.getInstance().putBoolean("PreferencesDbStorageOnSdCard", !fromSdCard);
            owner.adapter.notifyDataSetChanged();
            ((PelraDex) owner.getActivity().getApplication()).reopenRouteEngine();
        } else {
            new ThemeDialog(owner.getActivity()).showDialog(R.string.error, R.string.db_move_error, R.string.ok, null);
        }
    }
}
