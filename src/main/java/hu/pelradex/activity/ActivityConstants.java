/*
 * Declares an empty final holder class in the activity package.
 */
package hu.pelradex.activity;

public final class ActivityConstants {
}
