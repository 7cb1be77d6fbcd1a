/*
 * Shows the user's favorites and keeps their next-trip times current. Engine data loads in stages:
 * mask 9 fills the list, then mask 13 (every bit of 9 plus 4) fills next trips, then the routes
 * part loads if it is missing. loadedFlags records which stages are done. A handler timer runs
 * FavoritesRefresher, which updates the shared calendar and reschedules through scheduleRefresh.
 * When a nonzero widget id arrives in the arguments, the list becomes a picker for a home-screen
 * widget.
 */
package hu.pelradex.view;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import hu.pelradex.activity.FavoritesEditActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.TripListActivity;
import hu.pelradex.adapter.FavoriteListAdapter;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.PushManager;
import hu.pelradex.util.Logger;
import hu.pelradex.widget.WidgetFavoritesSelected;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Favorite;

import java.util.Calendar;

public class FavoritesFragment extends TransportListFragment {
    /**
     * Bit set of the finished load stages, checked against masks 9 and 13 so each stage's work
     * runs once.
     */
    private int loadedFlags;
    private Drawable emptyIcon;
    /**
     * Shared with FavoritesObserver and FavoritesRefresher, which post their work through it.
     */
    Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks in onPause cancels whatever refresh is pending.
     */
    private Runnable refreshTask = new FavoritesRefresher(this);
    Calendar calendar;
    /**
     * Set in onPause so that onResume reloads the list and restarts the timer only after a real
     * pause.
     */
    private boolean paused = false;
    /**
     * Zero means normal browsing; any other value is the widget being configured and switches
     * clicks, menu and empty text to picker mode.
     */
    private int widgetId = 0;
    /**
     * Computes the local time of day from the calendar, then waits until the adapter's earliest
     * next trip, clamped to between 15 and 600 seconds. For example, at 10:00 local time
     * currentSeconds = 36000 + 86400 = 122400; an earliest value of 122700 gives a 300 s delay. A
     * value already passed gives 15 s.
     */
    final void scheduleRefresh() {
        // local time of day in seconds, shifted by one day
        int currentSeconds = (int) ((calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000 % 86400 + 86400);
        int nextRefreshSeconds = Math.max(15, Math.min(600, ((FavoriteListAdapter) adapter).getEarliestNextTripSeconds() - currentSeconds));
        handler.postDelayed(refreshTask, nextRefreshSeconds * 1000L);
    }
    public static FavoritesFragment newInstance(Bundle args) {
        FavoritesFragment f = new FavoritesFragment();
        f.setArguments(args);
        return f;
    }
    @Override
    protected String getTrackingPath() {
        return "/favorites";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty-list icon is tinted once with the theme's accent colour and reused by
        // updateEmptyState.
        emptyIcon = getResources().getDrawable(R.drawable.no_fav_yet);
        emptyIcon.setColorFilter(new PorterDuffColorFilter(getColorScheme().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        // The same calendar is later set to the current time by FavoritesRefresher before each
        // refresh.
        calendar = getColorScheme().newCalendar();
        if (getArguments() != null) {
            widgetId = getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
    }

    @Override
    protected void createAdapter() {
        adapter = new FavoriteListAdapter(getActivity());
        ((FavoriteListAdapter) adapter).registerDataSetObserver(new FavoritesObserver(this));
    }

    @Override
    public void refresh() {
        paused = false;
        // Clearing paused keeps a later onResume from reloading again.
        load(9, false);
    }

    @Override
    public void onEngineAttached(DRouteEngine engine) {
        super.onEngineAttached(engine);
        // Favorites are rebuilt when the adapter holds a different engine, or when stage 9 is not
        // yet recorded but the engine already has it.
        if ((adapter != null && ((FavoriteListAdapter) adapter).getRouteEngine() != engine) || ((loadedFlags & 9) != 9 && engine.isLoaded(9))) {
            ((FavoriteListAdapter) adapter).refreshFavorites();
        }
        if ((loadedFlags & 13) != 13 && engine.isLoaded(13)) {
            ((FavoriteListAdapter) adapter).refreshNextTrips(calendar);
        }
    }

    @Override
    public void onEngineReady(DRouteEngine engine) {
        // The test matches onEngineAttached, so the data refreshed there is now shown. The flag is
        // set before load(13) so this stage is not repeated on later ready callbacks.
        if ((adapter != null && ((FavoriteListAdapter) adapter).getRouteEngine() != engine) || ((loadedFlags & 9) != 9 && engine.isLoaded(9))) {
            ((FavoriteListAdapter) adapter).notifyDataSetChanged();
            loadedFlags |= 9;
            // Sends the current favorites to the push service once the first stage is complete.
            PushManager pushRegistry = new PushManager(getActivity());
            pushRegistry.syncFavorites(((FavoriteListAdapter) adapter).getRouteEngine());
            tracker.sendStartupEvents(engine);
            load(13, true);
        }
        // Second stage: next trips are ready, so the list is redrawn and the refresh timer starts.
        if ((loadedFlags & 13) != 13 && engine.isLoaded(13)) {
            loadedFlags |= 13;
            ((FavoriteListAdapter) adapter).notifyDataSetChanged();
            scheduleRefresh();
            // Loads the routes part only if the engine does not already have it.
            if (!engine.isLoaded(DRouteEngine.DB_PART_ROUTES)) {
                load(DRouteEngine.DB_PART_ROUTES, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Favorite selected = (Favorite) ((FavoriteListAdapter) adapter).getItem(position);
        // Picker mode stores the chosen favorite's route name, stop and direction under keys
        // suffixed with the widget id. It then draws the widget at once and returns RESULT_OK with
        // that id.
        if (widgetId != 0) {
            Logger.log("Add widget: " + widgetId);
            AppPreferences.getInstance().putString("WidgetSelName" + widgetId, selected.getRoute().getShortName());
            AppPreferences.getInstance().putString("WidgetSelFrom" + widgetId, ((FavoriteListAdapter) adapter).getStopName(selected));
            AppPreferences.getInstance().putString("WidgetSelTo" + widgetId, ((FavoriteListAdapter) adapter).getDirectionName(selected));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
            new WidgetFavoritesSelected().onUpdate(getActivity(), appWidgetManager, new int[] { widgetId });
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            getActivity().setResult(Activity.RESULT_OK, resultValue);
            getActivity().finish();
        } else {
            super.onItemClick(parent, view, position, id);
            tracker.trackEvent(selected.getRoute().getType(), "show", selected.getRoute().getShortName(), selected.getDirection().getDirectionId());
        }
    }

    @Override
    protected Intent createIntent(int position) {
        // Positions at or past the item count get no intent; with 3 favorites, position 3 returns
        // null.
        if (((FavoriteListAdapter) adapter).getCount() <= position)
            return null;
        Favorite favorite = (Favorite) ((FavoriteListAdapter) adapter).getItem(position);
        Intent intent = new Intent(getActivity(), TripListActivity.class);
        intent.putExtra("hu.pelradex.ROUTE", favorite.getRoute());
        intent.putExtra("hu.pelradex.DIRECTION", favorite.getDirection());
        intent.putExtra("hu.pelradex.STOP", favorite.getStop());
        return intent;
    }

    @Override
    public void onSearchExpanded() {
        super.onSearchExpanded();
        updateEmptyState(true);
    }

    @Override
    public void onSearchCollapsed() {
        super.onSearchCollapsed();
        updateEmptyState(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Editing is offered only outside widget picker mode.
        if (widgetId == 0)
            addEditMenuItem(menu, inflater);
        updateEmptyView();
    }

    private void addEditMenuItem(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_edit, menu);
        final PorterDuffColorFilter filter = new PorterDuffColorFilter(getColorScheme().getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
        final MenuItem editItem = menu.findItem(R.id.action_edit);
        editItem.getIcon().setColorFilter(filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                startActivity(new Intent(getActivity(), FavoritesEditActivity.class));
                tracker.trackEvent("favorites", "startEdit", null, 0L);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateEmptyView() {
        updateEmptyState(searchView != null && !searchView.isIconified());
    }

    protected void updateEmptyState(boolean isFiltering) {
        // The text and icon are set only once both views exist, but the base update always runs.
        if (emptyView != null && emptyIcon != null)
            if (isFiltering) {
                emptyView.setText(R.string.transport_list_empty);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // In picker mode the widget selector hint is placed before the normal empty
                // message.
                emptyView.setText((widgetId == 0 ? "" : getString(R.string.widget_favorites_selector_no_item)) + getString(R.string.favorite_list_empty));
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);
            }
        super.updateEmptyView();
    }

    @Override
    public void onPause() {
        // Stops the refresh timer while the fragment is not visible.
        handler.removeCallbacks(refreshTask);
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows onPause reloads favorites. Posting refreshTask at once
        // refreshes trip times and restarts the timer.
        if (paused) {
            paused = false;
            if (adapter != null) {
                ((FavoriteListAdapter) adapter).refreshFavorites();
                ((FavoriteListAdapter) adapter).notifyDataSetChanged();
                handler.post(refreshTask);
            }
        }
    }
}
