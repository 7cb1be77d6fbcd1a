package hu.pelradex.callback;

/**
 * A pair of callbacks that signal whether a database update succeeded or failed.
 */
public interface LoadStateListener
{
	void onSuccess();
	
	void onFailure();
}
