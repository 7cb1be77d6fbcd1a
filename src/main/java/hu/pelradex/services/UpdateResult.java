/*
 * Four outcome values: ERROR, UPDATE_APPLICATION, NO_UPDATE and NEW_UPDATE.
 */
package hu.pelradex.services;

public enum UpdateResult {
	ERROR,
	UPDATE_APPLICATION,
	NO_UPDATE,
	NEW_UPDATE
}
