/*
 * Three states for a trip time: past, present or future.
 */
package hu.pelradex.view;

public enum TripTimeState {
    PAST, PRESENT, FUTURE
}
