/*
 * Tests the advert banner on FavoritesActivity against local servers that can serve a text or
 * image advert, fail, and count tracking hits, and then the WebViewActivity that tapping an advert
 * opens. Banner tests start the screen and settle, then check which of the loading, text, image
 * and close views are shown and which registration id is stored. Web page tests take the intent a
 * tap records, build WebViewActivity from it themselves, and drive its WebChromeClient and
 * WebViewClient by hand.
 */
package hu.pelradex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import hu.pelradex.TestSupport;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.AppUtils;
import standin.AppRunner;
import standin.Servers;

/** The advert banner and the in-app web page it opens. */
@RunWith(AppRunner.class)
public class AdvertBannerTest {

    /** A paying user: billing answers paid before the banner's loader is made. */
    public static class PaidFavorites extends FavoritesActivity {
        @Override
        public void setContentView(int layout) {
            // The swap happens inside onCreate, before super inflates the layout that holds the
            // banner.
            TestSupport.paid(this);
            super.setContentView(layout);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh static state and freshly started servers, so advert kinds,
        // failures and hit counts do not carry over.
        TestSupport.freshProcess();
        Servers.reset();
        Servers.start();
    }

    private static FavoritesActivity favorites(String advert) throws Exception {
        // The advert kind is set before the screen starts, because loading begins during start-up.
        Servers.setAdvert(advert);
        return TestSupport.start(FavoritesActivity.class, null);
    }

    private static boolean shown(BaseActivity a, int id) {
        // isShown is true only if the view and all its ancestors are visible.
        return a.findViewById(id).isShown();
    }

    @Test
    public void textAdvertAfterLoadingKeepsIdAndCloseOpensPremium() throws Exception {
        Servers.setAdvert("text");
        CountDownLatch gate = new CountDownLatch(1);
        // A task that waits on the latch holds AsyncTask's serial executor. Tasks started with
        // execute() queue behind it, so the banner stays in its loading state until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        ActivityController<FavoritesActivity> c = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity a = c.get();
        assertTrue(shown(a, R.id.banner_loading));
        assertFalse(shown(a, R.id.banner_close));
        gate.countDown();
        TestSupport.settle();
        assertEquals("Próbahirdetés: itt lehetne az Ön hirdetése", ((TextView) a.findViewById(R.id.banner_text)).getText().toString());
        assertTrue(shown(a, R.id.banner_text));
        assertFalse(shown(a, R.id.banner_loading));
        // The text advert leaves no tracking hit, unlike the image advert, which leaves exactly
        // one.
        assertEquals(0, Servers.trackHits());
        String id = AppPreferences.getInstance().getString("AdvertRegId", "");
        assertFalse(id.isEmpty());
        // Pausing and resuming must keep the stored registration id unchanged.
        c.pause().resume();
        TestSupport.settle();
        assertEquals(id, AppPreferences.getInstance().getString("AdvertRegId", ""));
        a.findViewById(R.id.banner_close).performClick();
        // The close view starts PremiumActivity through BannerCloseClickListener.
        // getNextStartedActivity also removes that intent from the record.
        assertEquals(PremiumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageAdvertAtScreenWidthIsTracked() throws Exception {
        FavoritesActivity a = favorites("image");
        ImageView image = (ImageView) a.findViewById(R.id.banner_image);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        int width = AppUtils.getInstance().getScreenWidth();
        assertEquals(width, image.getLayoutParams().width);
        // The image keeps a 320:50 shape at full screen width. With 1080 px the height is 1080 ×
        // 50 / 320 = 168 after integer division.
        assertEquals(width * 50 / 320, image.getLayoutParams().height);
        assertEquals(1, Servers.trackHits());
        assertFalse(shown(a, R.id.banner_text));
        assertTrue(shown(a, R.id.banner_close));
    }

    @Test
    public void errorHidesBanner() throws Exception {
        Servers.setAdFailing(true);
        // When the ad server fails, the whole banner container becomes GONE, not only its content.
        assertEquals(View.GONE, favorites("text").findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void payingUserSeesNoBanner() throws Exception {
        PaidFavorites a = TestSupport.start(PaidFavorites.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());
        // A paying user has no registration id stored, which shows no advert registration took
        // place.
        assertEquals("", AppPreferences.getInstance().getString("AdvertRegId", ""));
    }

    private static WebViewActivity tapAdvert(String url) throws Exception {
        FavoritesActivity a = favorites("text");
        a.findViewById(R.id.banner_text).performClick();
        // The click only records an intent for WebViewActivity, so the test builds the screen from
        // it, optionally with its URL extra replaced.
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (url != null) intent.putExtra("IntentParamWatchListUrl", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void advertOpensWebPageWithProgress() throws Exception {
        WebViewActivity w = tapAdvert(null);
        assertEquals(w.getString(R.string.advert), w.getTitleView().getText().toString());
        assertEquals(R.drawable.icon_ad, shadowOf(((ImageView) w.findViewById(R.id.home)).getDrawable()).getCreatedFromResId());
        assertEquals("http://forrest.adverticum.net/click/1", shadowOf(w.webView).getLastLoadedUrl());
        // Opening the page sends a screen-view hit for /webview/ad, which shows up in the GAv3
        // log.
        assertTrue(ShadowLog.getLogsForTag("GAv3").stream().anyMatch(l -> l.msg.contains("&cd=/webview/ad")));
        // Progress comes in through the WebChromeClient. At 40 the percent text and the bar show
        // 40 and the loading view stays up; at 100 the loading view is hidden.
        shadowOf(w.webView).getWebChromeClient().onProgressChanged(w.webView, 40);
        TestSupport.settle();
        assertEquals("40 %", w.progressPercent.getText().toString());
        assertEquals(40, w.progressView.getProgress());
        assertTrue(w.loadingView.isShown());
        shadowOf(w.webView).getWebChromeClient().onProgressChanged(w.webView, 100);
        TestSupport.settle();
        assertFalse(w.loadingView.isShown());
        // A plain http link returns true and loads in the same WebView, and the page stays open.
        assertTrue(shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, "http://transit.example/x.html"));
        assertEquals("http://transit.example/x.html", shadowOf(w.webView).getLastLoadedUrl());
        assertFalse(w.isFinishing());
    }

    @Test
    public void storeLinksOpenStoreAndClosePage() throws Exception {
        WebViewActivity w = tapAdvert("http://example.com/pelradex");
        assertTrue(w.isFinishing());
        assertEquals("market://details?id=hu.pelradex.activity", shadowOf(w).getNextStartedActivity().getDataString());
        w = tapAdvert(null);
        // A store link followed inside the page does the same, with the market id taken from that
        // link.
        shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, "http://example.com/partnerapp");
        assertTrue(w.isFinishing());
        assertEquals("market://details?id=example.partnerapp", shadowOf(w).getNextStartedActivity().getDataString());
    }
}
