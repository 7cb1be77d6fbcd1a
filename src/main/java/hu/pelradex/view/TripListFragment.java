/*
 * Shows the trips of one route at one stop in one direction on a chosen day, under header rows
 * that open a stop chooser, flip the direction or expand a date picker. Route, direction, stop and
 * calendar live in the fragment arguments and are copied into a TripListAdapter in onEngineReady.
 * The listener classes in this package read its package-private fields and call updateTripList and
 * the update*Text methods after each change. onCreateView has to build the views before the engine
 * callback, because loading and label updates use them. A legend bar slides in above the list for
 * the tapped or adapter-selected trip.
 */
package hu.pelradex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.adapter.TripListAdapter;
import hu.pelradex.util.HeightEvaluator;
import hu.pelradex.util.MarginEvaluator;
import hu.pelradex.util.ThemeHelper;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Route;
import hu.lanneria.drouteengine.Stop;
import hu.lanneria.drouteengine.Trip;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class TripListFragment extends BaseFragment {

    private ListView tripListView;
    private TextView emptyText;
    private TextView legendText;
    private TextView dateText;
    private TextView stopText;
    private TextView directionText;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    private DatePicker datePicker;
    private ImageView switchIcon;
    /**
     * datePickerLayout, datePickerVisible, adapter, theme and reversedExists are package-private
     * because the listener classes read them directly.
     */
    ViewGroup datePickerLayout;

    /**
     * Flips when a show or hide animation starts, not when it ends, so it tracks which animator
     * ran last.
     */
    boolean datePickerVisible;
    TripListAdapter adapter;
    ThemeHelper theme;

    /**
     * Trip whose legend is currently shown, or null while the legend is hidden. updateLegend
     * compares it by reference.
     */
    private Trip selectedTrip;
    private ValueAnimator slideDownAnimator;
    private ValueAnimator slideUpAnimator;

    private DatePicker.OnDateChangedListener dateListener;
    private ColorFilter iconColorFilter;
    private ColorFilter textColorFilter;

    private int animDuration;
    /**
     * Set from the route in loadRouteData. When false, a direction tap can only return from
     * BACKWARD to FORWARD and is otherwise ignored.
     */
    boolean reversedExists;

    public TripListFragment() { }

    /**
     * The arguments must hold a ROUTE, because loadRouteData dereferences it. CALENDAR is optional
     * and defaults to the current time.
     */
    public static TripListFragment newInstance(Bundle args) {
        TripListFragment tripListFragment = new TripListFragment();
        tripListFragment.setArguments(args);
        return tripListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The favorite button exists only after addFavoriteMenu, so its state and listener are set
     * here. If the engine is not ready yet, updateFavoriteButton leaves the button alone and
     * loadRouteData's later call updates it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addFavoriteMenu(menu, inflater);
        updateFavoriteButton();
        favoriteButton.setOnClickListener(new FavoriteClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // theme and animDuration must be set before the setup helpers below, which read them to
        // build filters and animators.
        theme = getColorScheme();
        textColorFilter = new PorterDuffColorFilter(theme.getTertiaryColor(), PorterDuff.Mode.MULTIPLY);
        iconColorFilter = new PorterDuffColorFilter(theme.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        View rootView = inflateLayout(inflater, R.layout.trip_list_fragment, container, false);
        ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(theme.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
        // setupListView has to come before setupNotations, which takes its filters from the
        // adapter created here.
        setupListView(rootView, inflater);
        setupLegend(rootView);
        setupStopText(rootView);
        setupDirection(rootView);
        setupDate(rootView);
        setupNotations(rootView);
        return rootView;
    }

    /**
     * The list itself is made non-clickable and non-focusable. Taps instead go through listeners
     * the adapter attaches to each trip and minute view, and they reach onTripViewClicked.
     */
    private void setupListView(View rootView, LayoutInflater inflater) {
        tripListView = (ListView) rootView.findViewById(R.id.trip_list_view);
        tripListView.setItemsCanFocus(false);
        tripListView.setFocusable(false);
        tripListView.setFocusableInTouchMode(false);
        tripListView.setClickable(false);
        // The spacer header shifts adapter positions by one, which is why updateTripList adds 1 to
        // the selected index.
        View spacer = inflater.inflate(R.layout.trip_list_header, tripListView, false);
        tripListView.addHeaderView(spacer);
        emptyText = (TextView) rootView.findViewById(R.id.trip_list_empty);
        emptyText.setTypeface(PelraDex.fontRegular);
        adapter = new TripListAdapter(getActivity());
        TripListClickListener clickListener = new TripListClickListener(this);
        adapter.setTripClickListener(clickListener);
        adapter.setMinuteClickListener(clickListener);
        tripListView.setAdapter(adapter);
    }

    void onTripViewClicked(View v) {
        // Trip and legend title come from tags on the tapped view. A null title makes updateLegend
        // hide the bar.
        Trip trip = (Trip) v.getTag(R.id.trip_list_trip_tag);
        CharSequence title = (CharSequence) v.getTag(R.id.trip_legend_tag);
        updateLegend(trip, title);
    }

    private void updateLegend(Trip trip, CharSequence title) {
        // A different trip that has a title is shown, sliding the bar down only if none was shown.
        // Tapping the shown trip again, or a trip with no title, slides it up. Example: with a
        // legend 40 px high and nothing shown, tapping trip A animates the margin from -40 to 0
        // and selects A. Tapping A again animates from 0 to -40 and clears the selection.
        if(selectedTrip != trip && title != null) {
            legendText.setText(title);
            if(selectedTrip == null) {
                // The range is reset from the measured height before each start, since setupLegend
                // built the animators before any measurement.
                slideDownAnimator.setIntValues(-legendText.getMeasuredHeight(), 0);
                slideDownAnimator.start();
            }
            selectedTrip = trip;
        } else {
            if(selectedTrip != null) {
                slideUpAnimator.setIntValues(0, -legendText.getMeasuredHeight());
                slideUpAnimator.start();
            }
            selectedTrip = null;
        }
    }

    /**
     * Both animators move the legend by changing its margin through MarginEvaluator. Their -1/0
     * ranges are always replaced in updateLegend before use.
     */
    private void setupLegend(View rootView) {
        legendText = (TextView) rootView.findViewById(R.id.trip_list_legend);
        legendText.setTypeface(PelraDex.fontRegular);
        slideDownAnimator = ValueAnimator.ofObject(new MarginEvaluator(legendText), -1, 0);
        slideDownAnimator.setDuration(animDuration);
        slideDownAnimator.setInterpolator(new DecelerateInterpolator());
        slideUpAnimator = ValueAnimator.ofObject(new MarginEvaluator(legendText), 0, -1);
        slideUpAnimator.setDuration(animDuration);
        slideUpAnimator.setInterpolator(new AccelerateInterpolator());
    }

    private void setupStopText(View rootView) {
        stopText = (TextView) rootView.findViewById(R.id.trip_list_stop_text);
        theme.applyColorFilter(stopText, textColorFilter);
        ImageView stopArrowIcon = (ImageView) rootView.findViewById(R.id.trip_list_stop_arrow_icon);
        stopArrowIcon.setColorFilter(iconColorFilter);
        // The whole stop row is the tap target. The arrow icon only shares the tinted look.
        View stopLayout = rootView.findViewById(R.id.trip_list_stop);
        stopLayout.setOnClickListener(new StopClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 1 && intent != null) {
            Bundle extras = intent.getExtras();
            if(resultCode == Activity.RESULT_OK && extras != null) {
                // If the adapter has no engine yet, it takes the app's shared route engine, so the
                // reload below has one.
                if(adapter.getEngine() == null)
                    adapter.setEngine(PelraDex.getRouteEngine());
                adapter.setRoute((Route) extras.get("hu.pelradex.ROUTE"));
                adapter.setDirection((Direction) extras.get("hu.pelradex.DIRECTION"));
                adapter.setStop((Stop) extras.get("hu.pelradex.STOP"));

                updateTripList();
                getArguments().putSerializable("hu.pelradex.STOP", adapter.getStop());
                updateStopText();

                updateFavoriteButton();
                
                if(adapter.getStop() != null && adapter.getRoute() != null)
                    tracker.trackEvent("schedules", "changeStop", adapter.getRoute().getShortName(), adapter.getStop().getSid());
            }
        }
    }

    /**
     * Reloads trips for the adapter's current route, direction, stop and calendar. The empty
     * message then depends on the day: a null calendar or today gives the today text, and any
     * other day gives the future text.
     */
    final void updateTripList() {
        adapter.reloadTrips();
        Calendar calendar = adapter.getCalendar();
        if(calendar == null || theme.isToday(calendar)) {
            emptyText.setText(R.string.trip_list_empty_today);
        } else {
            emptyText.setText(R.string.trip_list_empty_future);
        }
        emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

        // isAdded guards getResources. The index plus one skips the spacer header, and the
        // selected row is placed the header height in pixels from the top.
        if(!adapter.isEmpty() && isAdded()) {
            int listPadding = getResources().getDimensionPixelOffset(R.dimen.trip_list_header_height);
            tripListView.setSelectionFromTop(adapter.getSelectedIndex() + 1, listPadding);
        }

        // The adapter's selection goes through the same rule as a tap: a different trip with a
        // title shows the legend, while the already shown trip or a null title hides it.
        CharSequence title = adapter.getSelectedTitle();
        updateLegend(adapter.getSelectedTrip(), title);
    }

    private void setupDirection(View rootView) {
        View directionLayout = rootView.findViewById(R.id.trip_list_direction);
        directionText = (TextView) directionLayout.findViewById(R.id.trip_list_direction_text);
        theme.applyColorFilter(directionText, textColorFilter);
        switchIcon = (ImageView) rootView.findViewById(R.id.trip_list_switch_icon);
        switchIcon.setColorFilter(iconColorFilter);

        // The whole row is the tap target. The switch icon only signals whether a reversed
        // direction exists, as set in loadRouteData.
        directionLayout.setClickable(true);
        directionLayout.setOnClickListener(new DirectionClickListener(this));
    }

    private void setupDate(View rootView) {
        dateText = (TextView) rootView.findViewById(R.id.trip_list_date_text);
        theme.applyColorFilter(dateText, textColorFilter);
        ImageView dateArrowIcon = (ImageView) rootView.findViewById(R.id.trip_list_date_arrow_icon);
        dateArrowIcon.setColorFilter(iconColorFilter);

        datePickerLayout = (ViewGroup) rootView.findViewById(R.id.trip_list_date_picker_layout);
        datePicker = (DatePicker) rootView.findViewById(R.id.trip_list_date_picker);
        setupDatePickerMinDate();
        PorterDuffColorFilter headerFilter = new PorterDuffColorFilter(theme.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
        datePicker.setColorFilter(headerFilter);
        // The listener is created here but attached only when updateDateText calls
        // datePicker.init.
        dateListener = new DatePickedListener(this);

        View dateLayout = rootView.findViewById(R.id.trip_list_date);
        dateLayout.setClickable(true);
        dateLayout.setOnClickListener(new DateClickListener(this));
        
        prepareDatePickerAnimations();
    }

    private void prepareDatePickerAnimations() {
        // Measure first so the full picker height is known for the expand/collapse animations
        datePickerLayout.measure(0, 0);
        // The layout is measured while expanded, and LayoutListener then sets its height to zero
        // on the first layout pass.
        ViewTreeObserver vto = datePickerLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener(this));

        showAnimatorSet = new AnimatorSet();
        // Both height animations reuse the height measured once above. The show set makes the
        // layout visible and then grows it from 0, and the hide set shrinks it to 0 and then sets
        // GONE. Each visibility step takes no time.
        ValueAnimator showHeightAnimator = ValueAnimator.ofObject(new HeightEvaluator(datePickerLayout), 0, datePickerLayout.getMeasuredHeight());
        showHeightAnimator.setInterpolator(new DecelerateInterpolator());
        showHeightAnimator.setDuration(animDuration);
        ValueAnimator showVisibilityAnimator = ObjectAnimator.ofInt(datePickerLayout, "visibility", View.VISIBLE);
        showVisibilityAnimator.setDuration(0L);
        showAnimatorSet.playSequentially(showVisibilityAnimator, showHeightAnimator);

        hideAnimatorSet = new AnimatorSet();
        ValueAnimator hideHeightAnimator = ValueAnimator.ofObject(new HeightEvaluator(datePickerLayout), datePickerLayout.getMeasuredHeight(), 0);
        hideHeightAnimator.setInterpolator(new AccelerateInterpolator());
        hideHeightAnimator.setDuration(animDuration);
        ValueAnimator hideVisibilityAnimator = ObjectAnimator.ofInt(datePickerLayout, "visibility", View.GONE);
        hideVisibilityAnimator.setDuration(0L);
        hideAnimatorSet.playSequentially(hideHeightAnimator, hideVisibilityAnimator);
    }

    /**
     * Closes the picker if it is open, otherwise opens it. datePickerVisible changes at animation
     * start, so DateClickListener sees the new state right after this call.
     */
    final void toggleDatePicker() {
        if(!hideDatePicker()) {
            showAnimatorSet.start();
            datePickerVisible = true;
        }
    }

    /**
     * Returns true only when it actually closed the picker, so onKeyDown consumes the back key
     * just in that case. DatePickedListener does not reload trips itself, so the reload for a
     * picked day happens here on close.
     */
    private boolean hideDatePicker() {
        datePicker.clearAnimation();
        if(datePickerVisible) {
            hideAnimatorSet.start();
            datePickerVisible = false;
            updateTripList();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return hideDatePicker();
        return false;
    }

    private void setupDatePickerMinDate() {
        // One minute before now keeps today selectable, while earlier days fall below the minimum.
        Calendar calendar = theme.newCalendar();
        calendar.add(Calendar.MINUTE, -1);
        datePicker.setMinDate(calendar.getTimeInMillis());
    }

    private void setupNotations(View rootView) {
        TextView nextText = (TextView) rootView.findViewById(R.id.trip_list_notation_next);
        theme.applyColorFilter(nextText, adapter.getNextFilter());
        nextText.setTypeface(PelraDex.fontRegular);
        TextView lowfloorText = (TextView) rootView.findViewById(R.id.trip_list_notation_lowfloor);
        theme.applyColorFilter(lowfloorText, adapter.getLowfloorFilter());
        lowfloorText.setTypeface(PelraDex.fontRegular);
        // This local shadows the legendText field; it is the notation label, not the sliding
        // legend bar.
        TextView legendText = (TextView) rootView.findViewById(R.id.trip_list_notation_legend);
        // Notation labels use the filters the adapter exposes for next, low-floor and legend
        // marks.
        theme.applyColorFilter(legendText, adapter.getLegendFilter());
        legendText.setTypeface(PelraDex.fontRegular);
    }

    @Override protected String getTrackingPath() {
        // Null until a route is loaded, for example before onEngineReady. Otherwise the path is
        // built from the route type, as in "/<type>/schedules".
        return adapter != null && adapter.getRoute() != null ? "/" + adapter.getRoute().getType() + "/schedules" : null;
    }
    
    @Override public void refresh() {
        load(13, false);
    }
    
    @Override public void onEngineReady(DRouteEngine engine) {
        // Skipped while detached, since the updates below need resources and views. trackScreen
        // runs last so getTrackingPath already sees the loaded route.
        if(isAdded()) {
            loadRouteData(engine);
            updateDirectionText();
            updateStopText();
            updateDateText();
            trackScreen();
        }
    }

    private void loadRouteData(DRouteEngine engine) {
        adapter.setEngine(engine);
        Bundle args = getArguments();
        adapter.setRoute((Route)args.get("hu.pelradex.ROUTE"));
        adapter.setDirection((Direction)args.get("hu.pelradex.DIRECTION"));
        adapter.setStop((Stop)args.get("hu.pelradex.STOP"));
        // A missing calendar defaults to now but is not written back to the arguments. Only
        // DatePickedListener stores one.
        Calendar calendar = (Calendar) args.get("hu.pelradex.CALENDAR");
        if(calendar == null)
            calendar = theme.newCalendar();
        adapter.setCalendar(calendar);
        // The route must be non-null here, since it is used without a check.
        reversedExists = adapter.getRoute().isReversedExists();
        updateTripList();
        updateFavoriteButton();
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        switchIcon.setVisibility(reversedExists ? View.VISIBLE : View.INVISIBLE);
    }

    final void updateFavoriteButton() {
        // Does nothing until the menu button, adapter and engine all exist. This class only
        // enables the button, never disables it.
        if(favoriteButton != null && adapter != null && adapter.getEngine() != null) {
            favoriteButton.setSelected(adapter.isFavorite());
            favoriteButton.setEnabled(true);
        }
    }

    final void updateDirectionText() {
        Stop direction;
        // The label names where travel ends: the reversed end for BACKWARD and the normal end
        // otherwise.
        if(adapter.getDirection() == Direction.BACKWARD)
            direction = adapter.getRoute().getReversedEnd();
        else
            direction = adapter.getRoute().getEnd();
        assert(direction != null) : "direction switch should be disabled for one-direction routes";
        directionText.setText(theme.buildSpannable(direction.getName(), getString(R.string.transport_to)));
    }

    final void updateStopText() {
        // Requires the adapter to hold a stop, since its name is read without a null check.
        Stop s = adapter.getStop();
        stopText.setText(theme.buildSpannable(s.getName(), getString(R.string.transport_stop)));
    }

    final void updateDateText() {
        // Requires a calendar on the adapter. Re-initialising the picker with this day keeps
        // picker and label in step and re-attaches dateListener.
        Calendar calendar = adapter.getCalendar();
        dateText.setText(theme.formatDate(calendar));
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), dateListener);
    }

}
