/*
 * Handles the subscribe button on the premium screen by checking billing in order. Failing
 * isVisible shows the internal-error dialog, failing isReady shows the unsupported dialog, a
 * missing advert flag starts subscribe, and otherwise the unsubscribe hint is shown.
 */
package hu.pelradex.activity;

import android.view.View;

import hu.pelradex.R;
import hu.pelradex.view.ThemeDialog;

class SubscribeClickListener implements View.OnClickListener {
    
    final PremiumActivity activity;
    
    SubscribeClickListener(PremiumActivity a) { activity = a; }
    
    @Override
    public void onClick(View v) {
        if (!activity.billing.isVisible()) {
            (new ThemeDialog(activity)).showDialog(R.string.premium_subscribe_title, R.string.premium_play_internalerror, R.string.ok, null);
        
        } else if (!activity.billing.isReady()) {
            (new ThemeDialog(activity)).showDialog(R.string.premium_subscribe_title, R.string.premium_play_unsupported, R.string.ok, null);
        
        } else if (!activity.billing.isAdvertEnabled()) {
            activity.billing.subscribe();
        
        } else {
            (new ThemeDialog(activity)).showDialog(R.string.premium_unsubscribe_title, R.string.premium_unsubscribe_desc, R.string.ok, null);
        }
    }
}
