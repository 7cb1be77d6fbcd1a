/*
 * Posted by FavoritesObserver; updates the favorites fragment's empty view on the handler's
 * thread.
 */
package hu.pelradex.view;

class ObserverNotifier implements Runnable {
    final FavoritesObserver owner;

    ObserverNotifier(FavoritesObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.updateEmptyView();
    }
}
