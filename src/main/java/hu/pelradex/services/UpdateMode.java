/*
 * Three modes of an update run; in FIRST mode, a failed download closes the activity.
 */
package hu.pelradex.services;

public enum UpdateMode {
	UPDATE,
	PUSH,
	FIRST
}
