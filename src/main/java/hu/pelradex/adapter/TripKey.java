package hu.pelradex.adapter;

import hu.lanneria.drouteengine.Trip;

// Placeholder trip used as a time key for binary searches over trip lists.
class TripKey extends Trip {
    /**
     * Used only as a binary-search key over trip lists.
     */
    TripKey() {
        super(-1 , true , -1 );
    }

    /**
     * The searches set only this field, so the ordering they rely on must depend on seconds.
     */
    void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
