package hu.pelradex.util;

// Logging is disabled: both methods do nothing.
public final class Logger
{
	public static void log(String text)
	{
	}

	/**
	 * The throwable is neither recorded nor rethrown, so errors passed here are dropped.
	 */
	public static void logError(String title, Throwable throwable)
	{
	}
}
