/*
 * Shows a full-window translucent dialog that builds its own frame from the theme_dialog layout in
 * one of five modes: a plain message, a waiting spinner, a pie progress, a string list, or a
 * choice between phone and SD card for storing the database. Callers set the title, message,
 * button texts and listeners first and then call one build method. That method reads those fields,
 * so later changes to the fields appear only after the next rebuild. Apart from showDialog, the
 * build methods only install the content, and the caller still has to call show(). Every mode
 * shares applyButtons, which attaches the companion click listeners.
 */
package hu.pelradex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.ThemeHelper;

public class ThemeDialog extends Dialog {
	private String title;
	private String message;
	private String positiveText;
	/**
	 * Package-private so PositiveClickListener can read it when the button is clicked; it may be
	 * null.
	 */
	View.OnClickListener positiveListener;
	private String negativeText;
	View.OnClickListener negativeListener;
	/**
	 * The progress value and maxProgress are the latest values from updateProgress and are read by
	 * ProgressHandler; maxProgress starts at 100.
	 */
	int progress = 0;
	int maxProgress = 100;
	/**
	 * Created together with the dialog with no Looper argument, so it is bound to the looper of
	 * the thread that constructs the dialog.
	 */
	Handler progressHandler = new ProgressHandler(this);
	/**
	 * Assigned only by showProgress; until then ProgressHandler skips it.
	 */
	PieProgressView progressView;

	/**
	 * Shows the downloaded size in kilobytes and, like progressView, stays null until showProgress
	 * runs.
	 */
	TextView percentView;

	/**
	 * Field initializers run after the Dialog constructor has set the context, so getContext() is
	 * usable here.
	 */
	private ThemeHelper theme = new ThemeHelper(getContext());

	public ThemeDialog(Context context) {
		// The no-title translucent theme leaves the title to the custom theme_dialog layout
		// instead of the window.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public void setTitleText(String title) {
		this.title = title;
	}

	/**
	 * Stores the resolved string for the custom title view instead of setting the window title.
	 */
	@Override
	public void setTitle(int title) {
		this.title = getContext().getString(title);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(int message) {
		this.message = getContext().getString(message);
	}

	/**
	 * The button appears only if this label is non-empty when a layout is next built.
	 */
	public void setPositiveButton(int text, View.OnClickListener listener) {
		positiveText = getContext().getString(text);
		positiveListener = listener;
	}

	public void setNegativeButton(int text, View.OnClickListener listener) {
		negativeText = getContext().getString(text);
		negativeListener = listener;
	}

	/**
	 * Builds and shows a one-button message dialog in a single call.
	 */
	public void showDialog(int title, int message, int buttonText, View.OnClickListener listener) {
		setTitle(title);
		setMessage(message);
		setPositiveButton(buttonText, listener);
		inflateMessage();
		show();
	}

	public void inflateMessage() {
		// The title and message set before this call are copied into fresh views, so calling this
		// again rebuilds the whole content.
		RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.theme_dialog, null);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setText(title);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setTypeface(PelraDex.fontRegular);

		// Because it is inflated without a parent, the XML root's layout params are dropped and
		// addView applies the LinearLayout defaults.
		TextView messageView = (TextView) getLayoutInflater().inflate(R.layout.theme_dialog_message_content, null);
		messageView.setText(message);
		messageView.setTypeface(PelraDex.fontRegular);

		((LinearLayout) root.findViewById(R.id.theme_dialog_content)).addView(messageView);

		applyButtons(root);

		setContentView(root);
	}

	/**
	 * Uses the same frame as inflateMessage, but the content is a message above an indeterminate
	 * spinner tinted with the theme's accent color.
	 */
	public void showWaiting() {
		RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.theme_dialog, null);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setText(title);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setTypeface(PelraDex.fontRegular);

		View waitingContentView = getLayoutInflater().inflate(R.layout.theme_dialog_wating_content, null);
		TextView messageView = (TextView) waitingContentView.findViewById(R.id.theme_dialog_wating_message);
		messageView.setText(message);
		messageView.setTypeface(PelraDex.fontRegular);

