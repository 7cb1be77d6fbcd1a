/*
 * On each animation frame, replaces the background view's background with a new ColorDrawable of
 * the animated color, so the animator must yield Integer values.
 */
package hu.pelradex.activity;

import android.graphics.drawable.ColorDrawable;

import com.nineoldandroids.animation.ValueAnimator;

class ThemeBackgroundListener implements ValueAnimator.AnimatorUpdateListener
{
	final ThemeChooserActivity activity;

	ThemeBackgroundListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator)
	{
		activity.getBackgroundView().setBackground(new ColorDrawable((Integer)animator.getAnimatedValue()));
	}
}
