/*
 * On each animation frame, tints the up and home button drawables with the animated color in
 * MULTIPLY mode and sets the title text to that color.
 */
package hu.pelradex.activity;

import android.graphics.PorterDuff;

import com.nineoldandroids.animation.ValueAnimator;

class ThemeColorListener implements ValueAnimator.AnimatorUpdateListener
{
	final ThemeChooserActivity activity;

	ThemeColorListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator)
	{
		activity.getUpButton().getDrawable().setColorFilter((Integer)animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
		activity.getHomeButton().getDrawable().setColorFilter((Integer)animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
		activity.getTitleView().setTextColor((Integer)animator.getAnimatedValue());
	}
}
