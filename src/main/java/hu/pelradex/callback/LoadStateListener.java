package hu.pelradex.callback;

/**
 * A pair of callbacks that signal when a load starts and when it stops.
 */
public interface LoadStateListener
{
	void onStarted();
	
	void onStopped();
}
