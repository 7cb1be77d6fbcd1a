/*
 * Checks ThemeHelper against a freshly reset app process: the sorted theme list, light or dark
 * detection from the stored theme code, colour lookup by code and attribute, snake-case names, and
 * the date text with its accented weekday.
 */
package hu.pelradex.util;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import hu.pelradex.TestSupport;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppRunner;

@RunWith(AppRunner.class)
public class ThemeHelperRulesTest {
    private ThemeHelper helper;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // Built after freshProcess, so each test starts from reset preferences and reads no theme
        // stored by an earlier test.
        helper = new ThemeHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void themesSortedByAccentFoldedName() {
        StringBuilder codes = new StringBuilder();
        // Each pair's first item is the theme code. The expected text starts with a comma because
        // the first code listed is empty.
        for (Pair<String, String> t : helper.listThemes()) codes.append(t.first).append(',');
        assertEquals(",Asphalt,Velvet,NightVision,Florida,Mechanical,MoonBase,ManInCoat,Cocao,PlaidShirt,VarnishBoots,Cuff,"
                + "Depth,DepthSecond,Miami,Orange,Commander,Dark,RadiationExposurer,Switzerland,Submarine,Terminal,Facts,"
                + "Tinipop,Gentlemen,RedFog,GreenLeaf,", codes.toString());
    }

    @Test
    public void lightDarkColoursAndSnakeCase() {
        // With no theme stored the helper reports a light theme. Storing Facts keeps it light, and
        // storing Dark makes it dark.
        assertTrue(helper.isLightTheme());
        AppPreferences.getInstance().putString("PreferencesSelectedTheme", "Facts");
        assertTrue(helper.isLightTheme());
        AppPreferences.getInstance().putString("PreferencesSelectedTheme", "Dark");
        assertFalse(helper.isLightTheme());
        assertEquals(0xFFFFFFFF, helper.getThemeColor("", R.attr.c0));
        assertEquals(0xFF90CAF9, helper.getThemeColor("Dark", R.attr.c2));
        // The empty code becomes default, and each inner capital becomes an underscore followed by
        // its lower-case letter.
        assertEquals("default", helper.toSnakeCase(""));
        assertEquals("night_vision", helper.toSnakeCase("NightVision"));
    }

    @Test
    public void formatDateAccentsTheWeekday() {
        Calendar cal = Calendar.getInstance();
        // The month is the zero-based constant. Seconds and milliseconds keep their current
        // values, which the day-only text never shows.
        cal.set(2014, Calendar.MAY, 5, 12, 0);
        Spanned s = helper.formatDate(cal);
        assertEquals("2014. May 05. Monday", s.toString());
        // The first foreground span must carry the accent colour and cover the space before the
        // weekday through to the end.
        ForegroundColorSpan accent = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(helper.getAccentColor(), accent.getForegroundColor());
        assertEquals(" Monday", s.subSequence(s.getSpanStart(accent), s.length()).toString());
    }
}
