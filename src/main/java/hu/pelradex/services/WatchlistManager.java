/*
 * Keeps a watchlist of ScheduleEntry items in a serialized file in the app's files dir and
 * refreshes it for a set of favorites. refresh joins the short names with semicolons, loads the
 * stored list, drops entries older than 30 days and starts WatchlistFetchTask. That task adds new
 * items, calls saveWatchlist and reports to the listener. The list and the short names are
 * package-visible fields that the task reads and changes.
 */
package hu.pelradex.services;

import android.content.Context;

import hu.pelradex.callback.ItemsCallback;
import hu.pelradex.model.ScheduleEntry;
import hu.lanneria.drouteengine.Favorite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WatchlistManager {
	String shortNames = "";
	/**
	 * Assigned by loadWatchlist; any read failure gives a new empty list.
	 */
	List watchlist;

	private Context context;
	ItemsCallback listener;

	public WatchlistManager(Context context, ItemsCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Refreshing the watchlist requires the following actions:
	 * - load from storage
	 * - remove expired
	 * - download and add new items
	 * - sort
	 * - save
	 * - show loaded items
	 */
	public void refresh(List favorites) {
		// create shortNames string from favorites
		shortNames = "";
		for (Iterator it = favorites.iterator(); it.hasNext();) {
			Favorite fav = (Favorite) it.next();
			// Example: favorites with the short names 4 and 6 give "4;6"; with no favorites the
			// string stays empty.
			shortNames += (shortNames.isEmpty() ? "" : ";")
					+ fav.getRoute().getShortName();
		}

		listener.onLoadStarted();
		
		// load from storage
		loadWatchlist();
		
		// remove items older than 30 days
		removeExpiredItems();
		
		fetchFromServer();
	}

	private void loadWatchlist() {
		try {
			ObjectInputStream ois;
			// A missing or unreadable file, or a failed cast, falls into the catch and starts an
			// empty list.
			ois = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), "watchlist")));
			try {
				watchlist = (List) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			// create new list
			watchlist = new ArrayList();
		}
	}

	private void removeExpiredItems() {
		// get the 30 days ago date (milliseconds)
		long thirtyDaysAgo = new Date().getTime() - (1000L * 60L * 60L * 24L * 30L);
		for (Iterator it = watchlist.iterator();it.hasNext();) {
			ScheduleEntry item = (ScheduleEntry)it.next();
			if (item.getTimestamp() < thirtyDaysAgo) {
				it.remove();
			}
		}
	}
	
	private void fetchFromServer() {
		// Returns at once; results arrive later through the listener, from the task's
		// onPostExecute.
		new WatchlistFetchTask(this).execute();
	}

	/**
	 * Overwrites the file with the whole list; it returns false on any error, and the task then
	 * keeps the old last update date.
	 */
	final boolean saveWatchlist() {
		try {
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), "watchlist")));
			try {
				oos.writeObject(watchlist);
			} finally {
				oos.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void deleteWatchlist() {
		// The next load then finds no file and starts from an empty list.
		new File(context.getFilesDir(), "watchlist").delete();
	}
}
