/*
 * Shows the trips of one route, passed as a Route in the hu.pelradex.ROUTE extra, under a banner.
 * The title is the route's normalized name and the icon is chosen by route type; without the extra
 * both stay as they were. The fragment is added only on first creation, and the banner reloads on
 * each resume.
 */
package hu.pelradex.activity;

import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.services.AdvertLoader;
import hu.pelradex.view.BannerView;
import hu.pelradex.view.TripListFragment;
import hu.lanneria.drouteengine.Route;

public class TripListActivity extends BaseActivity {

    private AdvertLoader bannerController;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.banner_activity);
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, TripListFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
        bannerController = new AdvertLoader(this, billing, (BannerView) findViewById(R.id.banner));
        showRoute();
    }

    private void showRoute() {
        Bundle b = getIntent() != null ? getIntent().getExtras() : null;
        // b.get returns the stored object as is, so the extra must hold a Route or the cast
        // throws.
        Route route = b != null ? (Route) b.get("hu.pelradex.ROUTE") : null;

        if (route != null) {
            setTitle(route.getNormalizedName());
            // A route of type "tram" looks for icon_tram_active; 0 means no such drawable, and the
            // icon is left unchanged.
            int icon = getResources().getIdentifier("icon_" + route.getType() + "_active", "drawable", getPackageName());
            if (icon != 0)
                setHomeDrawable(icon);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerController.load();
    }

    /**
     * Finishes this activity when the base class reports a menu navigation.
     */
    @Override
    protected void onMenuNavigated() {
        finish();
    }

}
