/*
 * Downloads a zip archive from the update URL plus the host's file name, unpacks its files flat
 * into an update folder, swaps that folder in as the database folder and then migrates favorites
 * from an older database file. onPreExecute shows a progress dialog that the back button cannot
 * close. doInBackground does the network and file work and reports through publishProgress.
 * onPostExecute dismisses the dialog and tells the host listener. The route engine is closed
 * before the old database folder is deleted and is reopened only after the rename, so it stays
 * closed while the folders change.
 */
package hu.pelradex.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.util.AppUtils;
import hu.pelradex.view.ThemeDialog;
import hu.lanneria.drouteengine.Favorite;
import hu.lanneria.drouteengine.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// downloads and installs the database update, then migrates old favorites
class UpdateTask extends AsyncTask<Void, Long, Boolean> {
	
	/**
	 * Created in onPreExecute and then used on the UI thread by onProgressUpdate and
	 * onPostExecute.
	 */
	private ThemeDialog progressDialog;
	/**
	 * Supplies the activity, file name, update mode, listener and error message;
	 * UpdateDialogClickListener reads it as well.
	 */
	final UpdateChecker host;

	UpdateTask(UpdateChecker host) {
		this.host = host;
	}

	@Override
	protected void onPreExecute() {
		// An exception while building the dialog is caught, so the download still starts.
		try {
			progressDialog = new ThemeDialog(host.activity);
            progressDialog.setTitleText("Let\u00f6lt\u00e9s");
            progressDialog.showProgress();
            progressDialog.setCancelable(false); // dialog can't be closed with back button
            progressDialog.show();
        } catch(Exception e) { com.a.a.d.a(e); }
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Read once, so the download, the database swap and the cleanup after a failure all use
		// the same storage root.
		boolean external = AppPreferences.getInstance().getBoolean(
				"PreferencesDbStorageOnSdCard", false);
		HttpURLConnection urlConnection = null;
		try {
			String updateFileUrl = host.activity
					.getString(R.string.check_update_url) + host.fileName;
			urlConnection = (HttpURLConnection) new URL(
					updateFileUrl).openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);

			// connect
			urlConnection.connect();
			// check response code
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// problem handled by onPostExecute()
				return false;
			}

			// create new update folder
			File filesDir = external ? host.activity
					.getExternalFilesDir(null) : host.activity.getFilesDir();
			File updateDir = new File(filesDir,
					"update");
			// Removes whatever an earlier unfinished run left, so mkdirs has to create the folder
			// anew; if it cannot, the task returns false.
			AppUtils.getInstance().deleteFile(updateDir, true);
			if (!updateDir.mkdirs()) {
				// problem handled by onPostExecute()
				return false;
			}

			// download the file
			ZipInputStream is = new ZipInputStream(
					urlConnection.getInputStream());

			// get total file size
			String contentLengthHeaderField = urlConnection
					.getHeaderField("Content-Length");
			// Null when the server sends no Content-Length; progress then counts files instead of
			// bytes.
			Long contentLength = contentLengthHeaderField != null ? Long
					.valueOf(contentLengthHeaderField) : null;

			int length;
			long sumBytes = 0;
			byte[] buffer = new byte[1024];
			ZipEntry ze;

			int processedFiles = 0;
			// Fixed total used for progress only when the byte size is unknown.
			int totalFiles = 11;
			// download zip file
			while ((ze = is.getNextEntry()) != null) {
				if (ze.isDirectory())
					continue;

				long downloadSize = ze.getCompressedSize();
				long realSize = ze.getSize();

				// get filename
				String filename = ze.getName();
				// Keeps only the part after the last slash, so every entry lands directly in the
				// update folder; for example "data/stops.db" becomes "stops.db".
				int lastSlash = ze.getName().lastIndexOf("/");
				if (lastSlash >= 0)
					filename = ze.getName().substring(lastSlash + 1);

				// save file
				FileOutputStream out = new FileOutputStream(new File(
						updateDir.getAbsolutePath(), filename));
				try {
					// ZipInputStream.read returns -1 at the end of the current entry, not of the
					// whole archive, so this loop copies exactly one file.
					while ((length = is.read(buffer)) >= 0) {
						out.write(buffer, 0, length);
						
						// update progress
						if (contentLength != null) {
							// Scales the uncompressed bytes read to compressed bytes, so the sum
							// can be compared with Content-Length; for an entry of 4000 bytes
							// compressed to 1000, a 1024-byte read adds floor(1024 / 4000 * 1000)
							// = 256.
							sumBytes = (long) (sumBytes + Math.floor((double) length
									/ (double) realSize * (double) downloadSize));
							publishProgress(contentLength, sumBytes);
						}
					}
				} finally {
					out.close();
				}
				// update progress if we don't know the total size
				if (contentLength == null)
					publishProgress(totalFiles * 1L, ++processedFiles * 1L);
			}
			// indicate end of download
			if (contentLength == null)
				publishProgress(totalFiles * 1L, totalFiles * 1L);
			else
				publishProgress(contentLength, contentLength);
				
			is.close();
			
			// close database connections before deleting
			Util.closeRes(PelraDex.getRouteEngine());

