/*
 * Lets any thread request a redraw of the premium screen's buttons. run posts the stored action,
 * which calls updateButtons(null), to the UI thread.
 */
package hu.pelradex.activity;

class UiThreadRunner implements Runnable {
    final PremiumActivity activity;
    
    Runnable action;
    UiThreadRunner(PremiumActivity a) {
        activity = a;
        action = new Runnable() {
            @Override
            public void run() {
                activity.updateButtons(null);
            }
        };
    }
    
    @Override
    public void run() {
        activity.runOnUiThread(action);
    }
}
