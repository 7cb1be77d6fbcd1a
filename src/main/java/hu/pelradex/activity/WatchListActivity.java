/*
 * Hosts the watch list fragment in a layout without a banner and passes it the intent's extras.
 * The fragment is added only when there is no saved state. Title and icon are set directly in
 * onCreate.
 */
package hu.pelradex.activity;

import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.view.WatchListFragment;

public class WatchListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.nobanner_activity);
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, WatchListFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
        setTitle(R.string.menu_watchlist);
        setHomeDrawable(R.drawable.icon_watchlist_active);
    }
}
