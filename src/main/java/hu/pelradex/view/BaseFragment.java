/*
 * Base for the app's fragments. It brings up the route database and engine through LoadTask or
 * FetchTask, shows a loading overlay over the layout, reports each screen once per resume, and
 * builds themed search and favorite menu items. Subclasses override refresh to call load. The
 * chosen task calls onEngineAttached off the UI thread, then records lastEngine and calls
 * onEngineReady on the UI thread. Several helpers cast getActivity() to BaseActivity, so the host
 * must be one.
 */
package hu.pelradex.view;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.BaseActivity;
import hu.pelradex.activity.R;
import hu.pelradex.callback.LoadStateListener;
import hu.pelradex.services.ActivityHooks;
import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.util.ThemeHelper;
import hu.lanneria.drouteengine.DRouteEngine;

public abstract class BaseFragment extends Fragment
        implements LoadStateListener {
    protected SearchView searchView;
    protected ImageView favoriteButton;
    protected AnalyticsTracker tracker;
    /**
     * The engine seen by the last finished load. onResume compares it with the current engine to decide
     * whether to reload.
     */
    Object lastEngine;
    /**
     * Set when a load finishes while isAdded() is false. onAttach then makes the deferred
     * onUpdateCheckFinished call.
     */
    boolean pendingRefresh = false;
    /**
     * Holds whether the overlay is up. setLoading acts only when the requested state differs from
     * it, so a second setLoading(true) cannot overwrite the saved visibilities.
     */
    protected boolean loadingShown;

    /**
     * Makes trackScreen report only once until onPause clears the flag.
     */
    private boolean pathTracked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = AnalyticsTracker.getInstance();
        PelraDex.uiStarted = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    /**
     * Does nothing by default. Subclasses override it, usually to call load; onActivityCreated,
     * onResume and onSuccess all call it.
     */
    public void refresh() {
    }

    /**
     * Chooses how to bring up the engine for flags. If the database is already loaded, LoadTask
     * only attaches it. If getRouteEngine() is null, a dialog appears whose button ends the
     * process. Otherwise FetchTask loads the database first. When full is false, the task shows
     * the loading overlay while it runs.
     */
    protected void load(int flags, boolean full) {
        PelraDex app = PelraDex.getInstance();
        if (app.isDatabaseLoaded(flags)) {
            new LoadTask(this, full).execute();
        } else if (PelraDex.getRouteEngine() == null) {
            new ThemeDialog(getActivity())
                    .showDialog(R.string.app_name,
                            R.string.error_unsatisfied_link,
                            R.string.ok,
                            new KillProcessClickListener(this));
        } else {
            new FetchTask(this, full, app, flags).execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingRefresh) {
            ((BaseActivity) getActivity()).onUpdateCheckFinished();
            pendingRefresh = false;
        }
    }

    /**
     * Hook run from the task's doInBackground, so it is called on a background thread.
     */
    public void onEngineAttached(DRouteEngine routeEngine) {
    }

    /**
     * Hook run from onPostExecute on the UI thread, after lastEngine has been recorded.
     */
    public void onEngineReady(DRouteEngine routeEngine) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // An engine different from the one the last load saw means the data must be reloaded. For
        // example, after a new engine replaces the old one, resuming calls refresh instead of
        // trackScreen.
        if (lastEngine != null && lastEngine != PelraDex.getRouteEngine()) {
            refresh();
        } else {
            trackScreen();
        }
    }

    @Override
    public void onPause() {
        pathTracked = false;
        super.onPause();
    }

    protected void trackScreen() {
        String screenPath = getTrackingPath();
        if (screenPath != null && !pathTracked) {
            pathTracked = true;
            tracker.trackScreen(screenPath);
        }
    }

    @Override
    public void onSuccess() {
        refresh();
    }

    @Override
    public void onFailure() {
    }

    /**
     * Returns whether the key was consumed. It returns false here; FavoritesEditFragment overrides
     * it for the back key.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public void onSearchExpanded() {
    }

    public void onSearchCollapsed() {
        searchView.setQuery(null, true);
    }

    // Shows the loading view and hides its siblings, restoring their previous visibility when done.
    protected synchronized void setLoading(boolean loading) {
        View view = getView();
        // Without a view nothing changes, and loadingShown keeps its old value so a later call can
        // retry.
        if (loadingShown != loading && view != null) {
            View loadingView = view.findViewById(R.id.loading);
            if (loadingView != null) {
                ViewGroup parent = (ViewGroup) loadingView.getParent();
                for (int i = 0; i < parent.getChildCount(); ++i) {
                    View child = parent.getChildAt(i);
                    if (loading) {
                        assert !loadingShown;
                        // Each child's visibility is stored in a view tag so the reverse pass can
                        // restore it. A child that was GONE comes back GONE, not VISIBLE.
                        child.setTag(R.id.loading_last_visibility, child.getVisibility());
                        if (child.getId() == R.id.loading) {
                            child.setVisibility(View.VISIBLE);
                        } else {
                            child.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        assert loadingShown;
                        child.setVisibility((Integer) child.getTag(R.id.loading_last_visibility));
                        child.setTag(R.id.loading_last_visibility, null);
                    }
                }
            }
            // Set even when the layout has no loading view; such a layout never touches the tags
            // in either direction.
            loadingShown = loading;
        }
    }

    protected void addSearchMenu(Menu menu, MenuInflater inflater) {
        MenuItem search;
        inflater.inflate(R.menu.action_search, menu);
        // Needs the fragment to be attached, since getColorScheme returns null otherwise. One
        // filter tints both the icon and the search view.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getColorScheme().getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
        search = menu.findItem(R.id.action_search);
        search.getIcon().setColorFilter(colorFilter);
        search.setOnActionExpandListener(new SearchActionListener(this));

        searchView = (SearchView) search.getActionView();
        searchView.setColorFilter(colorFilter);
        searchView.setTextColor(getColorScheme().getQuaternaryColor());
    }

    protected void addFavoriteMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_favorite, menu);
        MenuItem favorite = menu.findItem(R.id.action_favorite);
        favoriteButton = (ImageView) favorite.getActionView();
        favoriteButton.getDrawable().setColorFilter(getColorScheme().getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
    }

    protected ThemeHelper getColorScheme() {
        // null when isAdded() is false.
        return isAdded() ? ((BaseActivity) getActivity()).getThemeManager() : null;
    }

    /**
     * A null path turns screen tracking off for the subclass.
     */
    protected abstract String getTrackingPath();

    protected View inflateLayout(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToRoot) {
        return ((BaseActivity) getActivity())
                .inflateThemed(inflater, layoutId, parent, attachToRoot);
    }

    protected void selectMenuItem(String key) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).selectMenuItem(key);
        }
    }

    protected ActivityHooks getService() {
        return isAdded() ? ((BaseActivity) getActivity()).getBilling() : null;
    }
}
