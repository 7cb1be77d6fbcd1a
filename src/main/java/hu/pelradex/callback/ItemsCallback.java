package hu.pelradex.callback;

import java.util.List;

/**
 * Passes a list of items with a count; onLoadStarted signals that loading has begun.
 */
public interface ItemsCallback
{
	public void onItemsLoaded(List<?> items, int count);
	
	public void onLoadStarted();
}
