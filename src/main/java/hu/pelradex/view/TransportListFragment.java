/*
 * Base for list screens. It inflates a themed layout, wires the list to an adapter supplied by
 * createAdapter, and filters that adapter from the search box. Each query change shows the loading
 * overlay and starts the adapter's filter; onFilterComplete hides the overlay and toggles the
 * empty text. A tap asks createIntent for an Intent and starts it unless it is null.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.adapter.TransportListAdapter;
import hu.lanneria.drouteengine.DRouteEngine;

public abstract class TransportListFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, Filter.FilterListener {

    protected TextView emptyView;
    /**
     * Assigned on the UI thread and read from the tasks' background thread in onEngineAttached.
     */
    protected volatile TransportListAdapter adapter;

    protected ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, getLayoutId(), container, false);
        // Layouts without a loading view skip the tint. The lookup uses the same id that
        // setLoading searches for.
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getColorScheme().getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
        }

        listView = (ListView) view.findViewById(R.id.transport_list_view);
        listView.setOnItemClickListener(this);

        // Runs after listView is set, since a subclass adapter may take the list.
        createAdapter();
        listView.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(R.id.transport_list_empty);
        if (emptyView != null) {
            emptyView.setTypeface(PelraDex.fontRegular);
        }

        return view;
    }

    @Override
    public void onEngineAttached(DRouteEngine routeEngine) {
        super.onEngineAttached(routeEngine);
        // Passes the engine to the adapter on the background thread, so onCreateView must have
        // created the adapter first.
        adapter.setRouteEngine(routeEngine);
    }

    /**
     * Subclasses may override this to use their own layout. That layout needs the list, and may
     * also hold the loading and empty views.
     */
    protected int getLayoutId() {
        return R.layout.transport_list_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addSearchMenu(menu, inflater);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // Paired with setLoading(false) in onFilterComplete. setLoading's state check ignores
            // repeated changes while a filter is running.
            setLoading(true);
            adapter.getFilter().filter(newText, this);
        }
        return true;
    }

    @Override
    public void onFilterComplete(int count) {
        setLoading(false);
        updateEmptyView();
    }

    protected void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        assert parent == listView : "unknown parent";
        assert adapter != null : "item clicked with no adapter set";

        Intent intent = createIntent(pos);
        if (intent != null) {
            startActivity(intent);
        }
    }

    protected abstract void createAdapter();

    protected abstract Intent createIntent(int i);
}