			// delete old database dir
			filesDir = external ? host.activity
					.getExternalFilesDir(null) : host.activity.getFilesDir();
			File databaseDir = new File(filesDir,
					"database");
			// The old folder is removed first, so the rename below has a free target.
			AppUtils.getInstance().deleteFile(databaseDir, true);
			filesDir = external ? host.activity
					.getExternalFilesDir(null) : host.activity.getFilesDir();
			// Paths are rebuilt from the same storage root; the update folder now holds the
			// downloaded files.
			updateDir = new File(filesDir, "update");
			databaseDir = new File(filesDir, "database");
			// rename update dir to database
			if (!updateDir.renameTo(databaseDir))
				return false;
			
			// reopen connections to the database
			PelraDex app = (PelraDex)host.activity.getApplication();
			// SQLite and IO errors in the migration below are caught locally, so they leave the
			// task's true result intact.
			app.reopenRouteEngine();
			
			// migrate user's former favorites
			// obtain old database location from preferences
			String databaseFile = AppPreferences.getInstance().getString(
					"databaseFilePath", "");
			// When no path was ever stored, the preference yields its empty default and the
			// migration is skipped.
			if (!"".equals(databaseFile)) {
				File favDbFile = new File(databaseFile);
				if (favDbFile.isFile() && favDbFile.canRead()) {
					SQLiteDatabase db = null;
					Cursor cursor = null;
					try {
						// loadDatabase must return true before favorites can be created; null or
						// false raises an IOException, which skips the migration and keeps the old
						// file and its stored path.
						Boolean loaded = ((PelraDex) host.activity
								.getApplication()).loadDatabase(13);
						if (loaded == null || !loaded) {
							throw new IOException(
									"Invalid load result: "
											+ loaded);
						}

						// migrate
						db = SQLiteDatabase.openDatabase(databaseFile, null,
								SQLiteDatabase.OPEN_READONLY);
						Favorite item;
						// Rows come in ascending count order, so favorites are added from the
						// lowest count to the highest.
						cursor = db
								.rawQuery(
										"SELECT transportType, transportName, directionIndex, stopName FROM favorite "
												+ "ORDER BY count", null);
						while (cursor.moveToNext()) {
							String transportType = cursor.getString(0);
							String transportName = cursor.getString(1);
							int directionIndex = cursor.getInt(2);
							String stopName = cursor.getString(3);
							// A null result means the route engine made no favorite; the row is
							// then only reported as failed and is not added.
							item = PelraDex.getRouteEngine().createFavorite(
									transportType, transportName,
									directionIndex, stopName);

							// Builds an analytics label from the non-null columns, such as
							// "type(bus) name(4) directionId(1) stopName(Main) ".
							StringBuilder details = new StringBuilder();
							if (transportType != null)
								details.append("type(").append(transportType)
										.append(") ");
							if (transportName != null)
								details.append("name(").append(transportName)
										.append(") ");
							details.append("directionId(")
									.append(directionIndex).append(") ");
							if (stopName != null)
								details.append("stopName(").append(stopName)
										.append(") ");
							if (item != null) {
								PelraDex.getRouteEngine().addFavorite(item);
								AnalyticsTracker.getInstance().trackEvent(
										"update",
										"migrateDbSuccess",
										details.toString(), 0L);
							} else {
								AnalyticsTracker.getInstance().trackEvent(
										"update",
										"migrateDbFail",
										details.toString(), 0L);
							}
						}
						cursor.close();
						cursor = null;
						db.close();
						db = null;

						// delete old file
						AppPreferences.getInstance().putString("databaseFilePath", "");
						// The path is cleared and the file deleted only after every row was read,
						// so a migration that failed is attempted again the next time this task
						// runs.
						favDbFile.delete();
					} catch (SQLiteException e) {
						com.a.a.d.a(e);
					} catch (IOException e) {
						com.a.a.d.a(e);
					} finally {
						// Closes the cursor and database only when an exception skipped the normal
						// close above; the nulled variables prevent a second close.
						if (cursor != null)
							cursor.close();
						if (db != null)
							db.close();
					}
				}
			}

			return true;
		} catch (Exception e) {
			com.a.a.d.a(e);
			// Removes the partly filled update folder after any failure not caught inside.
			AppUtils.getInstance().deleteFile(new File(external ? host.activity.getExternalFilesDir(null)
							: host.activity.getFilesDir(), "update"), true);
			return false;
		} finally {
			// also closes the download stream
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
        // progress[0] is the total and progress[1] the amount done, in bytes or files, both
        // narrowed to int for the dialog.
        progressDialog.updateProgress(progress[0].intValue(),
                progress[1].intValue());
    }

	@Override
	protected void onPostExecute(Boolean result) {
		// dismiss loading screen
		progressDialog.dismiss();

		// Only a successful install clears PreferencesDbUpdateNotInstalled; a failure leaves it
		// unchanged.
		if (result) {
			AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", false);
			
			// update finished successfully
			host.listener.onSuccess();
			return;
		}
		
		// download/install was not successful
		// show error
		ThemeDialog updateErrorDialog = new ThemeDialog(host.activity);
		// The dialog's button runs UpdateDialogClickListener, which finishes the activity in FIRST
		// mode or otherwise calls onFailure again, on top of the call right below.
		updateErrorDialog.showDialog(R.string.error, host.getDownloadErrorMessage(), R.string.ok, new UpdateDialogClickListener(this));
		// inform host about fail
		host.listener.onFailure();
	}
}
