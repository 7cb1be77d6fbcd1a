/*
 * Fetches one advert on a background thread and puts it into the loader's banner. onPreExecute
 * shows the banner in a loading state. doInBackground gets the registration ID through the loader,
 * posts it with zone, app and allowed types as a form, parses the JSON reply and keeps the text or
 * downloaded image, the link and the size in fields. onPostExecute hands the outcome to
 * deliverResult, which shows the advert or hides the banner. The banner is only touched from the
 * two UI-thread callbacks.
 */
package hu.pelradex.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The AsyncTask to load and show the advert.
 *
 * The server answers with a JSON object holding "type" (TEXT or IMAGE),
 * "text" or "image", "url", "width", "height" and optionally "customTrackingURL".
 */
class AdvertFetchTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Package-private so the task can reach the loader's banner and its network helpers.
     */
    final AdvertLoader loader;
    private String text;
    private Bitmap image;
    private String url;
    /**
     * Width and height stay 0 until a reply is parsed; they are only passed on with an image.
     */
    private int width = 0;
    private int height = 0;

    AdvertFetchTask(AdvertLoader loader)
    {
        this.loader = loader;
    }

    @Override
    protected void onPreExecute()
    {
        loader.banner.setVisibility(View.VISIBLE);
        loader.banner.showLoading();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            // May make its own blocking request when no ID is stored yet; a failure there throws
            // and ends the task with false.
            String id = loader.fetchRegistrationId();

            String adJson;
            {
                HttpClient client = new DefaultHttpClient(new BasicHttpParams());
                HttpPost post = new HttpPost("http://forrest.adverticum.net/ia/");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                post.setHeader("Accept", "application/json");
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("userid", id));
                pairs.add(new BasicNameValuePair("zoneid", "YOUR_ZONE_ID")); // from Adverticum
                pairs.add(new BasicNameValuePair("appid", "YOUR_APP_ID")); // from Adverticum
                pairs.add(new BasicNameValuePair("types", "TEXT,IMAGE")); // only text and image
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                adJson = EntityUtils.toString(response.getEntity(), "UTF-8");
            }

            JSONObject ad = new JSONObject(adJson);
            // Any type other than the exact string TEXT takes the image branch, so only one of
            // text and image is ever set by a run.
            if (ad.getString("type").equals("TEXT"))
            {
                text = ad.getString("text");
            }
            else // IMAGE
            {
                // downloadBitmap can return null, for example on undecodable data; the run still
                // returns true but deliverResult then shows nothing.
                image = loader.downloadBitmap(ad.getString("image"));
            }
            // getString and getInt throw when a key is missing, which lands in the catch and hides
            // the banner.
            url = ad.getString("url");

            width = ad.getInt("width");
            height = ad.getInt("height");

            if (ad.has("customTrackingURL"))
            {
                // The tracking request swallows its own errors, so it cannot turn a parsed advert
                // into a failure.
                loader.trackCustomUrl(ad.getString("customTrackingURL"));
            }

            return true;
        }
        catch (Exception e)
        {
            // Every failure, network, HTTP or JSON, is collapsed into false.
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean result)
    {
        deliverResult(result);
    }

    /**
     * Kept separate from onPostExecute so the result handling can be called or overridden on its
     * own.
     */
    protected void deliverResult(Boolean result)
    {
        if (result)
        {
            // With a true result and neither text nor image set, the banner is left in its loading
            // state.
            if (!TextUtils.isEmpty(text))
            {
                loader.banner.showText(text, url);
            }

            if (image != null)
            {
                loader.banner.showImage(image, url, width, height);
            }
        }
        else
        {
            loader.banner.hide();
        }
    }
}
