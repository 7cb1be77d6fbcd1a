/*
 * Forwards taps on a trip row or its minute cell to the fragment, which shows or hides that trip's
 * legend.
 */
package hu.pelradex.view;

import android.view.View;

class TripListClickListener implements View.OnClickListener {

    final TripListFragment fragment;

    TripListClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onTripViewClicked(v);
    }

}
