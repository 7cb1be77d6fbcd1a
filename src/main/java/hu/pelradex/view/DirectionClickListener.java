/*
 * Flips the fragment's travel direction when the direction row is tapped. It then reloads trips,
 * saves direction and stop to the arguments, and refreshes the labels and the favorite button.
 */
package hu.pelradex.view;

import android.view.View;

import hu.lanneria.drouteengine.Direction;

class DirectionClickListener implements View.OnClickListener {

    final TripListFragment fragment;

    DirectionClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Direction direction;
        // From BACKWARD the tap always goes to FORWARD. From any other direction it goes to
        // BACKWARD only if the route has a reversed variant, and otherwise the tap is ignored.
        if(fragment.adapter.getDirection() == Direction.BACKWARD)
            direction = Direction.FORWARD;
        else if(fragment.reversedExists)
            direction = Direction.BACKWARD;
        else
            return;

        // The stop is cleared before the direction changes, and the stop the adapter holds after
        // the reload is what gets written to the arguments.
        fragment.adapter.setStop(null);
        fragment.adapter.setDirection(direction);
        fragment.updateTripList();
        fragment.getArguments().putSerializable("hu.pelradex.DIRECTION", fragment.adapter.getDirection());
        fragment.getArguments().putSerializable("hu.pelradex.STOP", fragment.adapter.getStop());

        if(fragment.adapter.getRoute() != null)
            fragment.tracker.trackEvent("favorites", "switchDirection", fragment.adapter.getRoute().getShortName(), direction.getDirectionId());

        fragment.updateDirectionText();
        fragment.updateStopText();
        fragment.updateFavoriteButton();
    }

}
