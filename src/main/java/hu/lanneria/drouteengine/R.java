package hu.lanneria.drouteengine;

public final class R {
	public static final class string {
		/**
		 * Resource id for app_name; this field is not final.
		 */
		public static int app_name = 0x7f060000;
	}
}
