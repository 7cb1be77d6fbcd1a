/*
 * Hosts the favourites editing fragment in a layout without a banner and passes it the launching
 * intent's extras. It sets its own title and icon and shows no more menu.
 */
package hu.pelradex.activity;

import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.view.FavoritesEditFragment;

public class FavoritesEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.nobanner_activity);
        // Added only when there is no saved state, because a recreated activity gets its fragment
        // back from the fragment manager.
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, FavoritesEditFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
    }

    @Override
    protected void onActionBarSetup() {
        setTitle(R.string.menu_favorites_edit);
        setHomeDrawable(R.drawable.icon_favorites_active);
    }

    @Override
    protected boolean showsMoreMenu() {
        return false;
    }
}
