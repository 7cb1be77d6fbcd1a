/*
 * Applies a day picked in the date picker to the fragment. It sets that day on the adapter's
 * calendar, or on a new theme calendar when the adapter has none, stores the result in the
 * fragment arguments and refreshes the date label. It then reports how many whole days the pick
 * lies from now.
 */
package hu.pelradex.view;

import android.text.format.DateUtils;

import java.util.Calendar;

import hu.pelradex.util.AppUtils;
import net.simonvt.datepicker.DatePicker;

class DatePickedListener implements DatePicker.OnDateChangedListener {

    final TripListFragment fragment;

    DatePickedListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = fragment.adapter.getCalendar();
        if(calendar == null)
            calendar = fragment.theme.newCalendar();
        // Only year, month and day change, so the calendar keeps its time of day, which feeds into
        // the delta below.
        calendar.set(year, monthOfYear, dayOfMonth);
        fragment.getArguments().putSerializable("hu.pelradex.CALENDAR", calendar);
        fragment.updateDateText();
        if(fragment.adapter.getRoute() != null) {
            int delta;
            // Past days get a negative delta rounded away from zero, so 36 hours ago gives 36/24 =
            // 1, plus one, times -1, which is -2. Future days round down, so 36 hours ahead gives
            // 1.
            if(Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                delta = (int) ((Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS + 1) * -1;
            } else {
                delta = (int) ((calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
            }
            fragment.tracker.trackEvent("schedules", "changeDate", AppUtils.formatHungarianDate(Calendar.getInstance()), delta);
        }
    }

}
