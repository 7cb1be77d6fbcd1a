/*
 * Feeds the string array from ThemeDialog.showList into its ListView, building each row from
 * theme_dialog_list_item in the dialog's font. A new row is inflated on every getView call instead
 * of reusing the view argument. Every item id is 0, so listeners must identify a pick by its
 * position.
 */
package hu.pelradex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;

public class ThemeListAdapter extends BaseAdapter {
	final ThemeDialog dialog;
	private String[] list;

	public ThemeListAdapter(ThemeDialog dialog, String[] list) {
		this.dialog = dialog;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int i) {
		return list[i];
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View row = dialog.getLayoutInflater().inflate(R.layout.theme_dialog_list_item, null);
		((TextView) row.findViewById(R.id.theme_dialog_list_item_title)).setText(list[i]);
		((TextView) row.findViewById(R.id.theme_dialog_list_item_title)).setTypeface(PelraDex.fontRegular);

		// No separator below the last item
		int len = list.length - 1;
		// For example, with 3 items len is 2, so rows 0 and 1 show a separator and row 2 does not.
		row.findViewById(R.id.theme_dialog_list_item_seprator).setVisibility(i < len ? View.VISIBLE : View.GONE);
		return row;
	}
}
