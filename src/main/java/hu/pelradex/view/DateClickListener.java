/*
 * Toggles the fragment's date picker on a tap, and when that tap opened the picker and a route is
 * loaded, records a pickDate schedules event.
 */
package hu.pelradex.view;

import android.view.View;

class DateClickListener implements View.OnClickListener {

    final TripListFragment fragment;

    DateClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleDatePicker();
        // Checked after the toggle, so the event fires only on opening and never on closing.
        if(fragment.datePickerVisible && fragment.adapter.getRoute() != null)
            fragment.tracker.trackEvent("schedules", "pickDate", fragment.adapter.getRoute().getShortName(), 0L);
    }

}
