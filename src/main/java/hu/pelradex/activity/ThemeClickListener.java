/*
 * Handles a tap on a theme item whose tag holds the theme code. Taps are ignored while a theme
 * animation runs or when the tapped theme is already selected. Otherwise it fills the activity's
 * new* color fields from the tapped theme, then starts the action bar animation and moves the
 * separators. It animates the list background from the old base color and sets the edge color.
 * Only then does it commit the new colors as current. Last, it saves the choice to preferences,
 * logs an analytics event and tells widgets to refresh.
 */
package hu.pelradex.activity;

import android.view.View;

import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.WidgetHelper;

class ThemeClickListener implements View.OnClickListener
{
	final ThemeChooserActivity activity;

	ThemeClickListener(ThemeChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		if ( activity.themeChanged )
			return;
		
		// The tag must be a String theme code, or the cast throws ClassCastException.
		String theme = (String)view.getTag();
		
		if ( activity.selectedTheme.equals(theme) )
			return;
		
		// All six new* values must be set before the animation calls below, which run while the
		// old current colors are still in place.
		activity.newBaseColor = activity.themeManager.getThemeColor(theme, R.attr.c0);
		activity.newSecondaryColor = activity.themeManager.getThemeColor(theme, R.attr.c1);
		activity.newAccentColor = activity.themeManager.getThemeColor(theme, R.attr.c2);
		activity.newAccentAlpha50Color = activity.themeManager.getThemeColor(theme, R.attr.c2_alpha50);
		activity.newTertiaryColor = activity.themeManager.getThemeColor(theme, R.attr.c3);
		activity.newQuaternaryColor = activity.themeManager.getThemeColor(theme, R.attr.c4);
		
		activity.animateActionBarColors();
		activity.swapSeparators(activity.selectedItemView, view);
		
		// The animation starts from the old baseColor, so it must run before the current
		// colors are overwritten below.
		activity.animateItemColor(activity.themeListScroll, "backgroundColor", activity.baseColor, activity.newBaseColor);
		activity.themeManager.applyTheme(activity.newAccentColor);
		
		activity.selectTheme(theme);
		activity.selectedTheme = theme;
		activity.selectedItemView = view;
		activity.baseColor = activity.newBaseColor;
		activity.secondaryColor = activity.newSecondaryColor;
		activity.accentColor = activity.newAccentColor;
		activity.accentAlpha50Color = activity.newAccentAlpha50Color;
		activity.tertiaryColor = activity.newTertiaryColor;
		activity.quaternaryColor = activity.newQuaternaryColor;
		
		// The stored code is the one ThemeHelper.isLightTheme reads back.
		AppPreferences.getInstance().putString("PreferencesSelectedTheme", theme);
		AnalyticsTracker.getInstance().trackEvent("themes", "change", activity.selectedTheme, 0L);
		
		WidgetHelper.getInstance().notifyWidgets(activity);
	}	
}
