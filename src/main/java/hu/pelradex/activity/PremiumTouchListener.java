/*
 * Passes the touched view to the premium screen's button redraw while a finger is down or moving,
 * and null otherwise. It returns false so that clicks still proceed.
 */
package hu.pelradex.activity;

import android.view.MotionEvent;
import android.view.View;

class PremiumTouchListener implements View.OnTouchListener {
    
    final PremiumActivity activity;
    
    PremiumTouchListener(PremiumActivity a) { activity = a; }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.updateButtons(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ? v : null);
        return false;
    }
}
