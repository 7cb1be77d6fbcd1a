/*
 * Caches a settings row's title, subtitle, warning, checkbox and separator views, stored as the
 * row's tag by SettingsAdapter.
 */
package hu.pelradex.adapter;

import android.view.View;
import android.widget.TextView;

import hu.pelradex.view.ThemeCheckBox;

public class SettingsItemHolder {
    final SettingsAdapter owner;

    View separatorView;

    TextView titleView;
    TextView subtitleView;
    TextView warningView;
    ThemeCheckBox checkBox;

    public SettingsItemHolder(SettingsAdapter adapter) {
        super();
        this.owner = adapter;
    }
}
