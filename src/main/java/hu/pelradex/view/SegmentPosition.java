/*
 * Three positions of a segment within a sequence: beginning, middle and end.
 */
package hu.pelradex.view;

public enum SegmentPosition {
    BEGIN, MIDDLE, END;
}
