/*
 * Draws progress as a pie. An outlined circle fills the padded width, and inside it a filled wedge
 * starts at twelve o'clock and grows clockwise with progress / max. Color, stroke width and inset
 * come from XML attributes. Every setter calls postInvalidate, so the wedge is redrawn after each
 * change.
 */
package hu.pelradex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import hu.pelradex.activity.Styleable;

/**
 * Pie progress view.
 */
public class PieProgressView extends View {

	/**
	 * The progress value that fills the whole circle.
	 */
	private int max = 100;

	private int progress = 0;

	private int strokeWidth = 6;

	/**
	 * Total gap between the ring's box and the wedge's box; half of it goes on each side.
	 */
	private int inset = 20;

	private ColorStateList color;

	private Paint paint;

	protected Context context;

	/**
	 * Does not read attributes, so the field defaults stay: stroke 6, inset 20, and a white color
	 * because color stays null.
	 */
	public PieProgressView(Context context) {
		super(context);
		this.context = context;
	}

	public PieProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	public PieProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs);
	}

	/**
	 * Values above max are capped to max; values below zero are kept as given.
	 */
	public void setProgress(int progress) {
		this.progress = progress > max ? max : progress;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public int getMax() {
		return max;
	}

	protected void readAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PieProgressView);
		color = a.getColorStateList(0);
		// Styleable.PieProgressView indexes 0 to 2 are color, stroke width and inset; the defaults
		// apply only when an attribute is missing.
		strokeWidth = (int)a.getDimension(1, 6);
		inset = (int)a.getDimension(2, 20);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		int drawableColor = Color.WHITE;
		if (color != null) {
			// Picks the color for the view's current state, such as pressed, and falls back to
			// white.
			drawableColor = color.getColorForState(getDrawableState(), Color.WHITE);
		}

		paint.setColor(drawableColor);

        int drawableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft() + (inset / 2);
        int drawableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int top = getPaddingTop() + (inset / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, drawableWidth / 2, paint);        

		drawableWidth = drawableWidth - inset;
		drawableHeight = drawableHeight - inset;

		paint.setStyle(Paint.Style.FILL);
		// For example, progress 25 with max 100 gives 0.25 * 360 = 90, a quarter wedge.
		int angle = (int)((1d * progress / max) * 360);
		
		// Starting at -90 puts the wedge's edge at the top. With a 100 px wide view, no padding
		// and an inset of 20, the wedge box runs from 10 to 90.
		canvas.drawArc(new RectF(left, top, left + drawableWidth, top + drawableHeight), -90, angle, true, paint);
	}
}
