/*
 * Caches a menu row's icon, title, badge and separator views in the row's tag for MenuAdapter.
 */
package hu.pelradex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuItemHolder {
    public MenuItemHolder(MenuAdapter owner) {
    	this.owner = owner;
    }

	final MenuAdapter owner;
	
    ImageView icon;
    TextView title;
    TextView warning;
    View separator;
}
