/*
 * Decides whether to show an advert and gives the fetch task its network helpers. load checks a
 * resource flag and the hooks before starting a new AdvertFetchTask, which reads the banner field
 * and calls back into fetchRegistrationId, downloadBitmap and trackCustomUrl from its background
 * thread. The registration ID is kept in the shared preferences so it is requested from the server
 * only once.
 */
package hu.pelradex.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import hu.pelradex.activity.R;
import hu.pelradex.util.Logger;
import hu.pelradex.view.BannerView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * The advert loader opens an async task to get a new advert from Adverticum.
 */
public class AdvertLoader
{
    private Context context;
    private ActivityHooks settings;
    private AppPreferences prefs;
    /**
     * Package-private because the fetch task shows, hides and loads into it directly.
     */
    BannerView banner;

    public AdvertLoader(Context context, ActivityHooks settings, BannerView banner)
    {
        this.context = context;
        this.settings = settings;
        this.banner = banner;
        prefs = AppPreferences.getInstance();
    }

    public void load()
    {
        // A false resource flag turns adverts off entirely.
        if (!context.getResources().getBoolean(R.bool.enableAdvert))
        {
            banner.hide();
        }
        else if (settings.isAdvertEnabled())
        {
            banner.hide();
        }
        else
        {
            // A new task is started on each call, since an AsyncTask instance can run only once.
            new AdvertFetchTask(this).execute();
        }
    }

    /**
     * Returns the stored advert registration ID, or fetches a new one from
     * the server and stores it for later use.
     *
     * @return a unique ID
     */
    final String fetchRegistrationId() throws Exception
    {
        // Reuse the stored ID if there is one
        String storedId = prefs.getString("AdvertRegId", "");
        // Both a missing key and a stored empty string lead to a new request.
        if (TextUtils.isEmpty(storedId))
        {
            HttpClient client = new DefaultHttpClient(new BasicHttpParams());
            HttpResponse response = client.execute(new HttpPost("http://forrest.adverticum.net/iaur/"));
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200 throws, so nothing is stored and the next load tries
            // again.
            if (status != HttpStatus.SC_OK)
            {
                throw new Exception("getId response code is not OK: " + status);
            }
            HttpEntity entity = response.getEntity();
            // The whole response body, decoded as ISO-8859-1, becomes the ID and is stored as is.
            storedId = EntityUtils.toString(entity, HTTP.ISO_8859_1);
            prefs.putString("AdvertRegId", storedId);
        }
        return storedId;
    }

    /**
     * Downloads an image.
     *
     * @param url image url
     * @return the raw bitmap
     */
    final Bitmap downloadBitmap(String url) throws IOException
    {
        Bitmap bitmap = null;
        InputStream stream = null;
        // The response status is not checked; whatever body arrives is handed to the decoder.
        HttpEntity entity = new DefaultHttpClient()
                .execute(new HttpGet(url))
                .getEntity();

        if (entity != null)
        {
            try
            {
                stream = entity.getContent();
                // decodeStream returns null when the bytes are not an image, and that null is
                // returned to the caller.
                bitmap = BitmapFactory.decodeStream(stream);
            }
            finally
            {
                if (stream != null)
                {
                    stream.close();
                }
                // Runs even when decoding throws, so the stream is closed and the entity's content
                // is consumed in every case.
                entity.consumeContent();
            }
        }

        return bitmap;
    }

    final void trackCustomUrl(String customTrackingURL)
    {
        try
        {
            // Square brackets are percent-encoded first, so a URL carrying them can be used in the
            // request; for example a[1] becomes a%5B1%5D.
            customTrackingURL = customTrackingURL.replace("[", "%5B").replace("]", "%5D");
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(customTrackingURL));
            // Only the status code is logged; the body is left unread.
            Logger.log("customTrackingURL respone: : " + response.getStatusLine().getStatusCode());
        }
        catch (Exception e) {}
    }
}
