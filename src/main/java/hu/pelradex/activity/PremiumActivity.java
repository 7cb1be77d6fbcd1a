/*
 * Runs the premium screen. It has a subscribe button whose label and status line follow the
 * billing state, and two buttons on which the user records a one-off answer, "test" or "noway".
 * Button backgrounds are tinted with multiply filters built in applyTheme. updateButtons picks
 * each button's filter from the billing state, the stored answer and the button, if any, passed as
 * specialFilter. onResume loads the answer from AppPreferences and onPause writes it back only
 * when it changed.
 */
package hu.pelradex.activity;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.R;
import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.AppUtils;

public class PremiumActivity extends BaseActivity {

    private AnalyticsTracker analytics;

    /**
     * Each answer button has three filters: a lighter tint for when updateButtons gets that button
     * as specialFilter, the full colour once it is the stored answer, and grey otherwise. The
     * subscribe button has only the tint and the full colour.
     */
    private ColorFilter noWayNopeTintFilter;

    private ColorFilter noWayNopeFilter;

    private ColorFilter disabledNoWayFilter;

    private ColorFilter testThanksTintFilter;

    private ColorFilter testThanksFilter;

    private ColorFilter disabledTestFilter;

    private ColorFilter subscribedTintFilter;

    private ColorFilter subscribedFilter;

    private Button subscribeButton;

    private Button testButton;

    private Button noWayButton;

    /**
     * The stored answer: "test", "noway" or null when none is stored yet; reloaded in every
     * onResume.
     */
    String wouldDo;

    /**
     * Cleared in onResume; onPause saves and logs wouldDo only while this is true.
     */
    boolean wouldDoChanged;

    private TextView statusText;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        analytics = AnalyticsTracker.getInstance();

        setContentView(R.layout.premium_activity);

        setTitle(R.string.settings_about_advertisement);
        setHomeDrawable(R.drawable.icon_premium_active);

        // Runs after setContentView because it looks up the buttons. It also builds every filter,
        // so updateButtons can only be called after it.
        applyTheme();

        AppUtils.getInstance().setTypefaceForIds(
            getWindow().getDecorView(),
            new int[] {R.id.premium_theme_title, R.id.premium_watchlist_title, R.id.premium_banner_title,
                    R.id.premium_comingsoon}, PelraDex.fontRegular);
        AppUtils.getInstance().setTypefaceForIds(
            getWindow().getDecorView(),
            new int[] {R.id.premium_banner_desc, R.id.premium_subscribe_desc, R.id.premium_test_desc,
                    R.id.premium_watchlist_desc, R.id.premium_theme_desc, R.id.premium_status}, PelraDex.fontLight);

