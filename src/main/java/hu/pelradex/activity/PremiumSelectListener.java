/*
 * Records the tapped view's tag as the premium screen's chosen option and redraws the buttons. A
 * click counts only while no choice exists or one has already been changed.
 */
package hu.pelradex.activity;

import android.view.View;

class PremiumSelectListener implements View.OnClickListener {
    final PremiumActivity activity;
    
    PremiumSelectListener(PremiumActivity a) { activity = a; }
    
    @Override
    public void onClick(View v) {
        if (activity.wouldDoChanged || activity.wouldDo == null) {
            activity.wouldDo = (String) v.getTag();
            activity.wouldDoChanged = true;
            activity.updateButtons(null);
        }
    }
}
