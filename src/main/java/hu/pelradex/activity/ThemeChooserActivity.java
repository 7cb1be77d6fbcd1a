/*
 * Lists the available themes and animates the switch when one is picked. onCreate reads the saved
 * theme key and its colours, one field per theme attribute. It builds one row per theme and marks
 * the selected row with a regular font and visible separators. The new* colour fields hold the
 * target theme's colours. selectTheme, animateActionBarColors and swapSeparators animate from the
 * current fields to those targets. Click handling and animation callbacks live in listener classes
 * that get this activity and use its package-visible fields.
 */
package hu.pelradex.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import hu.pelradex.PelraDex;
import hu.pelradex.R;
import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.services.AppPreferences;

import java.util.List;

public class ThemeChooserActivity extends BaseActivity {

    /**
     * Colours of the saved theme, read from attributes c0 to c4 and c2_alpha50 in onCreate; each
     * has a new* counterpart that holds the target of the next animation.
     */
    int baseColor;

    int newBaseColor;

    int secondaryColor;

    int newAccentColor;

    int accentColor;

    int accentAlpha50Color;

    int newTertiaryColor;

    int tertiaryColor;

    int quaternaryColor;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Milliseconds, shared by the separator fades and the colour animators so they finish
     * together.
     */
    private int animationDuration = 700;

    boolean themeChanged = false;
    /**
     * Raw list of Pair<String, CharSequence> entries: the theme key first and the display name
     * second, as cast in addThemeRows.
     */
    private List themes;
    String selectedTheme;

    ScrollView themeListScroll;
    private LinearLayout themeListContent;
    private View.OnClickListener themeClickListener = new ThemeClickListener(this);
    private Animator.AnimatorListener themeAnimationListener = new ThemeAnimationListener(this);
    /**
     * Row of the currently selected theme, found while the rows are built.
     */
    View selectedItemView;

    int newQuaternaryColor;

    int newSecondaryColor;

