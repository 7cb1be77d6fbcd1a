/*
 * A CheckBox whose box is built from two drawables tinted in code. setDrawables shows the frame
 * alone when unchecked and the frame with the mark on top when checked. The color setters then
 * tint these layers. init registers a ThemeCheckBoxListener on the widget itself, so a caller's
 * listener is kept in a field.
 */
package hu.pelradex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class ThemeCheckBox extends CheckBox {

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

	public ThemeCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ThemeCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThemeCheckBox(Context context) {
		super(context);
		init();
	}

	/**
	 * Only stores the listener; it is not registered with the widget, so the one set in init stays
	 * in place.
	 */
	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener backupListener) {
		checkedChangeListener = backupListener;
	}

	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return checkedChangeListener;
	}

	private void init() {
		OnCheckedChangeListener listener = new ThemeCheckBoxListener(this);
		setOnCheckedChangeListener(listener);
	}

	/**
	 * Exactly one of the two states matches, so the frame alone is shown when unchecked and the
	 * frame and mark together when checked.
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
	 * Does nothing until setDrawables has run. A color set before that is applied only on the next
	 * setFrameColor or setCheckColor call, because setDrawables does not call this.
	 */
	final void applyColors() {
		if (layers != null) {
			// A value of 0 counts as unset, so fully transparent black cannot be used as a tint.
			if (frameColor != 0) {
				layers.getDrawable(0).setColorFilter(frameColor, PorterDuff.Mode.MULTIPLY);
				// The frame is also the whole unchecked image, so it gets the same tint.
				frameDrawable.setColorFilter(frameColor, PorterDuff.Mode.MULTIPLY);
			}
			if (checkColor != 0) {
				layers.getDrawable(1).setColorFilter(checkColor, PorterDuff.Mode.MULTIPLY);
			}
		}
	}
}
