/*
 * Holds theme data for the app. At construction it reads thirteen color attributes from the
 * context's current theme, builds the shared text spans and takes the app time zone from a string
 * resource. Dates become styled Spannables or plain strings, and isToday compares days in that
 * time zone. getThemeColor resolves colors for any theme code through its style name. listThemes
 * returns the selectable themes sorted by display name. A lazily created themed context carries
 * the edge-effect color, and getThemedContext must run before applyTheme.
 */
package hu.pelradex.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;

import uk.co.androidalliance.edgeeffectoverride.ContextWrapperEdgeEffect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public final class ThemeHelper
{
	/**
	 * Each trailing number is the TypedArray index loadColors reads that color from.
	 */
	private int baseColor; // 0
	private int secondaryColor; // 1
	private int accentColor; // 2
	private int accentAlpha50Color; // 3
	private int tertiaryColor; // 4
	private int tertiaryAlpha50Color; // 5
	private int tertiaryAlpha50C0Color; // 6
	private int quaternaryColor; // 7
	private int quinaryColor; // 8
	private int senaryColor; // 9
	private int accentAlpha25Color; // 10
	private int accentAlpha30Color; // 11
	private int alpha96Color; // 12

	private FontSpan weekdaySpan;
	private FontSpan dateSpan;
	private ForegroundColorSpan accentSpan;
	
	/**
	 * SimpleDateFormat keeps mutable state, so the format methods lock on these instances while
	 * formatting.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MMMM dd.");
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy. MMMM dd. HH:mm");
	
	/**
	 * The pattern starts with a space, which separates the weekday from the date when
	 * buildSpannable joins them.
	 */
	private final SimpleDateFormat weekdayFormat = new SimpleDateFormat(" EEEE");
	Comparator nameComparator;
	
	private Context themedContext;
	private Context context;
	private TimeZone timeZone;
	
	public ThemeHelper(Context context)
	{
		nameComparator = new ThemeNameComparator(this);
		this.context = context;
		
		// loadColors must come before createSpans, because accentSpan takes the loaded
		// accentColor.
		loadColors();
		createSpans();
		
		// record localized time zone
		timeZone = TimeZone.getTimeZone(context.getString(R.string.app_tz));
	}
	
	private void loadColors()
	{
		// The attribute order here must match the getColor indexes below, and a missing attribute
		// reads as 0.
		TypedArray a = context.getTheme().obtainStyledAttributes(
			new int[] { 
					R.attr.c0, R.attr.c1, R.attr.c2, R.attr.c2_alpha50, R.attr.c3, R.attr.c3_alpha50, R.attr.c3_alpha50_c0, R.attr.c4,
					R.attr.c5, R.attr.c6, R.attr.c2_alpha25, R.attr.c2_alpha30, R.attr.c9_alpha96 });
		
		try
		{
			baseColor = a.getColor(0, 0);
			secondaryColor = a.getColor(1, 0);
			accentColor = a.getColor(2, 0);
			accentAlpha50Color = a.getColor(3, 0);
			tertiaryColor = a.getColor(4, 0);
			tertiaryAlpha50Color = a.getColor(5, 0);
			tertiaryAlpha50C0Color = a.getColor(6, 0);
			quaternaryColor = a.getColor(7, 0);
			quinaryColor = a.getColor(8, 0);
			senaryColor = a.getColor(9, 0);
			accentAlpha25Color = a.getColor(10, 0);
			accentAlpha30Color = a.getColor(11, 0);
			alpha96Color = a.getColor(12, 0);
		}
		finally
		{
			// Recycling in finally releases the TypedArray even if a read throws.
			a.recycle();
		}
	}
	
	private void createSpans()
	{
		dateSpan = new FontSpan(PelraDex.fontMedium);
		weekdaySpan = new FontSpan(PelraDex.fontLight);
		accentSpan = new ForegroundColorSpan(accentColor);
	}
	
	public Spannable buildSpannable(String leftPart, String rightPart)
	{
		// For a left part of 17 characters and a right part of 7, dateSpan covers 0 to 17 and the
		// accent and weekday spans cover 17 to 24. INCLUSIVE_EXCLUSIVE extends a span over text
		// inserted at its start.
		SpannableStringBuilder spannable = new SpannableStringBuilder(leftPart + rightPart);
		spannable.setSpan(dateSpan, 0, leftPart.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(accentSpan, leftPart.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannable.setSpan(weekdaySpan, leftPart.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	public Spannable formatDate(Calendar cal)
	{
		String datePart = null;
		String weekdayPart = null;
		
		// One lock guards both formats, so any other use of weekdayFormat must hold dateFormat's
		// lock as well.
		synchronized (dateFormat)
		{
			datePart = dateFormat.format(cal.getTime());
			weekdayPart = weekdayFormat.format(cal.getTime());
		}
		
		return buildSpannable(datePart, weekdayPart);
	}
	
	public String formatDateTime(Calendar cal)
	{
		synchronized (dateTimeFormat)
		{
			return dateTimeFormat.format(cal.getTime());
		}
	}
	
	public Calendar newCalendar()
	{
		// Each call returns a fresh Calendar for the current time in the app time zone.
		return Calendar.getInstance(timeZone);
	}
	
	/**
	 * Compares local day numbers (getLocalMillis / 86,400,000), the calendar's against today's in
	 * the app's time zone. For example, local millis 86,400,000 and 172,799,999 are both day 1.
	 */
	public boolean isToday(Calendar cal)
	{
    	long nowMillis = getLocalMillis(newCalendar());
    	long todayDay = nowMillis / AlarmManager.INTERVAL_DAY;
    	long calendarDay = getLocalMillis(cal) / AlarmManager.INTERVAL_DAY;
    	
    	return todayDay == calendarDay;
	}
	
	public long getLocalMillis(Calendar cal)
	{
		// Shifts UTC millis to wall-clock millis. At UTC+1 during DST it adds 3,600,000 +
		// 3,600,000 = 7,200,000, so 23:30 UTC counts as 01:30 on the next local day.
		return cal.getTimeInMillis() +	cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	}
	
	public void applyColorFilter(TextView view, ColorFilter filter)
	{
		// The array holds the left, top, right and bottom drawables, and empty slots are null and
		// skipped.
		for(Drawable drawable : view.getCompoundDrawables())
		{
		    if (drawable != null)
		        drawable.setColorFilter(filter);
		}
	}

	public Context getThemedContext()
	{
		// Built on the first call and reused after that. Below API 9 the plain context is returned
		// and carries no edge color.
		if (themedContext == null)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				themedContext = new ContextWrapperEdgeEffect(context, accentColor);
			else
				themedContext = context;
		
		return themedContext;
	}
	
	public void applyTheme(int color)
	{
		// The cast expects themedContext to already be the wrapper that getThemedContext creates
		// on API 9 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			((ContextWrapperEdgeEffect)themedContext).setEdgeEffectColor(color);
	}

	public int getBaseColor() { return baseColor; }
	public int getSecondaryColor() { return secondaryColor; }
	public int getAccentColor() { return accentColor; }
	public int getAccentAlpha25Color() { return accentAlpha25Color; }
	public int getAccentAlpha50Color() { return accentAlpha50Color; }
	public int getTertiaryColor() { return tertiaryColor; }
	public int getTertiaryAlpha50Color() { return tertiaryAlpha50Color; }
	public int getTertiaryAlpha50C0Color() { return tertiaryAlpha50C0Color; }
	public int getQuaternaryColor() { return quaternaryColor; }
	public int getQuinaryColor() { return quinaryColor; }
	public int getSenaryColor() { return senaryColor; }
	public int getAlpha96Color() { return alpha96Color; }
	
	public FontSpan getWeekdaySpan() { return weekdaySpan; }
	
	public FontSpan getDateSpan() { return dateSpan; }

	public List<Pair<String, String>> listThemes()
	{
		List<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
		
		// The default theme has the empty code. The codes double as the style suffixes
		// getThemeColor builds and as the values isLightTheme checks.
		items.add(Pair.create("", context.getString(R.string.theme_default)));
		items.add(Pair.create("Asphalt", context.getString(R.string.theme_asphalt)));
		items.add(Pair.create("Velvet", context.getString(R.string.theme_velvet)));
		items.add(Pair.create("NightVision", context.getString(R.string.theme_night_vision)));
		items.add(Pair.create("ManInCoat", context.getString(R.string.theme_man_in_coat)));
		items.add(Pair.create("Florida", context.getString(R.string.theme_florida)));
		items.add(Pair.create("Gentlemen", context.getString(R.string.theme_gentlemen)));
		items.add(Pair.create("MoonBase", context.getString(R.string.theme_moon_base)));
		items.add(Pair.create("Cocao", context.getString(R.string.theme_cocao)));
		items.add(Pair.create("PlaidShirt", context.getString(R.string.theme_plaid_shirt)));
		items.add(Pair.create("VarnishBoots", context.getString(R.string.theme_varnish_boots)));
		items.add(Pair.create("GreenLeaf", context.getString(R.string.theme_green_leaf)));
		items.add(Pair.create("Cuff", context.getString(R.string.theme_cuff)));
		items.add(Pair.create("Mechanical", context.getString(R.string.theme_mechanical)));
		items.add(Pair.create("Depth", context.getString(R.string.theme_depth)));
		items.add(Pair.create("DepthSecond", context.getString(R.string.theme_depth_second)));
		items.add(Pair.create("Miami", context.getString(R.string.theme_miami)));
		items.add(Pair.create("Orange", context.getString(R.string.theme_orange)));
		items.add(Pair.create("Commander", context.getString(R.string.theme_commander)));
		items.add(Pair.create("Dark", context.getString(R.string.theme_dark)));
		items.add(Pair.create("RadiationExposurer", context.getString(R.string.theme_radiation_exposurer)));
		items.add(Pair.create("Switzerland", context.getString(R.string.theme_switzerland)));
		items.add(Pair.create("Submarine", context.getString(R.string.theme_submarine)));
		items.add(Pair.create("Facts", context.getString(R.string.theme_facts)));
		items.add(Pair.create("Terminal", context.getString(R.string.theme_terminal)));
		items.add(Pair.create("Tinipop", context.getString(R.string.theme_tinipop)));
		items.add(Pair.create("RedFog", context.getString(R.string.theme_red_fog)));
		
		// Sorting by display name means the default entry is not fixed in first place; its
		// position depends on the localized strings.
		Collections.sort(items, nameComparator);
		return items;
	}
	
	public boolean isLightTheme()
	{
		String theme = AppPreferences.getInstance().getString("PreferencesSelectedTheme", "");
		
		// The empty default code and the eight codes listed count as light, and any other code,
		// unknown ones included, counts as dark. For example, "Velvet" makes darkTheme true, so
		// the method returns false.
		boolean darkTheme = !theme.equals("") &&
				!theme.equals("Asphalt") &&
				!theme.equals("Gentlemen") &&
				!theme.equals("GreenLeaf") &&
				!theme.equals("Cuff") &&
				!theme.equals("Mechanical") &&
				!theme.equals("Switzerland") &&
				!theme.equals("Facts") &&
				!theme.equals("Tinipop");
		
		return !darkTheme;
	}
	
	/**
	 * Builds the style name "PelraDex" plus "." and the code, e.g. "Velvet" gives
	 * "PelraDex.Velvet"; the default theme's code uses "PelraDex" alone. Returns 0 if the
	 * attribute is missing.
	 */
	public int getThemeColor(String themeCode, int attrId)
	{
    	String themeParam = themeCode;
    	
    	if ( !themeCode.equals("") )
    		themeParam = "." + themeParam;
    	
		// getIdentifier returns 0 when no style has that name.
		int styleId = context.getResources().getIdentifier("PelraDex" + themeParam, "style", context.getPackageName());
		// The wrapper resolves attrId against the chosen theme's style rather than the context's
		// current theme, so any theme's colors can be read without applying it.
		Context wrapper = new ContextThemeWrapper(context, styleId);
		TypedArray a = wrapper.getTheme().obtainStyledAttributes(new int[] { attrId });
		
		int themeColor = a.getColor(0, 0);
		a.recycle();
		
		return themeColor;
	}
	
	public String toSnakeCase(String themeCode)
	{
		if ( themeCode.equals("") )
		{
			// The default theme's empty code maps to "default".
			return "default";
		}
		else
		{
			String newStr = "";

			for (int i = 0; i < themeCode.length(); i++)
			{
				// Adds an underscore before each uppercase letter except the first. "NightVision"
				// gives "night_vision", and "ABc" gives "a_bc".
				if ((i > 0) && (Character.isUpperCase(themeCode.charAt(i))))
					newStr += "_";

				newStr += Character.toLowerCase(themeCode.charAt(i));
			}

			return newStr;
		}
	}
}
