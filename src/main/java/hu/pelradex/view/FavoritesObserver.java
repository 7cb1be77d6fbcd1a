/*
 * Adapter observer that reacts to each data change by posting an empty-view update to the
 * fragment's handler.
 */
package hu.pelradex.view;

import android.database.DataSetObserver;

class FavoritesObserver extends DataSetObserver {
    final FavoritesFragment owner;

    private Runnable pendingNotify = new ObserverNotifier(this);

    FavoritesObserver(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.handler.post(pendingNotify);
    }
}
