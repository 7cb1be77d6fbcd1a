/*
 * Shows the routes of one transport type, read from the hu.pelradex.ROUTE.type extra, under a
 * banner. The type picks the title string, the icon drawable and the highlighted menu item by
 * name. The fragment is added only on first creation, and the banner reloads on each resume.
 */
package hu.pelradex.activity;

import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.services.AdvertLoader;
import hu.pelradex.view.BannerView;
import hu.pelradex.view.RouteFragment;

public class TransportListActivity extends BaseActivity {

    private AdvertLoader bannerController;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.banner_activity);
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, RouteFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
        bannerController = new AdvertLoader(this, billing, (BannerView) findViewById(R.id.banner));
    }

    @Override
    protected void onActionBarSetup() {
        String type = getRouteType();
        // Resources are looked up by a built name: type "bus" gives string menu_bus and drawable
        // icon_bus_active. getIdentifier returns 0 when no such resource exists, and that step is
        // then skipped. With no type, the names contain "null".
        int title = getResources().getIdentifier("menu_" + type, "string", getPackageName());
        if (title != 0)
            setTitle(title);
        int icon = getResources().getIdentifier("icon_" + type + "_active", "drawable", getPackageName());
        if (icon != 0)
            setHomeDrawable(icon);
        selectMenuItem(type);
    }

    private String getRouteType() {
        Bundle b = getIntent() != null ? getIntent().getExtras() : null;
        // Null when the intent, its extras or the type extra is missing.
        return b != null ? b.getString("hu.pelradex.ROUTE.type") : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerController.load();
    }
}
