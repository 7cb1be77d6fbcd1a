/*
 * Filter for TransportListAdapter that keeps items whose route short name contains the uppercased
 * query, reading allItems and writing visibleItems and filterText directly into the adapter.
 */
package hu.pelradex.adapter;

import android.widget.Filter;

import hu.lanneria.drouteengine.Route;

import java.util.ArrayList;
import java.util.List;

class TransportListFilter extends Filter {
    final TransportListAdapter adapter;

    TransportListFilter(TransportListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence sequence) {
        Filter.FilterResults results = new Filter.FilterResults();
        if (sequence == null || "".equals(sequence)) {
            results.values = adapter.allItems;
            results.count = adapter.allItems.size();
        } else {
            // A substring test on the uppercased query, e.g. "7e" becomes "7E" and matches "17E";
            // items without a short name never match.
            String filterText = sequence.toString().toUpperCase();

            List filteredFavorites = new ArrayList();

            for (Object item : adapter.allItems) {
                Route route = adapter.getRoute(item);
                String shortName = route.getShortName();
                if (shortName != null && shortName.contains(filterText)) {
                    filteredFavorites.add(item);
                }
            }

            results.values = filteredFavorites;
            results.count = filteredFavorites.size();
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence sequence, Filter.FilterResults results) {
        // Empty text is stored as null, matching setItems' test for no active filter.
        if ("".equals(sequence)) {
            sequence = null;
        }
        // Results apply only when the text changed, which is why setItems clears filterText before
        // refiltering with the same text.
        if (!equalsNullSafe(adapter.filterText, sequence)) {
            adapter.visibleItems = (List) results.values;
            adapter.filterText = sequence;
            adapter.notifyVisibleItemsChanged();
        }
    }

    private boolean equalsNullSafe(Object old, Object current) {
        return old == current || (old != null && old.equals(current)) || (current != null && current.equals(old));
    }
}
