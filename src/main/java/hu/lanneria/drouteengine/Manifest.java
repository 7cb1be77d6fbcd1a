/*
 * Holds the custom permission name as a string constant.
 */
package hu.lanneria.drouteengine;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "hu.pelradex.activity.permission.C2D_MESSAGE";
	}
}
