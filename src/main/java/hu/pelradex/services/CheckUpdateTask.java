/*
 * Asks the update server in the background whether the app or the route database needs updating,
 * then shows the matching dialog on the UI thread. onPreExecute shows a waiting dialog.
 * fetchUpdateInfo builds a GET query from the current version and sorts the JSON reply into one
 * UpdateResult. showCheckResult dismisses the waiting dialog and branches on that result. For a
 * new database, the release date, file name and size are written into the owning UpdateChecker,
 * where showUpdateDialog and the download later read them.
 */
package hu.pelradex.services;

import android.os.AsyncTask;
import android.text.format.Formatter;

import hu.pelradex.activity.R;
import hu.pelradex.view.ThemeDialog;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class CheckUpdateTask extends AsyncTask<Void, Object, UpdateResult> {
	/**
	 * Created in onPreExecute and dismissed in showCheckResult, so onPostExecute relies on
	 * onPreExecute having run first.
	 */
	private ThemeDialog progressDialog;

	final UpdateChecker owner;
	/**
	 * Sent as the current query parameter: the route engine's version for UPDATE and PUSH, or "0"
	 * for a first download.
	 */
	final String currentVersion;

	CheckUpdateTask(UpdateChecker owner, String currentVersion) {
		this.owner = owner;
		this.currentVersion = currentVersion;
	}

	@Override
	protected UpdateResult doInBackground(Void... params) {
		return fetchUpdateInfo(params);
	}

	@Override
	protected void onPostExecute(UpdateResult result) {
		showCheckResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ThemeDialog(owner.activity);
		progressDialog.setTitle(R.string.check_update_title);
		progressDialog.setMessage(R.string.check_update_message);
		progressDialog.showWaiting();
		progressDialog.show();
	}

	protected UpdateResult fetchUpdateInfo(Void... params) {
		UpdateResult result;
		try {
			HttpClient client = new DefaultHttpClient();
			List<NameValuePair> form = new LinkedList<NameValuePair>();
			form.add(new BasicNameValuePair("simulator", "0"));
			form.add(new BasicNameValuePair("action", "list"));
			form.add(new BasicNameValuePair("beta", "0"));
			form.add(new BasicNameValuePair("type", "android"));
			form.add(new BasicNameValuePair("current", currentVersion));
			form.add(new BasicNameValuePair("old", "0"));
			String url = owner.activity.getString(R.string.check_update_url)
					+ "index.php?" + URLEncodedUtils.format(form, "utf-8");
			HttpResponse response = client.execute(new HttpGet(url));
			// Any network failure, JSON parse error or missing key from here on falls into the
			// catch and yields ERROR.
			JSONObject json = new JSONObject(EntityUtils.toString(
					response.getEntity(), HTTP.UTF_8));
			// Обновление не требуется
			if (json.toString().equals("{}")) {
				result = UpdateResult.NO_UPDATE;
				// Обновление приложения
			} else if (!json.isNull("newMarketVersion")
					&& json.getInt("newMarketVersion") == 1) {
				result = UpdateResult.UPDATE_APPLICATION;
				// Новая база данных: сохраняем дату, имя файла и размер
			} else {
				owner.releaseDate = json.getString("date");
				owner.fileName = json.getString("file");
				// The byte count is formatted for the device locale, and any "MB" unit text
				// becomes " Mb". Units printed differently by the formatter are left as they are.
				owner.fileSize = Formatter.formatFileSize(owner.activity,
						json.getLong("size")).replace("MB", " Mb");
				result = UpdateResult.NEW_UPDATE;
			}
		} catch (Exception e) {
			// Failures are reported to analytics and otherwise swallowed, so the caller only ever
			// sees ERROR.
			AnalyticsTracker.getInstance().trackEvent("update", "failed", "checkUpdate", 0);
			result = UpdateResult.ERROR;
		}
		return result;
	}

	protected void showCheckResult(UpdateResult result) {
		// закрываем диалог загрузки
		progressDialog.dismiss();
		switch (result) {
		case ERROR:
			// A failure while building the error dialog is handed to com.a.a.d.a instead of
			// propagating out of onPostExecute.
			try {
				ThemeDialog dialog = new ThemeDialog(owner.activity);
				// The message depends on updateType. OK then exits the activity for FIRST and
				// notifies the listener of failure otherwise.
				dialog.showDialog(R.string.error, owner.getDownloadErrorMessage(),
						R.string.ok, new RetryOrExitListener(this));
			} catch (Exception e) {
				com.a.a.d.a(e);
			}
			break;
		case UPDATE_APPLICATION:
			ThemeDialog dialog = new ThemeDialog(owner.activity);
			dialog.setTitle(R.string.update_application_title);
			dialog.setMessage(R.string.update_application_message);
			dialog.setPositiveButton(R.string.ok, new OpenMarketListener(this));
			// "No" just closes the dialog; the listener is not notified.
			dialog.setNegativeButton(R.string.no, null);
			dialog.inflateMessage();
			dialog.show();
			break;
		case NO_UPDATE:
			new ThemeDialog(owner.activity).showDialog(R.string.no_update_title,
					R.string.mo_update_message, R.string.ok, null);
			break;
		case NEW_UPDATE:
			// First and push updates download at once, while a user-started UPDATE first asks with
			// both release dates.
			if (owner.updateType == UpdateMode.FIRST
					|| owner.updateType == UpdateMode.PUSH) {
				owner.startDownload();
			} else {
				owner.showUpdateDialog();
			}
			break;
		}
	}
}
