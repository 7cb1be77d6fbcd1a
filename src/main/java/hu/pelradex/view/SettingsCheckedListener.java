/*
 * Handles checkbox changes on the settings screen by view id. The auto-update and
 * transport-observer boxes go to the push manager under their own keys. The transport observer
 * needs isAdvertEnabled, or else opens PremiumActivity. The statistics box is saved to preferences
 * and applied to the tracker. Other ids are ignored.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.widget.CompoundButton;

import hu.pelradex.activity.PremiumActivity;
import hu.pelradex.activity.R;

class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;

    SettingsCheckedListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.SettingsAutoUpdate:
                // The fragment's own listener is passed along with the toggle.
                owner.pushRegistry.onPushToggled(buttonView, isChecked, "updatePush", owner.checkedListener);
                break;
            case R.id.SettingsTransportObserver:
                if (owner.getService().isAdvertEnabled()) {
                    owner.pushRegistry.onPushToggled(buttonView, isChecked, "favoritesPush", owner.checkedListener);
                } else {
                    owner.getActivity().startActivity(new Intent(owner.getActivity(), PremiumActivity.class));
                }
                break;
            case R.id.SettingsStatistics:
                // The preference key is the checkbox's resource id written as a decimal string.
                owner.preferences.putBoolean(buttonView.getId() + "", isChecked);
                owner.tracker.setStatisticsEnabled(isChecked);
                break;
            default:
                break;
        }
    }
}
