/*
 * Hosts the stop list fragment for one route without a banner and passes it the whole extras
 * bundle. The activity itself reads only the Route in the hu.pelradex.ROUTE extra. From it, it
 * sets a fixed stop list title and an icon named after the route's type.
 */
package hu.pelradex.activity;

import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.view.StopListFragment;
import hu.lanneria.drouteengine.Route;

public class StopListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.nobanner_activity);
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, StopListFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
        showRoute();
    }

    private void showRoute() {
        Bundle b = getIntent() != null ? getIntent().getExtras() : null;
        // The extra must hold a Route or the cast throws; with no intent, extras or route, nothing
        // is changed.
        Route route = b != null ? (Route) b.get("hu.pelradex.ROUTE") : null;

        if (route != null) {
            setTitle(getString(R.string.stop_list));
            // Type "bus" gives icon_bus_active; getIdentifier returns 0 when that drawable does
            // not exist, and the icon then stays as it was.
            int icon = getResources().getIdentifier("icon_" + route.getType() + "_active", "drawable", getPackageName());
            if (icon != 0)
                setHomeDrawable(icon);

        }
    }

    @Override
    protected boolean showsMoreMenu() {
        return false;
    }
}
