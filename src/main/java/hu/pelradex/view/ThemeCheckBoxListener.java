/*
 * Sends a checkbox change to the owner's optional outside listener first, then reapplies the
 * owner's colours to match the new state.
 */
package hu.pelradex.view;

import android.widget.CompoundButton;

class ThemeCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    final ThemeCheckBox owner;

    ThemeCheckBoxListener(ThemeCheckBox owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (owner.checkedChangeListener != null)
            owner.checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        owner.applyColors();
    }
}
