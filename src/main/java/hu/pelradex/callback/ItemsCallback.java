package hu.pelradex.callback;

import java.util.List;

/**
 * Passes a list of items with a count; onFinished signals completion.
 */
public interface ItemsCallback
{
	public void onItemsLoaded(List<?> items, int count);
	
	public void onFinished();
}
