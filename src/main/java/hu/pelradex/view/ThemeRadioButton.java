/*
 * A RadioButton whose dot is built from two drawables tinted in code. Unchecked, it shows the
 * frame alone; checked, it shows the frame with the mark on top. init registers a
 * RadioCheckChangeWrapper as the widget's own listener, so a caller's listener is kept in a field.
 */
package hu.pelradex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class ThemeRadioButton extends RadioButton {

	/**
	 * Listener egyedi effektusok érvényesítéséhez.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener;

	/**
	 * Keret rajzoló.
	 */
	private Drawable frameDrawable;

	/**
	 * Jelölő rajzoló.
	 */
	private Drawable checkDrawable;

	/**
	 * Rétegelt rajzoló.
	 */
	private LayerDrawable layers = null;

	/**
	 * Jelölő színe.
	 */
	private int checkColor = 0;

	/**
	 * Keret színe.
	 */
	private int frameColor = 0;

	public ThemeRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ThemeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThemeRadioButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Only stores the listener; registering it would replace the wrapper set in init.
	 */
	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener backupListener) {
		checkedChangeListener = backupListener;
	}

	private void init() {
		OnCheckedChangeListener listener = new RadioCheckChangeWrapper(this);
		setOnCheckedChangeListener(listener);
	}

	/**
	 * The unchecked and checked states never both match, so exactly one image is shown.
	 */
	public void setDrawables(Drawable frame, Drawable mark) {
		frameDrawable = frame;
		checkDrawable = mark;
		Drawable[] drawables = new Drawable[2];
		drawables[0] = frame;
		drawables[1] = mark;
		layers = new LayerDrawable(drawables);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {-android.R.attr.state_checked}, frame);
		states.addState(new int[] {android.R.attr.state_checked}, layers);
		setButtonDrawable(states);
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
		applyColors();
	}

	public void setCheckColor(int checkColor) {
		this.checkColor = checkColor;
		applyColors();
	}

	/**
	 * Needs setDrawables first. A color set earlier is applied only on the next color setter call.
	 */
	final void applyColors() {
		if (layers != null) {
			// A color of 0 is treated as not set, so fully transparent black cannot be applied.
			if (frameColor != 0) {
				layers.getDrawable(0).setColorFilter(frameColor, PorterDuff.Mode.MULTIPLY);
				// Also tints the frame when it is drawn alone in the unchecked state.
				frameDrawable.setColorFilter(frameColor, PorterDuff.Mode.MULTIPLY);
			}
			if (checkColor != 0) {
				layers.getDrawable(1).setColorFilter(checkColor, PorterDuff.Mode.MULTIPLY);
			}
		}
	}
}
