/*
 * Hosts the settings fragment in a layout without a banner and passes it the intent's extras. The
 * fragment is added only on first creation, when there is no saved state. Title and icon are set
 * directly in onCreate.
 */
package hu.pelradex.activity;

import android.os.Bundle;

import hu.pelradex.R;
import hu.pelradex.view.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.nobanner_activity);
        if (b == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.content, SettingsFragment.newInstance(getIntent() != null ? getIntent().getExtras() : null)).commit();
        }
        setTitle(R.string.menu_settings);
        setHomeDrawable(R.drawable.icon_settings_active);
    }
}
