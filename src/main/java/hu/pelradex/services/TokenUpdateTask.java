/*
 * Re-registers with cloud messaging in the background and posts the new token to the push server,
 * with the previously stored token as the value. The new ID is saved to preferences before the
 * upload, so it stays saved even if the post fails. An HTTP 200 reply makes onPostExecute store
 * the current version code.
 */
package hu.pelradex.services;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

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

import hu.pelradex.util.AppUtils;

class TokenUpdateTask extends AsyncTask<Void,Void,Boolean> {
	
	final PushManager owner;
	
	TokenUpdateTask(PushManager owner) {
		this.owner = owner;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Read before registering because the put below overwrites it; an empty string means
			// no earlier token.
			final String oldID = owner.prefs.getString("PreferencesPushRegistrationId", "");
			if (owner.gcm == null) {
				owner.gcm = GoogleCloudMessaging.getInstance(owner.context);
			}
			final String registrationID = owner.gcm.register("YOUR_GCM_SENDER_ID");
			owner.prefs.putString("PreferencesPushRegistrationId", registrationID);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://push.example/update2/push.php");
			final List<NameValuePair> formData = new ArrayList<NameValuePair>(6);
			formData.add(new BasicNameValuePair("token",registrationID));
			formData.add(new BasicNameValuePair("type","newToken"));
			formData.add(new BasicNameValuePair("value",oldID));
			httpPost.setEntity(new UrlEncodedFormEntity(formData));
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			httpClient.getConnectionManager().shutdown();
			return code == HttpStatus.SC_OK;
		} catch (Exception e) {
			// Every failure, from registration to network, yields false and leaves the version
			// code unstored.
			return false;
		}
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
    	onTokenRegistered(result);
    }
    
    protected void onTokenRegistered(final Boolean result) {
    	if (result) {
			AppUtils.getInstance().storeVersionCode();
		} 
    }   

}
