/*
 * Caches a settings header row's title view in the row's tag for reuse.
 */
package hu.pelradex.adapter;

import android.widget.TextView;

public class SettingsHeaderHolder {
    final SettingsAdapter owner;

    TextView titleView;

    public SettingsHeaderHolder(SettingsAdapter adapter) {
        super();
        this.owner = adapter;
    }
}
