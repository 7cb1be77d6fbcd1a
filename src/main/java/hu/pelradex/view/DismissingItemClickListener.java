/*
 * Wraps a list item click listener so that a pick first dismisses the owning ThemeDialog and then
 * hands the same arguments to the wrapped listener, which must be non-null.
 */
package hu.pelradex.view;

import android.view.View;
import android.widget.AdapterView;

class DismissingItemClickListener implements AdapterView.OnItemClickListener {
	final ThemeDialog dialog;
	final AdapterView.OnItemClickListener listener;

	DismissingItemClickListener(ThemeDialog dialog, AdapterView.OnItemClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		listener.onItemClick(parent, view, position, id);
	}
}