    int newAccentAlpha50Color;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.theme_chooser_activity);

        setTitle(R.string.settings_theme_title);
        setHomeDrawable(R.drawable.icon_themes_active);

        themeListScroll = (ScrollView) findViewById(R.id.theme_list);
        themeListContent = (LinearLayout) findViewById(R.id.theme_list_content);

        themes = themeManager.listThemes();
        // A missing preference yields the empty key, which setItemBackground maps to the default
        // background.
        selectedTheme = AppPreferences.getInstance().getString("PreferencesSelectedTheme", "");
        baseColor = themeManager.getThemeColor(selectedTheme, R.attr.c0);
        secondaryColor = themeManager.getThemeColor(selectedTheme, R.attr.c1);
        accentColor = themeManager.getThemeColor(selectedTheme, R.attr.c2);
        accentAlpha50Color = themeManager.getThemeColor(selectedTheme, R.attr.c2_alpha50);
        tertiaryColor = themeManager.getThemeColor(selectedTheme, R.attr.c3);
        quaternaryColor = themeManager.getThemeColor(selectedTheme, R.attr.c4);
        // Fade-ins decelerate and fade-outs accelerate; one instance of each is reused for every
        // separator.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(animationDuration);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(animationDuration);
        addThemeRows();

        // No fragment loads here, so there is no update check to wait for.
        onUpdateCheckFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen("/themes");
    }

    private void addThemeRows() {
        for (Object item : themes) {
            @SuppressWarnings("unchecked")
            Pair<String, CharSequence> theme = (Pair<String, CharSequence>) item;
            // Inflated with a null parent and attached by the addView call at the end of the loop.
            View themeView = getLayoutInflater().inflate(R.layout.theme_item, null);
            // The tag holds the theme key, and selectTheme reads it back. setItemBackground gets
            // the selected key rather than this row's key, so every row uses the current theme's
            // background.
            themeView.setTag(theme.first);
            themeView.setOnClickListener(themeClickListener);
            setItemBackground(themeView, selectedTheme);
            ((TextView) themeView.findViewById(R.id.theme_item_name)).setText(theme.second);
            ((TextView) themeView.findViewById(R.id.theme_item_name)).setTypeface(
                selectedTheme.equals(theme.first) ? PelraDex.fontRegular : PelraDex.fontLight);
            themeView.findViewById(R.id.theme_item_top_sep).setVisibility(selectedTheme.equals(theme.first) ? View.VISIBLE : View.GONE);
            themeView.findViewById(R.id.theme_item_bottom_sep).setVisibility(
                selectedTheme.equals(theme.first) ? View.VISIBLE : View.GONE);
            if (selectedTheme.equals(theme.first))
                selectedItemView = themeView;
            themeListContent.addView(themeView);
        }
    }

    /**
     * Takes a theme key. Every row's font and background follow it, and each label's text colour
     * is animated from tertiaryColor to newTertiaryColor.
     */
    final void selectTheme(String name) {
        // Only the font marks the chosen row here; the separators are moved by swapSeparators.
        for (int i = 0; i < themeListContent.getChildCount(); ++i) {
            View v = themeListContent.getChildAt(i);
            ((TextView) v.findViewById(R.id.theme_item_name)).setTypeface(
                ((String) v.getTag()).equals(name) ? PelraDex.fontRegular : PelraDex.fontLight);
            // Every label animates from tertiaryColor to newTertiaryColor, so newTertiaryColor
            // must be set before this is called.
            animateItemColor(v.findViewById(R.id.theme_item_name), "textColor", tertiaryColor,
                newTertiaryColor);
            setItemBackground(v, name);
        }
    }

    void animateItemColor(View view, String propertyName, int startColor, int endColor) {
        // ofInt drives the setter named by propertyName, so "textColor" calls setTextColor.
        // ArgbEvaluator blends each channel separately instead of treating the colour as one plain
        // integer.
        ValueAnimator anim = ObjectAnimator.ofInt(view, propertyName, startColor, endColor);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setDuration(animationDuration);
        anim.start();
    }

    private void setItemBackground(View v, String selectedTheme) {
        // The drawable name comes from the key. "" gives action_button_selector_background_default
        // and a key "Blue" gives action_button_selector_background_blue. An unknown name resolves
        // to 0.
        v.setBackgroundResource(getResources().getIdentifier(
            "action_button_selector_background_" + (selectedTheme.equals("") ? "default" : selectedTheme.toLowerCase()), "drawable", getPackageName()));
    }

    /** The container of the custom action bar view, whose background the theme animation paints. */
    View getBackgroundView() {
        return (View) getActionBar().getCustomView().getParent();
    }

    @Override
    protected boolean showsMoreMenu() {
        return false;
    }

    final void animateActionBarColors() {
        // Two animators run side by side for the same duration. Quaternary to newQuaternary feeds
        // ThemeColorListener, and only this one carries themeAnimationListener; secondary to
        // newSecondary feeds ThemeBackgroundListener.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), quaternaryColor, newQuaternaryColor);
        anim.addUpdateListener(new ThemeColorListener(this));
        anim.addListener(themeAnimationListener);
        anim.setDuration(animationDuration);
        anim.start();

        anim = ValueAnimator.ofObject(new ArgbEvaluator(), secondaryColor, newSecondaryColor);
        anim.addUpdateListener(new ThemeBackgroundListener(this));
        anim.setDuration(animationDuration);
        anim.start();
    }

    /**
     * Both rows reuse the shared fade Animation objects, so the top and bottom separators of a row
     * fade together.
     */
    void swapSeparators(View previous, View current) {
        previous.findViewById(R.id.theme_item_top_sep).setVisibility(View.GONE);
        previous.findViewById(R.id.theme_item_top_sep).startAnimation(fadeOutAnimation);
        previous.findViewById(R.id.theme_item_bottom_sep).setVisibility(View.GONE);
        previous.findViewById(R.id.theme_item_bottom_sep).startAnimation(fadeOutAnimation);
        // The new separators take newAccentAlpha50Color before they are shown.
        current.findViewById(R.id.theme_item_top_sep).setBackgroundColor(newAccentAlpha50Color);
        current.findViewById(R.id.theme_item_top_sep).setVisibility(View.VISIBLE);
        current.findViewById(R.id.theme_item_top_sep).startAnimation(fadeInAnimation);
        current.findViewById(R.id.theme_item_bottom_sep).setBackgroundColor(newAccentAlpha50Color);
        current.findViewById(R.id.theme_item_bottom_sep).setVisibility(View.VISIBLE);
        current.findViewById(R.id.theme_item_bottom_sep).startAnimation(fadeInAnimation);
    }
}
