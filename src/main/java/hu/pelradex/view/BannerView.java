/*
 * A banner that inflates its own layout and switches between three looks: a loading spinner,
 * auto-fitted text or a full-width image. The text and image share one click listener that opens
 * adUrl, and the close button has a listener of its own. Both listeners hold this view and read
 * its package-visible context and adUrl fields, so each show method must store the URL it is
 * given.
 */
package hu.pelradex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.util.AppUtils;

/**
 * Banner view.
 */
public class BannerView extends RelativeLayout {

	/**
	 * Built while fields are set up, before the constructor body runs; they only hold the
	 * reference, so the child views need not exist yet.
	 */
	private View.OnClickListener adClickListener = new BannerClickListener(this);
	private View.OnClickListener closeClickListener = new BannerCloseClickListener(this);

	private ImageView image;
	private AutoFitTextView text;
	private View loadingContainer;
	private View closeButton;
	Context context;

	String adUrl;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.banner_view, this);

		loadingContainer = findViewById(R.id.banner_loading_container);
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.banner_loading);
		progressBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);

		image = (ImageView)findViewById(R.id.banner_image);
		image.setOnClickListener(adClickListener);

		text = (AutoFitTextView)findViewById(R.id.banner_text);
		text.setTypeface(PelraDex.fontRegular);
		text.setOnClickListener(adClickListener);

		closeButton = findViewById(R.id.banner_close);
		closeButton.setOnClickListener(closeClickListener);
	}

	/**
	 * Hides the whole banner. None of the show methods make the banner visible again; they only
	 * switch its children.
	 */
	public void hide() {
		setVisibility(GONE);
	}

	public void showLoading() {
		loadingContainer.setVisibility(VISIBLE);
		image.setVisibility(GONE);
		text.setVisibility(GONE);
		closeButton.setVisibility(GONE);
	}

	/**
	 * The close button is shown with the text, and the image's earlier layout params are left as
	 * they were.
	 */
	public void showText(String text_value, String adUrl) {
		text.setText(text_value);
		loadingContainer.setVisibility(GONE);
		text.setVisibility(VISIBLE);
		image.setVisibility(GONE);
		closeButton.setVisibility(VISIBLE);

		this.adUrl = adUrl;
	}

	public void showImage(Bitmap bitmap, String adUrl, int bitmapWidth, int bitmapHeight) {
		image.setImageBitmap(bitmap);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		loadingContainer.setVisibility(GONE);
		image.setVisibility(VISIBLE);
		text.setVisibility(GONE);

		this.adUrl = adUrl;

		int width = AppUtils.getInstance().getScreenWidth();
		// Keeps the bitmap's aspect ratio at full screen width. For example, a 540x100 bitmap on a
		// 1080 px wide screen gets a height of 1080 / 540 * 100 = 200.
		int height = (int)((width * 1d / (bitmapWidth * 1d)) * bitmapHeight);
		// These params replace whatever the layout XML gave the image, so the top margin has to be
		// set again here.
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.banner_top_margin), 0, 0);
		image.setLayoutParams(params);

		closeButton.setVisibility(VISIBLE);
	}
}
