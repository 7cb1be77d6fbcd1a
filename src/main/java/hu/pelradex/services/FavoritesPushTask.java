/*
 * Sends a summary of the user's route favorites to the push server in the background, registering
 * for a messaging token first when needed. doInBackground loads favorites from the route engine
 * and lets PushManager build favoritesSummary. It then makes sure a registration ID is stored and
 * posts it with the observer setting. Only HTTP 200 counts as success, and only then does
 * onPostExecute store the current version code.
 */
package hu.pelradex.services;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hu.pelradex.activity.R;
import hu.pelradex.util.AppUtils;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class FavoritesPushTask extends AsyncTask<Void,Void,Boolean> {
	
	final PushManager owner;
	final DRouteEngine engine;
	
	FavoritesPushTask(PushManager owner, DRouteEngine engine) {
		this.owner = owner;
		this.engine = engine;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			final ArrayList<Favorite> favorites = new ArrayList<Favorite>();
			engine.fetchFavorites(favorites);
			// This fills owner.favoritesSummary, which is posted below as the value field, so it
			// must run before the form is built.
			owner.updateFavoritesSummary(favorites);
			if (favorites == null) {
				return false;
			} else {
				String registrationID = owner.prefs.getString("PreferencesPushRegistrationId", "");
				// A new token is requested when none is stored or hasVersionChanged reports true.
				// The version code is stored only after a successful push.
				if ("".equals(registrationID) || AppUtils.getInstance().hasVersionChanged()) {
					// The messaging client is created lazily and kept on PushManager, where
					// TokenUpdateTask reuses it.
					if (owner.gcm == null) {
						owner.gcm = GoogleCloudMessaging.getInstance(owner.context);
					}
					registrationID = owner.gcm.register("YOUR_GCM_SENDER_ID");
					owner.prefs.putString("PreferencesPushRegistrationId", registrationID);
				}
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://push.example/update2/push.php");
				final List<NameValuePair> formData = new ArrayList<NameValuePair>(6);
				formData.add(new BasicNameValuePair("token",registrationID));
				// The enabled flag comes from the app preference keyed by the settings view id as
				// a string, defaulting to false.
				formData.add(new BasicNameValuePair("enabled",String.valueOf(AppPreferences.getInstance().getBoolean(String.valueOf(R.id.SettingsTransportObserver),false))));
				formData.add(new BasicNameValuePair("type","favoritesPush"));
				formData.add(new BasicNameValuePair("value",owner.favoritesSummary));
				formData.add(new BasicNameValuePair("os","android"));
				formData.add(new BasicNameValuePair("debug","0"));
				httpPost.setEntity(new UrlEncodedFormEntity(formData));
				HttpResponse response = httpClient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				// The status code is read before the connection manager is shut down.
				httpClient.getConnectionManager().shutdown();
				return code == HttpStatus.SC_OK;
			}
		} catch (Exception e) {
			// Any failure, including token registration, yields false, so the version code stays
			// unstored and a later run tries again.
			return false;
		}
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
    	onPushSent(result);
    }
    
    protected void onPushSent(final Boolean result) {
    	if (result) {
			AppUtils.getInstance().storeVersionCode();
		} 
    }
}
