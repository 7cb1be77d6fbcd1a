/*
 * Screen for reordering and saving favorites on a drag-sort list, built on TransportListFragment.
 * Its OK action stays disabled until onEngineReady sets canSave. Pressing OK saves the adapter's
 * changes, syncs favorites through PushManager, deletes the watchlist, stores the favorite count
 * and notifies widgets, and the activity closes. Pressing back with unsaved changes asks for
 * confirmation first.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

import hu.pelradex.activity.R;
import hu.pelradex.adapter.FavoriteEditAdapter;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.PushManager;
import hu.pelradex.services.WatchlistManager;
import hu.pelradex.util.WidgetHelper;
import hu.lanneria.drouteengine.DRouteEngine;

public class FavoritesEditFragment extends TransportListFragment {
    private MenuItem okMenuItem;
    /**
     * Remembers that the engine is ready, so a menu built afterwards still enables the OK action.
     */
    private boolean canSave = false;

    public static FavoritesEditFragment newInstance(Bundle bundle) {
        FavoritesEditFragment fragment = new FavoritesEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void createAdapter() {
        // Runs after listView is assigned in onCreateView. The cast needs the layout's list to be
        // a DragSortListView.
        adapter = new FavoriteEditAdapter(getActivity(), (DragSortListView) listView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorites_edit_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the inherited search menu with the OK action alone.
        addEditMenu(menu, inflater);
        updateEmptyView();
    }

    private void addEditMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_inedit, menu);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getColorScheme().getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);

        okMenuItem = menu.findItem(R.id.action_okedit);
        okMenuItem.setEnabled(canSave);
        okMenuItem.getIcon().setColorFilter(colorFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.action_okedit:
            ((FavoriteEditAdapter) adapter).saveChanges();

            new PushManager(getActivity()).syncFavorites(((FavoriteEditAdapter) adapter).getRouteEngine());
            new WatchlistManager(getActivity(), null).deleteWatchlist();

            tracker.trackEvent("favorites", "saveEdit", null, 0L);
            // finish() does not end this method; the count is still stored and the widgets
            // notified afterwards.
            getActivity().finish();

            AppPreferences.getInstance()
                .putInt("FavCount", ((FavoriteEditAdapter) adapter).getCount());
            WidgetHelper.getInstance().notifyWidgets(getActivity());
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean handled = false;

        // The dialog's positive button closes the activity and drops the edits, and the negative
        // button only dismisses it. Returning true keeps the key from closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null
                && ((FavoriteEditAdapter) adapter).hasPendingChanges()) {
            ThemeDialog dialog = new ThemeDialog(getActivity());
            dialog.setTitle(R.string.menu_favorites_edit);
            dialog.setMessage(getString(R.string.favorite_edit_cancel_warning));
            dialog.setPositiveButton(R.string.yes, new FinishClickListener(this));
            dialog.setNegativeButton(R.string.no, null);
            dialog.inflateMessage();
            dialog.show();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode);
        }
        return handled;
    }

    @Override
    protected Intent createIntent(int pos) {
        // Returning no intent means tapping a row starts nothing, because TransportListFragment
        // skips a null intent.
        return null;
    }

    @Override
    protected void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            // The empty message is always hidden here, whatever the adapter holds.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Flags 15 go unchanged to the database load. full false shows the overlay while loading.
        load(15, false);
    }

    @Override
    public void onEngineAttached(DRouteEngine routeEngine) {
        // Runs on the task's background thread after the base hands the engine to the adapter, so
        // refreshFavorites sees that engine.
        super.onEngineAttached(routeEngine);
        ((FavoriteEditAdapter) adapter).refreshFavorites();
    }

    @Override
    public void onEngineReady(DRouteEngine routeEngine) {
        ((FavoriteEditAdapter) adapter).notifyDataSetChanged();
        updateEmptyView();

        // Enables the OK action now, or records the state for a menu created later.
        canSave = true;
        if (okMenuItem != null) {
            okMenuItem.setEnabled(true);
        }
    }

    @Override
    protected String getTrackingPath() {
        return "/favorites/edit";
    }
}
