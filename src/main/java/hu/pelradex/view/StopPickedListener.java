/*
 * Returns a picked stop to the activity that opened the stop list. The result intent carries the
 * adapter's route and direction and the stop at the clicked position, then the hosting activity
 * finishes.
 */
package hu.pelradex.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class StopPickedListener implements AdapterView.OnItemClickListener {
    final StopListFragment owner;

    StopPickedListener(StopListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* return with the selected stop to the calling activity */
        if (owner.adapter.getRoute() != null)
            owner.tracker.trackEvent("stops", "select", owner.adapter.getRoute().getShortName(), id);
        // When the adapter has no route, no event is tracked, but the result is still built and
        // returned.
        Intent intent = new Intent();
        intent.putExtra("hu.pelradex.ROUTE", owner.adapter.getRoute());
        intent.putExtra("hu.pelradex.DIRECTION", owner.adapter.getDirection());
        // The stop is taken from the adapter by list position.
        intent.putExtra("hu.pelradex.STOP", owner.adapter.getStop(position));
        // setResult must come before finish, so the caller's onActivityResult gets RESULT_OK with
        // these extras.
        owner.getActivity().setResult(Activity.RESULT_OK, intent);
        owner.getActivity().finish();
    }
}
