package hu.pelradex.activity;

import android.graphics.PorterDuff;

import com.c.property.ap;
import com.c.property.aw;

/**
 * On each animation frame, tints the up and home icons and colors the title text with the current
 * animated color.
 */
class ThemeColorListener implements aw
{
	final ThemeChooserActivity activity;

	ThemeColorListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(ap animator)
	{
		activity.getUpButton().getDrawable().setColorFilter((Integer)animator.h(), PorterDuff.Mode.MULTIPLY);
		activity.getHomeButton().getDrawable().setColorFilter((Integer)animator.h(), PorterDuff.Mode.MULTIPLY);
		activity.getTitleView().setTextColor((Integer)animator.h());
	}
}
