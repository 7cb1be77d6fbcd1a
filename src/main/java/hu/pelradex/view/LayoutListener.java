/*
 * Collapses the date picker container to zero height after its first layout pass, then unregisters
 * itself so later layouts keep the heights set by the animations.
 */
package hu.pelradex.view;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TripListFragment fragment;

    LayoutListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    // Collapses the date picker once after its first layout
    @Override
    public void onGlobalLayout() {
        fragment.datePickerLayout.getLayoutParams().height = 0;
        fragment.datePickerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        fragment.datePickerLayout.requestLayout();
    }

}
