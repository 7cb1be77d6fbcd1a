/*
 * Drives the database update flow from an activity. Each entry method stores the caller's listener
 * and a mode, then checkUpdate runs CheckUpdateTask, whose result leads to showUpdateDialog or
 * startDownload. The package-private fields are shared state that the task and click listeners
 * read and write directly. updateType decides whether a found update downloads without asking and
 * which error message is shown, so it must be set before checkUpdate runs.
 */
package hu.pelradex.services;

import android.app.Activity;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.callback.LoadStateListener;
import hu.pelradex.view.ThemeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Az adatbázis frissítésével és letöltésével kapcsolatos Activity-k kezelése
 */
public class UpdateChecker {

	// 0 ha eslő letöltés
	private final String fallbackVersion = "0";
	Activity activity;
	// értesítendő hívó
	LoadStateListener listener;
	/**
	 * Set by every entry path before a check. FIRST and PUSH download without asking, while UPDATE
	 * shows a confirmation first.
	 */
	UpdateMode updateType;
	// az új adatbázis dátuma
	String releaseDate;
	// Fájlnév
	String fileName;
	// A fájl mérete
	String fileSize;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
	}

	/*
	 * Az első letöltés okozza
	 */
	public void askFirstDownload(LoadStateListener listener) {
		this.listener = listener;
		ThemeDialog dialog = new ThemeDialog(activity);
		dialog.setTitle(R.string.ask_first_download_title);
		dialog.setMessage(R.string.ask_first_download_message);
		dialog.setPositiveButton(R.string.yes, new ConfirmFirstDownloadListener(this));
		dialog.setNegativeButton(R.string.no, new CancelFirstDownloadListener(this));
		dialog.showDownloadChoice();
		// Not cancellable, so the user must answer yes or no.
		dialog.setCancelable(false);
		dialog.show();

	}

	/*
	 * Sérült adatbázis: újraletöltés felajánlása
	 */
	public void askRetryDatabase(LoadStateListener listener) {
		this.listener = listener;
		ThemeDialog dialog = new ThemeDialog(activity);
		dialog.setTitle(R.string.error);
		dialog.setMessage(R.string.corrupt_database_message);
		dialog.setPositiveButton(R.string.yes, new RetryDatabaseListener(this));
		dialog.setNegativeButton(R.string.no, new ExitOnErrorListener(this));
		dialog.inflateMessage();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void startPushUpdate(LoadStateListener listener) {
        this.listener = listener;
        updateType = UpdateMode.PUSH;
        // The route engine's numeric version is sent as text, e.g. 5 becomes "5".
        checkUpdate(PelraDex.getRouteEngine().getVersion().getVersion()+"");
	}
	
	/*
	 *  Verziószám ellenőrzése
	 */
	public void startUpdate(LoadStateListener listener) {
		this.listener = listener;
		updateType = UpdateMode.UPDATE;
		checkUpdate(PelraDex.getRouteEngine().getVersion().getVersion()+"");
	}

	/*
	 * Képernyő rögzítése az analitikában, majd a frissítés ellenőrzése
	 */
	void checkUpdate(String currentVersion) {
		AnalyticsTracker.getInstance().trackScreen("/update");
		new CheckUpdateTask(this, currentVersion).execute();
	}

	/**
	 * Dialog: új adatbázis verzió letöltése
	 */
	final void showUpdateDialog() {
		try {
			SimpleDateFormat format = new SimpleDateFormat();
			format.applyPattern("yyyy. MMMM dd.");
			// The installed database's release is printed in the long yyyy. MMMM dd. form.
			String newRelease = format.format(PelraDex.getRouteEngine().getVersion().getRelease().getTime());
			format.applyPattern("yyyy-MM-dd HH:mm:ss");
			// The server's date is parsed with the yyyy-MM-dd HH:mm:ss pattern. A missing or
			// malformed value throws into the catch, and then no dialog appears.
			Date date = format.parse(releaseDate);
			format.applyPattern("yyyy. MMMM dd.");
			String fileRelease = format.format(date);
			ThemeDialog dialog = new ThemeDialog(activity);
			dialog.setTitle(R.string.new_update_title);
			dialog.setMessage(activity.getString(R.string.new_update_message, newRelease,
					fileRelease));
			dialog.setPositiveButton(R.string.download, new DownloadUpdateListener(this));
			dialog.setNegativeButton(R.string.cancel, new CancelUpdateListener(this));
			dialog.inflateMessage();
			dialog.show();
		} catch (Exception e) {
			com.a.a.d.a(e);
		}
	}

	/*
	 *  Letöltési feladat indítása
	 */
	final void startDownload() {
		// UpdateTask receives the checker itself, and with it the file fields that CheckUpdateTask
		// filled.
		new UpdateTask(this).execute();
	}

	/*
	 * Hibaüzenet azonosítója a frissítés módja szerint
	 */
	final int getDownloadErrorMessage() {
		int message;
		// FIRST has its own message, UPDATE and PUSH share one, and any other mode returns 0.
		switch (updateType) {
		case FIRST:
			message = R.string.ask_first_download_error;
			break;
		case UPDATE:
		case PUSH:
			message = R.string.update_download_error;
			break;
		default:
			message = 0;
		}
		return message;
	}
}
