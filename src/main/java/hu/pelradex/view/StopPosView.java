package hu.pelradex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import hu.pelradex.activity.R;
import hu.pelradex.activity.Styleable;
import hu.pelradex.util.ThemeHelper;

/**
 * Jármű megállójára helyzetét és idejét mutató view.
 */
public class StopPosView extends View {

	/**
	 * State jelölése az aktuális jármű pozícióra.
	 */
	private static final int[] STATE_CURRENT = { R.attr.current };

	/**
	 * State jelölése kezdő pozícióra.
	 */
	private static final int[] STATE_BEGIN = { R.attr.begin };

	/**
	 * State jelölése közbenső pozícióra.
	 */
	private static final int[] STATE_MIDDLE = { R.attr.middle };

	/**
	 * State jelölése befejező pozícióra.
	 */
	private static final int[] STATE_END = { R.attr.end };

	/**
	 * Állapot a megállóban: már történt, vagy várakozik.
	 */
	private TripTimeState state;

	/**
	 * Pozíció az útvonalon: kezdet, közbenső, vagy annak vége.
	 */
	private SegmentPosition pos;

	/**
	 * Szűrő a múltbéli eseményekhez.
	 */
	private ColorFilter pastFilter;

	/**
	 * Szűrő a jövőbeli eseményekhez.
	 */
	private ColorFilter futureFilter;
	
	/**
	 * Filters are built before the attributes are read. state and pos stay null until an attribute
	 * or a setter assigns them.
	 */
	public StopPosView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initFilters();
		readAttributes(attrs);
	}

	public StopPosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFilters();
		readAttributes(attrs);
	}

	public StopPosView(Context context) {
		super(context);
		initFilters();
	}

	private void initFilters() {
		ThemeHelper th = new ThemeHelper(getContext());
		// Past and future colors come from the theme and are multiplied into the layers.
		pastFilter = new PorterDuffColorFilter(th.getTertiaryAlpha50C0Color(), PorterDuff.Mode.MULTIPLY);
		futureFilter = new PorterDuffColorFilter(th.getTertiaryColor(), PorterDuff.Mode.MULTIPLY);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.StopPosView);
		try {
			// This attribute can only set PRESENT. A false value leaves state as it was.
			if (a.getBoolean(0, false)) {
				state = TripTimeState.PRESENT;
			}
			
			// If several flags are set, begin wins over end, and end wins over middle.
			if (a.getBoolean(1, false)) {
				pos = SegmentPosition.BEGIN;
			}
			else if (a.getBoolean(3, false)) {
				pos = SegmentPosition.END;
			}
			else if (a.getBoolean(2, false)) {
				pos = SegmentPosition.MIDDLE;
			}
		}
		finally {
			a.recycle();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// The extra 2 slots hold at most one current state and one position state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (state == TripTimeState.PRESENT) {		
			mergeDrawableStates(drawableState, STATE_CURRENT);
		}
		if (pos != null) {
			switch (pos) {
				case BEGIN:
					mergeDrawableStates(drawableState, STATE_BEGIN);
					break;

				case MIDDLE:
					mergeDrawableStates(drawableState, STATE_MIDDLE);
					break;

				case END:
					mergeDrawableStates(drawableState, STATE_END);
					break;
			}
		}		
		return drawableState;
	}

	/**
	 * @return A pozíció az útvonalon (kezdet/közbenső/vég).
	 */
	public SegmentPosition getPos() {
		return pos;
	}

	/**
	 * Beállítja a pozíciót az útvonalon.
	 * @param pos A pozíció az útvonalon (kezdet/közbenső/vég).
	 */
	public void setPos(SegmentPosition pos) {
		// The drawable state changes only on the next refreshDrawableState().
		this.pos = pos;
	}

	/**
	 * @return Állapot a megállóban: már történt, vagy várakozik.
	 */
	public TripTimeState getState() {
		return state;
	}

	/**
	 * Beállítja az állapotot a megállóban: már történt, vagy várakozik.
	 * @param state Állapot a megállóban: már történt, vagy várakozik.
	 */
	public void setState(TripTimeState state) {
		// The drawable state and filters change only on the next refreshDrawableState().
		this.state = state;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Filters apply only when the background's state-selected drawable is a LayerDrawable.
		Drawable background = getBackground();
		if (getBackground() != null) {
			background = background.getCurrent();				
			if (background instanceof LayerDrawable) {
				applyFilters((LayerDrawable)background);
			}
		}
	}

	private void applyFilters(LayerDrawable drawable) {
		// Clearing first stops filters from an earlier state from staying on layers that PRESENT
		// does not touch.
		clearFilters(drawable);
		// state must be non-null here, because switching on null throws NullPointerException.
		switch(state) {
			case PAST:
				drawable.setColorFilter(pastFilter);
				break;

			case FUTURE:
				drawable.setColorFilter(futureFilter);
				break;

			// The first layer gets the past tint, and the second layer and the dot get the future
			// tint. Missing layers are skipped.
			case PRESENT: {
				Drawable first = drawable.findDrawableByLayerId(R.id.stop_pos_layer_first);
				if (first != null) {
					first.setColorFilter(pastFilter);
				}
				Drawable second = drawable.findDrawableByLayerId(R.id.stop_pos_layer_second);
				if (second != null) {
					second.setColorFilter(futureFilter);
				}
				Drawable dot = drawable.findDrawableByLayerId(R.id.stop_pos_layer_dot);
				if (dot != null) {
					dot.setColorFilter(futureFilter);
				}
			}
			break;
		}
	}

	private void clearFilters(LayerDrawable drawable) {
		drawable.setColorFilter(null);
		for (int i = 0; i < drawable.getNumberOfLayers(); i++) {
			drawable.getDrawable(i).setColorFilter(null);
		}
	}
}
