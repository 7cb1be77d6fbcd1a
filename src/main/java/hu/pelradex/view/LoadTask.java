/*
 * BaseFragment.load uses this when the database for the requested flags is already loaded. It
 * skips loading, attaches the current engine in the background, then completes on the UI thread.
 */
package hu.pelradex.view;

import android.os.AsyncTask;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.BaseActivity;
import hu.lanneria.drouteengine.DRouteEngine;

class LoadTask extends AsyncTask<Void, Void, Void> {

    LoadTask(BaseFragment fragment, boolean showProgress) {
        this.fragment = fragment;
        this.showProgress = showProgress;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Called on the background thread, so every onEngineAttached override runs off the UI
        // thread.
        fragment.onEngineAttached(PelraDex.getRouteEngine());
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (!showProgress) {
            fragment.setLoading(true);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Hides the overlay only when onPreExecute showed it.
        if (!showProgress) {
            fragment.setLoading(false);
        }
        // When isAdded() is false, onUpdateCheckFinished is deferred to onAttach through
        // pendingRefresh.
        if (fragment.isAdded()) {
            ((BaseActivity) fragment.getActivity()).onUpdateCheckFinished();
            fragment.pendingRefresh = false;
        } else {
            fragment.pendingRefresh = true;
        }
        DRouteEngine engine = PelraDex.getRouteEngine();
        // Recorded before onEngineReady so that onResume can later detect an engine change.
        fragment.lastEngine = engine;
        fragment.onEngineReady(engine);
    }

    final BaseFragment fragment;
    final boolean showProgress;

}
