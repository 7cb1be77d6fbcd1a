package hu.pelradex.activity;

import com.nineoldandroids.animation.Animator;

/**
 * Between onAnimationStart and onAnimationEnd, themeChanged stays true, and ThemeClickListener ignores taps during
 * that time.
 */
class ThemeAnimationListener implements Animator.AnimatorListener
{
	final ThemeChooserActivity activity;

	ThemeAnimationListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		activity.themeChanged = true;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		activity.themeChanged = false;
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{
	}			
}
