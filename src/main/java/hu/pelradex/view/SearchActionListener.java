package hu.pelradex.view;

import android.view.MenuItem;

/**
 * Forwards both expand and collapse to the fragment, and always returns true.
 */
class SearchActionListener
    implements android.support.a.e.p {

    SearchActionListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean a(MenuItem item) {
        fragment.onSearchExpanded();
        return true;
    }

    @Override
    public boolean b(MenuItem item) {
        fragment.onSearchCollapsed();
        return true;
    }

    final BaseFragment fragment;
}
