/*
 * Click listener that ignores which view was clicked and starts PremiumActivity from the context
 * of the BannerView it was built with.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.view.View;

import hu.pelradex.activity.PremiumActivity;

/**
 * Any click opens PremiumActivity from the banner's context.
 */
class BannerCloseClickListener implements View.OnClickListener {

    BannerCloseClickListener(BannerView view) {
        this.banner = view;
    }

    @Override
    public void onClick(View v) {
        banner.context.startActivity(new Intent(banner.context, PremiumActivity.class));
    }

    final BannerView banner;
}
