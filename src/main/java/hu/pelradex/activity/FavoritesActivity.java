/*
 * Hosts the favourites list in a banner layout, passing the intent's extras to the fragment. It
 * also acts as a widget picker when started with a valid appWidgetId extra, which changes the
 * title and hides the more menu. The fragment is added only on first creation, and the banner
 * loads on every resume.
 */
package hu.pelradex.activity;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.services.AdvertLoader;
import hu.pelradex.view.BannerView;
import hu.pelradex.view.FavoritesFragment;

public class FavoritesActivity extends BaseActivity {

    private AdvertLoader bannerController;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setUpVisible(false);
        setContentView(R.layout.banner_activity);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, FavoritesFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
        bannerController = new AdvertLoader(this, billing, (BannerView) findViewById(R.id.banner));
    }

    @Override
    protected void onActionBarSetup() {
        setTitle(isWidgetPicker() ? R.string.widget_favorites_selector_title : R.string.menu_favorites);
        setHomeDrawable(R.drawable.icon_favorites_active);
        selectMenuItem("favorites");
    }

    @Override
    protected boolean showsMoreMenu() {
        return !isWidgetPicker();
    }

    /**
     * True only when the intent carries an appWidgetId other than INVALID_APPWIDGET_ID. A missing
     * extra yields that default and so gives false.
     */
    private boolean isWidgetPicker() {
        return getIntent() != null && getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID) != AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    protected void onHomePressed() {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not just once in onCreate where the loader is built.
        bannerController.load();
    }
}