		((ProgressBar) waitingContentView.findViewById(R.id.theme_dialog_wating_progressbar)).getIndeterminateDrawable().setColorFilter(
				theme.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);

		((LinearLayout) root.findViewById(R.id.theme_dialog_content)).addView(waitingContentView);

		applyButtons(root);

		setContentView(root);
	}

	/**
	 * Keeps references to the pie view and the percent text so ProgressHandler can update them
	 * later; the pie starts at 0.
	 */
	public void showProgress() {
		RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.theme_dialog, null);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setText(title);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setTypeface(PelraDex.fontRegular);

		View progressContentView = getLayoutInflater().inflate(R.layout.theme_dialog_progress_content, null);
		progressView = (PieProgressView) progressContentView.findViewById(R.id.theme_dialog_progress);
		progressView.setProgress(0);
		percentView = (TextView) progressContentView.findViewById(R.id.theme_dialog_progress_percent);
		percentView.setTypeface(PelraDex.fontRegular);

		((LinearLayout) root.findViewById(R.id.theme_dialog_content)).addView(progressContentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		applyButtons(root);

		setContentView(root);
	}

	/**
	 * Each call posts one message, and ProgressHandler reads the fields when it runs, so several
	 * quick calls may all show only the latest values.
	 */
	public void updateProgress(int max, int progress) {
		this.maxProgress = max;
		this.progress = progress;

		// The views are updated on the handler's thread
		progressHandler.sendMessage(progressHandler.obtainMessage());
	}

	/**
	 * Each tap dismisses the dialog before the listener receives the tapped position; list
	 * supplies the row labels in order.
	 */
	public void showList(final String[] list, final AdapterView.OnItemClickListener listener) {
		RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.theme_dialog, null);
		LinearLayout content = (LinearLayout) root.findViewById(R.id.theme_dialog_content);

		((TextView) root.findViewById(R.id.theme_dialog_title)).setText(title);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setTypeface(PelraDex.fontRegular);

		// Inflated against content with attachToRoot false so the XML layout params apply, and
		// then added explicitly.
		ListView ls = (ListView) getLayoutInflater().inflate(R.layout.theme_dialog_list_content, content, false);
		ls.setOnItemClickListener(new DismissingItemClickListener(this, listener));
		ls.setAdapter(new ThemeListAdapter(this, list));
		content.addView(ls);

		applyButtons(root);

		setContentView(root);
	}

	/**
	 * With no labels at all, the whole button bar and its top separator are hidden. With one
	 * label, only the missing button and the divider between the buttons are hidden: for example,
	 * a positive button alone shows no divider.
	 */
	private void applyButtons(RelativeLayout root) {

		if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
			root.findViewById(R.id.theme_dialog_content_separator).setVisibility(View.GONE);
			root.findViewById(R.id.theme_dialog_buttons).setVisibility(View.GONE);
		}

		Button btn = (Button) root.findViewById(R.id.theme_dialog_positive_button);
		btn.setTypeface(PelraDex.fontRegular);
		if (TextUtils.isEmpty(positiveText)) {
			btn.setVisibility(View.GONE);
			root.findViewById(R.id.theme_dialog_button_separator).setVisibility(View.GONE);
		} else {
			btn.setText(positiveText);
			// A new listener is attached on each rebuild, and it reads positiveListener at click
			// time.
			btn.setOnClickListener(new PositiveClickListener(this));
		}
		btn = (Button) root.findViewById(R.id.theme_dialog_negative_button);
		btn.setTypeface(PelraDex.fontRegular);
		if (TextUtils.isEmpty(negativeText)) {
			btn.setVisibility(View.GONE);
			root.findViewById(R.id.theme_dialog_button_separator).setVisibility(View.GONE);
		} else {
			btn.setText(negativeText);
			btn.setOnClickListener(new NegativeClickListener(this));
		}

	}

	/**
	 * The radio choice is saved to the PreferencesDbStorageOnSdCard preference as the buttons
	 * change, not when a dialog button is pressed.
	 */
	public void showDownloadChoice() {
		RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.theme_dialog, null);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setText(title);
		((TextView) root.findViewById(R.id.theme_dialog_title)).setTypeface(PelraDex.fontRegular);

		View downloadContentView = getLayoutInflater().inflate(R.layout.theme_dialog_ask_download_content, null);
		TextView messageView = (TextView) downloadContentView.findViewById(R.id.dialog_ask_download_message);
		messageView.setText(message);
		messageView.setTypeface(PelraDex.fontRegular);

		// Only MEDIA_MOUNTED counts as available, so storage that is mounted read-only is treated
		// as unavailable.
		boolean externalStorageAvalable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// If the preference was never saved, the phone option is the default.
		boolean externalStorage = AppPreferences.getInstance().getBoolean("PreferencesDbStorageOnSdCard", false);

		final ThemeRadioButton radioPhone = (ThemeRadioButton) downloadContentView.findViewById(R.id.dialog_ask_download_phone);
		final ThemeRadioButton radioSd = (ThemeRadioButton) downloadContentView.findViewById(R.id.dialog_ask_download_sd);

		// The two radio buttons keep each other mutually exclusive
		radioPhone.setDrawables(getContext().getResources().getDrawable(R.drawable.radiobutton_frame), getContext().getResources().getDrawable(R.drawable.radiobutton));
		radioPhone.setCheckColor(theme.getSecondaryColor());
		radioPhone.setFrameColor(theme.getTertiaryAlpha50Color());
		// The pairing is crossed: the phone button gets SdCheckedListener, which drives the SD
		// button and saves the flag as the phone's negated state.
		radioPhone.setOnCheckChangeListener(new SdCheckedListener(this, radioSd));
		((TextView) downloadContentView.findViewById(R.id.dialog_ask_download_phone_text)).setTypeface(PelraDex.fontRegular);
		downloadContentView.findViewById(R.id.dialog_ask_download_phone_text).setOnClickListener(new PhoneClickListener(this, radioPhone));

		radioSd.setDrawables(getContext().getResources().getDrawable(R.drawable.radiobutton_frame), getContext().getResources().getDrawable(R.drawable.radiobutton));
		radioSd.setCheckColor(theme.getSecondaryColor());
		radioSd.setFrameColor(theme.getTertiaryAlpha50Color());
		// The SD button's listener saves the flag equal to its own new state and sets the phone
		// button to the opposite state.
		radioSd.setOnCheckChangeListener(new PhoneCheckedListener(this, radioPhone));
		((TextView) downloadContentView.findViewById(R.id.dialog_ask_download_sd_text)).setTypeface(PelraDex.fontRegular);
		downloadContentView.findViewById(R.id.dialog_ask_download_sd_text).setOnClickListener(new SdClickListener(this, externalStorageAvalable, radioSd));

		// SD is preselected only if it was saved and is mounted now; for example, a saved true
		// with the card removed falls back to the phone option.
		if (externalStorage && externalStorageAvalable) {
			radioSd.setChecked(true);
			radioPhone.setChecked(false);
		} else {
			radioSd.setChecked(false);
			radioPhone.setChecked(true);
		}

		// When storage is unmounted, the SD button is disabled and greyed and its label says the
		// card is not mounted; SdClickListener already ignores taps in this case.
		if (!externalStorageAvalable) {
			radioSd.setEnabled(false);
			radioSd.setFrameColor(theme.getAccentAlpha50Color());

			((TextView) downloadContentView.findViewById(R.id.dialog_ask_download_sd_text)).setTextColor(theme.getTertiaryAlpha50Color());
			((TextView) downloadContentView.findViewById(R.id.dialog_ask_download_sd_text)).setText(getContext().getString(R.string.sd_card_not_mounted));
		}

		((LinearLayout) root.findViewById(R.id.theme_dialog_content)).addView(downloadContentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		applyButtons(root);

		setContentView(root);
	}

}
