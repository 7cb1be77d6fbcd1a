/*
 * Registers or unregisters one push type with the push server off the UI thread. onPreExecute
 * shows a modal waiting dialog unless silent. doInBackground makes sure a GCM registration ID
 * exists, registering again when none is stored or the app version changed, then posts token,
 * on/off state, type and value. onPostExecute closes the dialog and either saves the setting or
 * sets the switch back and reports the error.
 */
package hu.pelradex.services;

import android.os.AsyncTask;
import android.widget.CompoundButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hu.pelradex.activity.R;
import hu.pelradex.util.AppUtils;
import hu.pelradex.view.ThemeDialog;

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

/**
 * A task for running push registration requests against the server.
 */
class PushRegistrationTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * The owner supplies the context, the preferences, the favorites summary and the shared GCM
     * object.
     */
    final PushManager owner;
    private ThemeDialog progressDialog;
    final boolean silent;
    final String type;
    final boolean enabled;
    /**
     * The button's view ID; it is also the preference key under which the result is saved.
     */
    final int settingId;
    final CompoundButton button;
    final CompoundButton.OnCheckedChangeListener listener;

    PushRegistrationTask(PushManager owner, boolean silent,
                         String type, boolean isChecked, int buttonId, CompoundButton buttonView,
                         CompoundButton.OnCheckedChangeListener listener)
    {
        super();
        this.owner = owner;
        this.silent = silent;
        this.type = type;
        enabled = isChecked;
        settingId = buttonId;
        button = buttonView;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        if ( ! silent)
        {
            progressDialog = new ThemeDialog(owner.context);
            // The title is chosen by type: updatePush gets the auto-update title, any other type
            // the watchlist title.
            progressDialog.setTitle(type.equals("updatePush") ? R.string.settings_auto_update_title : R.string.menu_watchlist);
            progressDialog.setMessage(enabled ? R.string.push_device_add : R.string.push_device_remove);
            // The dialog cannot be cancelled, so it stays until the result arrives.
            progressDialog.setCancelable(false);
            progressDialog.showWaiting();
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            String gcmId = owner.prefs.getString("PreferencesPushRegistrationId", "");

            // An empty stored ID or a version change forces a new registration.
            if ("".equals(gcmId) || AppUtils.getInstance().hasVersionChanged())
            {
                if (owner.gcm == null)
                {
                    // The GCM object is created once and kept in the owner for later tasks.
                    owner.gcm = GoogleCloudMessaging.getInstance(owner.context);
                }
                // register blocks on the network, which is why it runs here in the background.
                gcmId = owner.gcm.register("YOUR_GCM_SENDER_ID");
                owner.prefs.putString("PreferencesPushRegistrationId", gcmId);
            }

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://push-server.example/update2/push.php");
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(6);
            pairs.add(new BasicNameValuePair("token", gcmId));
            pairs.add(new BasicNameValuePair("enabled", enabled ? "1" : "0"));
            pairs.add(new BasicNameValuePair("type", type));
            // The update push sends an empty value; other types send the favorites summary, which
            // PushManager only lets through for favorites once it is built.
            if (type.equals("updatePush"))
            {
                pairs.add(new BasicNameValuePair("value", ""));
            }
            else
            {
                pairs.add(new BasicNameValuePair("value", owner.favoritesSummary));
            }
            pairs.add(new BasicNameValuePair("os", "android"));
            pairs.add(new BasicNameValuePair("debug", "0"));

            post.setEntity(new UrlEncodedFormEntity(pairs));
            HttpResponse response = client.execute(post);
            int code = response.getStatusLine().getStatusCode();
            // The client's connections are shut down once the status is read; the response body is
            // not used.
            client.getConnectionManager().shutdown();

            // Only status 200 counts as success.
            return (code == HttpStatus.SC_OK);
        }
        catch (Exception e)
        {
            // Any failure, including GCM registration, ends as false.
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean result)
    {
        onRegistrationResult(result);
    }

    protected void onRegistrationResult(Boolean result)
    {
        // The dialog is closed only if it was created and is still showing.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // On success the setting is saved under the button ID as a string, the same key
        // PushManager reads, and the version code is recorded for the version check done before
        // registration.
        if (result)
        {
            // save settings
            owner.prefs.putBoolean("" + settingId, enabled);
            AppUtils.getInstance().storeVersionCode();
        }
        else
        {
            // reset UI and show error message
            if (button != null)
            {
                // The listener is removed while reverting, so setting the switch back does not
                // start another registration.
                button.setOnCheckedChangeListener(null);
                button.setChecked( ! enabled);
                button.setOnCheckedChangeListener(listener);
            }

            if ( ! silent)
            {
                new ThemeDialog(owner.context).showDialog(R.string.error, R.string.push_error, R.string.ok, null);
            }
        }
    }
}
