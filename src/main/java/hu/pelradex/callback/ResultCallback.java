/*
 * Gets a single string result through onResult.
 */
package hu.pelradex.callback;

public interface ResultCallback
{
	public void onResult(String result);
}
