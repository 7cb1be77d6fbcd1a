/*
 * Posts the favorites' short names and the last update date to the watchlist server. It turns each
 * object of the returned JSON array into a ScheduleEntry, appends it to the manager's list and
 * then sorts that list. The work runs off the UI thread. onPostExecute saves the list, stores the
 * current time as the new last update date only if saving worked, and always hands the list and
 * the item count to the manager's listener.
 */
package hu.pelradex.services;

import android.os.AsyncTask;

import hu.pelradex.model.ScheduleEntry;
import hu.pelradex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task to grab watchlist data from the server
 */
class WatchlistFetchTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Shared by parsing and formatting; every use sets its pattern first, because the pattern
     * switches between the server format and the display format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat();
	/**
	 * Counts the entries added in this run; it is set to -1 when the request or the array parse
	 * fails, and the listener receives that value.
	 */
	private int itemCount = 0;

	final WatchlistManager manager;

	WatchlistFetchTask(WatchlistManager watchlistManager) {
		super();
		this.manager = watchlistManager;
	}

	@Override
	protected Boolean doInBackground(Void... args) {
	    try {
	    	HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost("http://transit.example/update2/watchlist.php");
		    
		    // request parameters
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    // shorNames
		    nameValuePairs.add(new BasicNameValuePair("f", manager.shortNames));
		    // last date
		    String lastDate = AppPreferences.getInstance().getString("PreferencesWatchLastUpdate", "0");
		    // Is "0" until a save succeeds; after that it holds a yyyy-MM-dd HH:mm:ss time written
		    // by onPostExecute.
		    nameValuePairs.add(new BasicNameValuePair("ld", lastDate));
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    // Execute HTTP Post Request
	    	HttpResponse response = httpclient.execute(httppost);
	        // The body is decoded as ISO-8859-1 and must be a JSON array; anything else goes to
	        // the outer catch.
	        JSONArray jArray = new JSONArray(EntityUtils.toString(response.getEntity(), "ISO-8859-1"));
	    	
	    	for (int i = 0; i < jArray.length(); ++i) {
				// A missing key or an unparsable date skips only that object; because the add
				// comes last, a bad object never leaves a half-filled entry in the list.
				try {
					JSONObject feed = jArray.getJSONObject(i);
	    			// new item
	    			ScheduleEntry entry = new ScheduleEntry();
	    			
	    			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
	    			// parse date into timestamp
	    			Date datetime = dateFormat.parse(feed.getString("date"));
	    			entry.setTimestamp(datetime.getTime());
	    			// name (display date)
	    			dateFormat.applyPattern("yyyy. MMMM dd. HH:mm");
    				// The display name uses the second pattern, with month names from the default
    				// locale.
    				entry.setName(dateFormat.format(datetime));
	    			// subject
	    			entry.setAirDate(feed.getString("subject"));
	    			// body
	    			entry.setBroadcastDate(feed.getString("body"));
	    			// link
	    			entry.setDescription(feed.getString("link"));

	    			// add to the list
	    			manager.watchlist.add(entry);
	    			++itemCount;
				} catch (Exception e) {
					// skip the item that can't be parsed
					Logger.logError("Parse item", e);
					continue;
                }
			}
	    	
	    	// update watchlist
			Collections.sort(manager.watchlist);
	    	// Sorting above uses ScheduleEntry's own ordering, so the stored items must be
	    	// Comparable.
	    	return true;
	    } catch (Exception e) {
	    	Logger.logError("Download from server", e);
	    	itemCount = -1;
	    	return false;
	    }
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// save list, and the last update date once the list is saved
			if (manager.saveWatchlist()) {
				dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
				AppPreferences.getInstance().putString("PreferencesWatchLastUpdate", dateFormat.format(new Date()));
			}
		}
		
		// Called on both paths; after a failure the listener still gets the manager's current
		// list, with a count of -1.
		manager.listener.onItemsLoaded(manager.watchlist, itemCount);
	}
}
