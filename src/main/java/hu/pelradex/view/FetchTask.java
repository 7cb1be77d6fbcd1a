/*
 * BaseFragment.load uses this when the database for the flags is not loaded yet but an engine
 * exists. A null result asks the user about a first download. FALSE offers a retry. Anything else
 * ends like LoadTask: it hides the overlay, settles pendingRefresh, records lastEngine and calls
 * onEngineReady.
 */
package hu.pelradex.view;

import android.os.AsyncTask;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.BaseActivity;
import hu.pelradex.services.UpdateChecker;
import hu.lanneria.drouteengine.DRouteEngine;

import java.io.IOException;

/**
 * Loads the database in the background and then attaches the engine. A null, FALSE or TRUE result
 * each leads to a different outcome in onPostExecute.
 */
class FetchTask extends AsyncTask<Void, Void, Boolean> {

    FetchTask(BaseFragment fragment, boolean showProgress, PelraDex app, int flags) {
        this.fragment = fragment;
        this.showProgress = showProgress;
        this.app = app;
        this.flags = flags;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result;
        try {
            result = app.loadDatabase(flags);
            if (result == Boolean.TRUE) {
                // The engine is attached only on a TRUE result, still on this background thread.
                fragment.onEngineAttached(PelraDex.getRouteEngine());
            }
        } catch (IOException exception) {
            // The exception is kept in error, and the task reports FALSE so a retry is offered.
            error = exception;
            result = Boolean.FALSE;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        // showProgress true means no overlay; it matches the full argument of load.
        if (!showProgress) {
            fragment.setLoading(true);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result == null) {
            // Dialogs need a live activity, so nothing is shown while the fragment is detached.
            if (fragment.isAdded()) {
                (new UpdateChecker(fragment.getActivity())).askFirstDownload(fragment);
            }
        } else if (result == Boolean.FALSE) {
            if (fragment.isAdded()) {
                (new UpdateChecker(fragment.getActivity())).askRetryDatabase(fragment);
            }
        } else {
            // On success the steps match LoadTask.onPostExecute.
            if (!showProgress) {
                fragment.setLoading(false);
            }
            if (fragment.isAdded()) {
                ((BaseActivity) fragment.getActivity()).onUpdateCheckFinished();
                fragment.pendingRefresh = false;
            } else {
                fragment.pendingRefresh = true;
            }
            DRouteEngine engine = PelraDex.getRouteEngine();
            fragment.lastEngine = engine;
            fragment.onEngineReady(engine);
        }
    }

    final BaseFragment fragment;
    final boolean showProgress;
    final PelraDex app;
    final int flags;
    IOException error;

}
