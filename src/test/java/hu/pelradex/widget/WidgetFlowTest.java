/*
 * Exercises the favourites-list and selected-favourite home-screen widgets, with Robolectric's
 * widget manager standing in for the launcher. setUp replaces the WidgetHelper singleton with one
 * that records each badge colour requested. Favourites go straight into the route engine, and each
 * test checks the rendered widget views, the list rows built by the widget service, the alarms
 * that keep the clock ticking, and how theme, time and favourite changes redraw both widgets.
 * Explicit broadcasts are replayed by deliverExplicitBroadcasts so that each reaches only its own
 * receiver.
 */
package hu.pelradex.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.TestSupport;
import hu.pelradex.activity.BaseActivity;
import hu.pelradex.activity.FavoritesActivity;
import hu.pelradex.activity.FavoritesEditActivity;
import hu.pelradex.activity.R;
import hu.pelradex.activity.ThemeChooserActivity;
import hu.pelradex.activity.TripListActivity;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.WidgetFavoritesListAdapterService;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.util.WidgetHelper;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Favorite;
import hu.lanneria.drouteengine.Trip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import standin.AppRunner;

/** The two home-screen widgets, with Robolectric's widget manager as the launcher. */
@RunWith(AppRunner.class)
public class WidgetFlowTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Colours passed to createTransportIcon, in call order. The last entry belongs to the most
     * recently drawn row.
     */
    private final List<Integer> badges = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placeholder art draws no pixels here, so the badge colour is read where it is asked for.
        ReflectionHelpers.setStaticField(WidgetHelper.class, "sInstance", new WidgetHelper() {
            @Override public Bitmap createTransportIcon(int color) {
                badges.add(color);
                return super.createTransportIcon(color);
            }
        });
    }

    private static void addFavorite(String type, String name, int dir, String stop) {
        DRouteEngine engine = PelraDex.getRouteEngine();
        engine.addFavorite(engine.createFavorite(type, name, dir, stop));
        // The FavCount preference is kept equal to the engine's count after every add.
        AppPreferences.getInstance().putInt("FavCount", engine.getFavoriteCount());
    }

    /** The engine's next departure of favourite i, as the favourites screen words it. */
    private String next(int i) {
        List<Favorite> favorites = new ArrayList<>();
        PelraDex.getRouteEngine().fetchFavorites(favorites);
        // Next departures in Budapest time. A trip after midnight can carry an hour of 24 or more,
        // so the hour is taken modulo 24: 24:10 prints as 0:10.
        PelraDex.getRouteEngine().fetchFavoriteNextTrips(favorites, Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest")));
        Trip trip = favorites.get(i).getNextTrip();
        return trip == null ? "" : app.getString(R.string.favorite_list_next, trip.getHour() % 24, trip.getMinute());
    }

    private static boolean shown(View v, int id) {
        // Only VISIBLE counts. INVISIBLE and GONE both give false.
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Intent clicked(View v, int id) {
        v.findViewById(id).performClick();
        // The widget's click starts its activity from the application, so the next started intent
        // is read from the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    private int color(View v, int id) {
        // The view's background is taken to be a plain ColorDrawable.
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void listWidgetShowsFavouritesAndOpensTheApp() throws Exception {
        TestSupport.installSample();
        AppPreferences.getInstance().putString("PreferencesSelectedTheme", "Velvet");
        int id = widgets.createWidget(WidgetFavoritesList.class, R.layout.widget_favorites_list);
        View v = widgets.getViewFor(id);
        // With no favourites the empty text shows and the edit button is hidden. The header takes
        // the stored theme's c1 colour.
        assertEquals(app.getString(R.string.favorite_list_empty), TestSupport.text(v, R.id.widget_favorites_list_empty));
        assertTrue(shown(v, R.id.widget_favorites_list_empty));
        assertFalse(shown(v, R.id.header_edit));
        ThemeHelper theme = new ThemeHelper(app);
        assertEquals(theme.getThemeColor("Velvet", R.attr.c1), color(v, R.id.header));

        addFavorite("metro", "M2", 1, "Stadion");
        // The clock broadcast redraws the widget. The view is fetched again because the redraw
        // replaces it.
        app.sendBroadcast(new Intent(WidgetFavoritesList.clockUpdateAction));
        TestSupport.settle();
        v = widgets.getViewFor(id);
        ListView list = (ListView) v.findViewById(R.id.widget_favorites_list);
        assertTrue(shown(v, R.id.widget_favorites_list));
        // The row factory is obtained from the widget's list service, the same way a launcher
        // fills the collection.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetFavoritesListAdapterService.class)
                .onGetViewFactory(new Intent(app, WidgetFavoritesListAdapterService.class));
        rows.onCreate();
        // onDataSetChanged loads the favourites. Rows are only available after it has run.
        rows.onDataSetChanged();
        RemoteViews row = rows.getViewAt(0);
        // Marks the row as a collection child so its per-row click is merged into the list's
        // intent template.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the launcher's collection adapter does
        View item = row.apply(app, list);
        assertEquals("M2|Stadion állomásról|Vasútállomás felé|" + next(0), TestSupport.text(item, R.id.widget_favorites_list_item_name) + "|"
                + TestSupport.text(item, R.id.widget_favorites_list_item_from) + "|" + TestSupport.text(item, R.id.widget_favorites_list_item_to) + "|"
                + TestSupport.text(item, R.id.widget_favorites_list_item_next));
        // The badge request for M2 receives the metro M2 colour resource id. The from text uses
        // the theme's c3.
        assertEquals(Integer.valueOf(R.color.transport_bg_metro_m2), badges.get(badges.size() - 1));
        assertEquals(theme.getThemeColor("Velvet", R.attr.c3), ((TextView) item.findViewById(R.id.widget_favorites_list_item_from)).getCurrentTextColor());

        addFavorite("tram", "2", 0, "Fő tér");
        // Reloading picks up the tram added after the first load, so the count becomes 2.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        assertEquals("Egyetem felé", TestSupport.text(rows.getViewAt(1).apply(app, list), R.id.widget_favorites_list_item_to));
        assertEquals(Integer.valueOf(R.color.transport_bg_tram), badges.get(badges.size() - 1));

        assertEquals(FavoritesActivity.class.getName(), clicked(v, R.id.header_title).getComponent().getClassName());
        assertEquals(FavoritesActivity.class.getName(), clicked(v, R.id.header_icon).getComponent().getClassName());
        assertEquals(FavoritesEditActivity.class.getName(), clicked(v, R.id.header_edit).getComponent().getClassName());
        // The applied row is wrapped in a one-row adapter so a real item click on the widget list
        // fires the template intent, which opens the favourites screen.
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[] { "" }) {
            @Override public View getView(int position, View convertView, ViewGroup parent) { return item; }
        });
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedWidgetIsConfiguredThroughTheFavourites() throws Exception {
        // Follows the receiver's provider meta-data to its XML and skips to the first start tag,
        // where the configure attribute must name FavoritesActivity.
        XmlResourceParser provider = app.getResources().getXml(app.getPackageManager().getReceiverInfo(new ComponentName(app, WidgetFavoritesSelected.class),
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (provider.next() != XmlResourceParser.START_TAG) { }
        assertEquals(FavoritesActivity.class.getName(), provider.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));

        // The widget is placed before the sample is installed.
        int id = widgets.createWidget(WidgetFavoritesSelected.class, R.layout.widget_favorites_selected); // no timetable yet
        TestSupport.installSample();
        addFavorite("tram", "2", 0, "Fő tér");
        addFavorite("metro", "M2", 1, "Stadion");
        // The configure action with a widget id turns the favourites screen into a picker with its
        // own title.
        Activity picker = TestSupport.start(FavoritesActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(app.getString(R.string.widget_favorites_selector_title), ((BaseActivity) picker).getTitleView().getText().toString());
        ListView list = (ListView) picker.findViewById(R.id.transport_list_view);
        // Row 1 is M2, the second favourite added. Picking it finishes the screen with RESULT_OK
        // and the widget id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(id, shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // The selected widget now shows M2 and its next departure.
        View v = widgets.getViewFor(id);
        assertEquals("M2|Stadion állomásról|Vasútállomás felé|" + next(1), TestSupport.text(v, R.id.widget_favorites_selected_item_name) + "|"
                + TestSupport.text(v, R.id.widget_favorites_selected_item_from) + "|" + TestSupport.text(v, R.id.widget_favorites_selected_item_to) + "|"
                + TestSupport.text(v, R.id.widget_favorites_selected_item_next));
        assertEquals(Integer.valueOf(R.color.transport_bg_metro_m2), badges.get(badges.size() - 1));
        assertEquals(FavoritesActivity.class.getName(), clicked(v, R.id.widget_favorites_selected_item).getComponent().getClassName());
    }

    /** Android hands an explicit broadcast to its own receiver alone, Robolectric to every matching filter too: replayed as Android delivers them. */
    private void deliverExplicitBroadcasts() throws Exception {
        // Queued work is settled first. Only intents with a component are replayed, each to a new
        // instance of the named receiver. The list is then cleared so a later call does not replay
        // them again.
        TestSupport.settle();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.getComponent() != null)
                ((BroadcastReceiver) Class.forName(i.getComponent().getClassName()).newInstance()).onReceive(app, i);
        shadowOf(app).clearBroadcastIntents();
    }

    private void assertThemed(String code, int list, int selected) {
        // Both the list widget's header and the selected widget's frame must use the theme's c1
        // colour.
        int c1 = new ThemeHelper(app).getThemeColor(code, R.attr.c1);
        assertEquals(c1, color(widgets.getViewFor(list), R.id.header));
        assertEquals(c1, color(widgets.getViewFor(selected), R.id.widget_favorites_selected_frame));
    }

    @Test
    public void widgetsRefreshOnClockThemeAndFavouriteChanges() throws Exception {
        TestSupport.installSample();
        AppPreferences prefs = AppPreferences.getInstance();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // With no widget placed, a time change schedules no alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED)); // no widget placed: no clock to keep
        TestSupport.settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        int list = widgets.createWidget(WidgetFavoritesList.class, R.layout.widget_favorites_list);
        int selected = widgets.createWidget(WidgetFavoritesSelected.class, R.layout.widget_favorites_selected);
        // The selection is stored under keys suffixed with the widget id.
        prefs.putString("WidgetSelName" + selected, "M2"); // as the picker stores it
        prefs.putString("WidgetSelFrom" + selected, "Stadion");
        prefs.putString("WidgetSelTo" + selected, "Vasútállomás");
        // All alarms are cancelled, then each widget gets its own update broadcast, which must
        // schedule one alarm per widget, two in all.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarmManager.cancel(alarm.operation); // a reboot drops the alarms, then Android updates each widget
        new WidgetFavoritesList().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { list }));
        new WidgetFavoritesSelected().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { selected }));
        assertEquals(2, alarms.getScheduledAlarms().size());
        prefs.putString("PreferencesSelectedTheme", "Florida");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm repeats every 60000 ms. Firing it redraws the widget with the theme
            // stored just before.
            assertEquals(60000L, alarm.interval);
            alarms.fireAlarm(alarm);
        }
        TestSupport.settle();
        assertThemed("Florida", list, selected);
        prefs.putString("PreferencesSelectedTheme", "Asphalt");
        // A time change alone redraws both widgets in the new theme. A time-zone change does the
        // same below.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestSupport.settle();
        assertThemed("Asphalt", list, selected);
        prefs.putString("PreferencesSelectedTheme", "Gentlemen");
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestSupport.settle();
        assertThemed("Gentlemen", list, selected);

        Activity themes = Robolectric.buildActivity(ThemeChooserActivity.class).setup().get();
        // Picking Velvet in the chooser sends explicit broadcasts, which are delivered only to
        // their own receivers.
        themes.getWindow().getDecorView().findViewWithTag("Velvet").performClick();
        deliverExplicitBroadcasts();
        assertThemed("Velvet", list, selected);

        DRouteEngine engine = PelraDex.getRouteEngine();
        Activity trips = TestSupport.start(TripListActivity.class, new Intent().putExtra("hu.pelradex.ROUTE", engine.findRoute(30))
                .putExtra("hu.pelradex.DIRECTION", Direction.getDirection(1)).putExtra("hu.pelradex.STOP", engine.findStop(11)));
        // Before this favourite exists, the selected widget's next-departure text is empty.
        assertEquals("", TestSupport.text(widgets.getViewFor(selected), R.id.widget_favorites_selected_item_next));
        // Starring the timetable adds the first favourite, so the list widget shows its list and
        // the selected widget shows favourite 0's next departure.
        trips.findViewById(R.id.action_favorite).performClick();
        deliverExplicitBroadcasts();
        assertTrue(shown(widgets.getViewFor(list), R.id.widget_favorites_list));
        assertEquals(next(0), TestSupport.text(widgets.getViewFor(selected), R.id.widget_favorites_selected_item_next));
    }
}
