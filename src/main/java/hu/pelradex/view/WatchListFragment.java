/*
 * Shows the status of the user's favorite trips as a watchlist. On creation it clears the stored
 * watchlist push count and messages and cancels the watchlist notification. Each resume either
 * shows a no-internet message or loads the engine with flags 9 and no overlay. onEngineReady
 * passes watchList to the engine's fetchFavorites. An empty list gets a message; otherwise the
 * list goes to WatchlistManager, which reports back through onLoadStarted and onItemsLoaded.
 */
package hu.pelradex.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.BaseActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.WebViewActivity;
import hu.pelradex.adapter.WatchListAdapter;
import hu.pelradex.callback.ItemsCallback;
import hu.pelradex.model.ScheduleEntry;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.WatchlistManager;
import hu.pelradex.util.AppUtils;
import hu.lanneria.drouteengine.DRouteEngine;

import java.util.ArrayList;
import java.util.List;

public class WatchListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, ItemsCallback {
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private View footerView;
    private WatchListAdapter adapter;
    /**
     * This is true from onLoadStarted until onItemsLoaded. While it is set, the menu leaves out the
     * refresh action.
     */
    private boolean loading;

    private WatchlistManager updater;

    /**
     * Passed to fetchFavorites in onEngineReady and then to the manager. While it is empty, the
     * menu has no refresh action.
     */
    private List watchList = new ArrayList();

    public static WatchListFragment newInstance(Bundle bundle) {
        WatchListFragment fragment = new WatchListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectMenuItem("watchlist");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, R.layout.watch_list_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        progressBar.getIndeterminateDrawable()
            .setColorFilter(getColorScheme().getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);

        emptyView = (TextView) view.findViewById(R.id.watch_list_empty);
        emptyView.setTypeface(PelraDex.fontLight);

        listView = (ListView) view.findViewById(R.id.watch_list);
        listView.setOnItemClickListener(this);

        // Inflated without a parent and kept, so it can be added and removed each time the adapter
        // is rebuilt.
        footerView = inflater.inflate(R.layout.watch_list_info, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppPreferences.getInstance()
            .putInt("PreferencesPushWatchlistCount", 0);
        AppPreferences.getInstance()
            .putString("PreferencesPushWatchlistMessages", "");
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.id.notification_watchlist);

        ((BaseActivity) getActivity()).updateMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AppUtils.getInstance().isNetworkAvailable()) {
            showMessage(getResources().getDrawable(R.drawable.no_internet), R.string.watch_list_no_internet);
        } else {
            // refresh is not overridden here, so loading starts from each resume. full true leaves
            // the overlay off, and progressBar is used instead.
            load(9, true);
        }
    }

    @Override
    public void onEngineReady(DRouteEngine routeEngine) {
        routeEngine.fetchFavorites(watchList);

        if (watchList.isEmpty()) {
            showMessage(getResources().getDrawable(R.drawable.no_fav_yet), R.string.watch_list_no_fav_yet);
        } else {
            // The adapter, footer and manager are created once. They are rebuilt only after
            // showMessage drops the adapter.
            if (adapter == null) {
                // The footer is added before setAdapter, which older ListView releases require. It
                // is not selectable, so taps reach only trip rows.
                listView.addFooterView(footerView, null, false);

                adapter = new WatchListAdapter(getActivity());
                listView.setAdapter(adapter);

                updater = new WatchlistManager(getActivity(), this);
            }
            updater.refresh(watchList);
        }
        // Rebuilds the menu so the refresh action follows the new list state.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Example: three favorites with no refresh running show the refresh icon; an empty list or
        // a running refresh shows nothing.
        if (!watchList.isEmpty() && !loading) {
            inflater.inflate(R.menu.action_refresh, menu);

            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getColorScheme().getQuaternaryColor(), PorterDuff.Mode.MULTIPLY);
            menu.findItem(R.id.action_refresh).getIcon().setColorFilter(colorFilter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh action is the only item this fragment adds. updater exists whenever that
        // action shows, since watchList is only non-empty after onEngineReady has created it.
        updater.refresh(watchList);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadStarted() {
        // Shows only the spinner and drops the refresh action until onItemsLoaded.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loading = true;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onItemsLoaded(List items, int newItems) {
        progressBar.setVisibility(View.GONE);
        loading = false;
        getActivity().invalidateOptionsMenu();

        // An empty result shows the all-good message and drops the adapter through showMessage.
        if (items.size() == 0) {
            showMessage(getResources().getDrawable(R.drawable.all_good), R.string.watch_list_all_good);
        } else {
            adapter.setTrips(items);
            listView.setVisibility(View.VISIBLE);

            // newItems fills the toast's format argument; for example, 2 yields the
            // watch_list_has_new text with 2 in it.
            if (newItems > 0) {
                Toast.makeText(getActivity(), getString(R.string.watch_list_has_new, newItems), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);

        // pos indexes the adapter directly, because the footer is the only extra row and cannot be
        // clicked.
        String url = ((ScheduleEntry) adapter.getItem(pos)).getDescription();

        intent.putExtra("IntentParamWebviewTrackUrl", "/webview/watchlist");
        intent.putExtra("IntentParamWatchListUrl", url);
        intent.putExtra("IntentParamWebviewIcon", R.drawable.icon_watchlist_active);
        intent.putExtra("IntentParamWebviewTitle", getString(R.string.menu_watchlist));
        startActivity(intent);
    }

    private void showMessage(Drawable icon, int text) {
        // Removing the footer and nulling the adapter returns the list to its empty state, so the
        // next non-empty onEngineReady recreates both.
        if (adapter != null) {
            listView.removeFooterView(footerView);
            adapter.clearTrips();
            adapter = null;
            listView.setAdapter(null);
        }

        // The icon is tinted and drawn above the empty view's text.
        icon.setColorFilter(new PorterDuffColorFilter(getColorScheme().getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getTrackingPath() {
        return "/watchlist";
    }
}