        ((ImageView) findViewById(R.id.premium_watchlist_icon)).getDrawable().setColorFilter(getThemeManager().getQuaternaryColor(),
            PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.premium_theme_icon)).getDrawable().setColorFilter(getThemeManager().getQuaternaryColor(),
            PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.premium_banner_icon)).getDrawable().setColorFilter(getThemeManager().getQuaternaryColor(),
            PorterDuff.Mode.MULTIPLY);

        // Registers a UiThreadRunner built from this activity as the billing callback.
        billing.setCallback(new UiThreadRunner(this));

        // No fragment loads here, so there is no update check to wait for.
        onUpdateCheckFinished();
    }

    private void applyTheme() {
        subscribeButton = (Button) findViewById(R.id.premium_subscribe);
        testButton = (Button) findViewById(R.id.premium_test);
        noWayButton = (Button) findViewById(R.id.premium_noway);
        statusText = (TextView) findViewById(R.id.premium_status);
        AppUtils.getInstance().setTypefaceForViews(new View[] {subscribeButton, testButton, noWayButton}, PelraDex.fontLight);

        int textColor = getThemeManager().getAccentColor();
        // Fixed dark green and dark red for the two answers; only the subscribe colour follows the
        // theme accent.
        int testTextColor = Color.argb(0xff, 0x00, 0x80, 0x00);
        int nopeTextColor = Color.argb(0xff, 0x80, 0x00, 0x00);
        int disabledTextColor = Color.GRAY;

        subscribedFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        subscribedTintFilter = new PorterDuffColorFilter(lighten(textColor), PorterDuff.Mode.MULTIPLY);
        disabledTestFilter = new PorterDuffColorFilter(disabledTextColor, PorterDuff.Mode.MULTIPLY);
        testThanksFilter = new PorterDuffColorFilter(testTextColor, PorterDuff.Mode.MULTIPLY);
        testThanksTintFilter = new PorterDuffColorFilter(lighten(testTextColor), PorterDuff.Mode.MULTIPLY);
        disabledNoWayFilter = new PorterDuffColorFilter(disabledTextColor, PorterDuff.Mode.MULTIPLY);
        noWayNopeFilter = new PorterDuffColorFilter(nopeTextColor, PorterDuff.Mode.MULTIPLY);
        noWayNopeTintFilter = new PorterDuffColorFilter(lighten(nopeTextColor), PorterDuff.Mode.MULTIPLY);

        View.OnTouchListener touchListener = new PremiumTouchListener(this);
        subscribeButton.setOnTouchListener(touchListener);
        testButton.setOnTouchListener(touchListener);
        noWayButton.setOnTouchListener(touchListener);

        // The tags let the shared select listener tell the two answer buttons apart, and they
        // equal the values updateButtons compares with wouldDo.
        testButton.setTag("test");
        noWayButton.setTag("noway");
        View.OnClickListener selectListener = new PremiumSelectListener(this);
        testButton.setOnClickListener(selectListener);
        noWayButton.setOnClickListener(selectListener);

        subscribeButton.setOnClickListener(new SubscribeClickListener(this));
    }

    // lightens the color by shrinking its distance from full brightness
    private int lighten(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness 0.5 becomes 1 - 0.5 * 0.8 = 0.6, 0 becomes 0.2 and 1 stays 1. Hue and
        // saturation are unchanged.
        hsv[2] = 1f - (1f - hsv[2]) * 0.8f;
        return Color.HSVToColor(hsv);
    }

    @Override
    protected boolean showsMoreMenu() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume with the changed flag cleared, so onPause saves only an answer
        // given during this visit.
        wouldDo = AppPreferences.getInstance().getString("PreferencesPremiumWouldDo", null);
        wouldDoChanged = false;
        updateButtons(null);
        // With no stored answer, the coming-soon text, the test description and the answer buttons
        // are shown; once an answer is stored all three are hidden.
        findViewById(R.id.premium_comingsoon).setVisibility(wouldDo == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.premium_test_desc).setVisibility(wouldDo == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.premium_test_buttons).setVisibility(wouldDo != null ? View.GONE : View.VISIBLE);
        analytics.trackScreen("/premium");
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause. When the flag is set an answer has been chosen, so wouldDo is
        // expected to be non-null here.
        if (wouldDoChanged) {
            assert wouldDo != null;
            AppPreferences.getInstance().putString("PreferencesPremiumWouldDo", wouldDo);
            analytics.trackEvent("premium", "wouldDo", wouldDo, 0L);
        }
        super.onPause();
    }

    /**
     * specialFilter is the button to paint with its lighter tint, or null for the plain state. An
     * answer button passed this way is tinted but keeps its current text.
     */
    void updateButtons(View specialFilter) {
        // the buttons should already be initialized
        assert subscribeButton.getBackground() != null;
        assert testButton.getBackground() != null;
        assert noWayButton.getBackground() != null;

        if (specialFilter == subscribeButton)
            subscribeButton.getBackground().setColorFilter(subscribedTintFilter);
        else
            subscribeButton.getBackground().setColorFilter(subscribedFilter);
        // Label and status both follow isAdvertEnabled. When it is true the button offers to
        // unsubscribe, and the status shows the formatted expiration date, worded as cancelled or
        // renewing depending on isCancelled.
        subscribeButton.setText(billing.isAdvertEnabled() ? R.string.premium_unsubscribe : R.string.premium_buy);
        subscribeButton.invalidate();
        if (billing.isAdvertEnabled()) {
            statusText.setVisibility(View.VISIBLE);
            if (billing.isCancelled())
                statusText
                    .setText(getString(R.string.premium_status_cancelled, themeManager.formatDate(billing.getExpiration())));
            else
                statusText.setText(getString(R.string.premium_status_renewing, themeManager.formatDate(billing.getExpiration())));
        } else {
            statusText.setVisibility(View.GONE);
        }

        // The tint for specialFilter takes priority. Otherwise a button shows its colour and
        // thank-you or nope label only when wouldDo equals its tag, and grey with its default
        // label when it does not.
        if (specialFilter == testButton)
            testButton.getBackground().setColorFilter(testThanksTintFilter);
        else if ("test".equals(wouldDo)) {
            testButton.getBackground().setColorFilter(testThanksFilter);
            testButton.setText(R.string.premium_thanks);
        } else {
            testButton.getBackground().setColorFilter(disabledTestFilter);
            testButton.setText(R.string.premium_test);
        }
        testButton.invalidate();
        if (specialFilter == noWayButton)
            noWayButton.getBackground().setColorFilter(noWayNopeTintFilter);
        else if ("noway".equals(wouldDo)) {
            noWayButton.getBackground().setColorFilter(noWayNopeFilter);
            noWayButton.setText(R.string.premium_nope);
        } else {
            noWayButton.getBackground().setColorFilter(disabledNoWayFilter);
            noWayButton.setText(R.string.premium_noway);
        }
        noWayButton.invalidate();
    }
}
