package hu.pelradex.activity;

import android.graphics.drawable.ColorDrawable;

import com.c.property.ap;
import com.c.property.aw;

/**
 * On each animation frame, sets the background to a new ColorDrawable of the current color.
 */
class ThemeBackgroundListener implements aw
{
	final ThemeChooserActivity activity;

	ThemeBackgroundListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(ap animator)
	{
		activity.getBackgroundView().setBackground(new ColorDrawable((Integer)animator.h()));
	}
}
