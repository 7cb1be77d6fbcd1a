/*
 * Ends the app's own process when tapped. BaseFragment.load shows it when no route engine is
 * available.
 */
package hu.pelradex.view;

import android.view.View;

class KillProcessClickListener implements View.OnClickListener {

    KillProcessClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    final BaseFragment fragment;
}
