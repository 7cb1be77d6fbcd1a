/*
 * The kind of a ListItem: NONE, CHECKBOX or WARNING.
 */
package hu.pelradex.model;

public enum ItemType
{
	NONE,
	CHECKBOX,
	WARNING;
}
