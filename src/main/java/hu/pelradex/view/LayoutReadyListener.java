/*
 * Sets the stop list's scroll offset from its first measured height, 40% of it (1000 px gives
 * 400), then tries to restore the scroll position.
 */
package hu.pelradex.view;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StopListFragment owner;

    LayoutReadyListener(StopListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.scrollOffset = Math.round(owner.listView.getHeight() * 0.4f);
        owner.restoreScrollPosition();
        // only the first layout positions the list
        owner.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
