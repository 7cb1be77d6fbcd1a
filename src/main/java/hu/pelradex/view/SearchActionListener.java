/*
 * Forwards the search action's expand and collapse to the fragment's hooks. Returning true lets
 * each expansion or collapse go ahead.
 */
package hu.pelradex.view;

import android.view.MenuItem;

class SearchActionListener
    implements MenuItem.OnActionExpandListener {

    SearchActionListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        fragment.onSearchExpanded();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        fragment.onSearchCollapsed();
        return true;
    }

    final BaseFragment fragment;
}
