package hu.lanneria.android.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A ViewGroup that positions its child views in a flow. Horizontal and
 * vertical spacing between children can be set, and new lines are started
 * either by natural wrapping or before views that declare
 * layout_newLine="true".
 * 
 * <p>
 * Optionally, each view can specify its own horizontal and vertical spacing,
 * which will apply only to that view. This is done with the attributes
 * layout_horizontalSpacing and layout_verticalSpacing.
 * </p>
 * 
 * To use the same functionality in code, add the view with the right layout
 * parameters.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Orientation uses LinearLayout's constants. HORIZONTAL flows along the width; any other value
	 * flows along the height.
	 */
	private static final int HORIZONTAL = LinearLayout.HORIZONTAL;

	/**
	 * The additional offset to the right edge of this view, in pixels.
	 */
	private int horizontalSpacing;

	/**
	 * The additional offset to the bottom edge of this view, in pixels.
	 */
	private int verticalSpacing;

	/**
	 * The orientation of flow in children.
	 */
	private int orientation = HORIZONTAL;

	/**
	 * When true, spacing and new line markers are drawn over the children.
	 */
	private boolean debugDraw = false;

	/**
	 * The additional offset when a line is broken, in pixels.
	 */
	private int newLineIndent;

	public FlowLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Content size after padding. When the mode is UNSPECIFIED, this size is never used to
		// wrap lines.
		int myWidth = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingRight() - getPaddingLeft();
		int myHeight = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingBottom() - getPaddingTop();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// The main axis is the flow direction; the cross axis is the direction in which lines
		// stack.
		int flowMode, flowSize;

		if (orientation == HORIZONTAL) {
			flowMode = widthMode;
			flowSize = myWidth;
		} else {
			flowMode = heightMode;
			flowSize = myHeight;
		}

		int lineThicknessWithSpacing = 0;
		int lineThickness = 0;
		int lineLengthWithSpacing = 0;
		int prevLinePosition = 0;
		int maxMainSize = 0;
		int maxCrossSize = 0;

		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View child = getChildAt(index);

			if (child.getVisibility() == GONE) {
				continue;
			}

			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
			int lpHorizontalSpacing = getHorizontalSpacing(lp);
			int lpVerticalSpacing = getVerticalSpacing(lp);

			int childMainSize = 0;
			int childCrossSize = 0;
			int childMainInset = 0;
			int childCrossInset = 0;
			if (orientation == HORIZONTAL) {
				childMainSize = child.getMeasuredWidth();
				childCrossSize = child.getMeasuredHeight();
				childMainInset = lpHorizontalSpacing;
				childCrossInset = lpVerticalSpacing;
			} else {
				childMainSize = child.getMeasuredHeight();
				childCrossSize = child.getMeasuredWidth();
				childMainInset = lpVerticalSpacing;
				childCrossInset = lpHorizontalSpacing;
			}

			// lineMainSize is where this child's far edge falls if it joins the current line.
			// Spacing after a child is added only for the next one, so trailing spacing never
			// forces a wrap. Example: with spacing 8 and children of 40 and 50, the second child
			// ends at 40 + 8 + 50 = 98.
			int lineMainSize = lineLengthWithSpacing + childMainSize;
			lineLengthWithSpacing = lineMainSize + childMainInset;

			// A wrap happens when the child is marked newLine, or when a bounded size would be
			// exceeded. A child longer than flowSize still gets a line of its own and may
			// overflow. If the first child wraps, it moves down by 0 but is still indented by
			// newLineIndent.
			boolean newLineNeeded = lp.newLine
					|| (flowMode != MeasureSpec.UNSPECIFIED && lineMainSize > flowSize);
			if (newLineNeeded) {
				// Don't restart at 0, instead indent the new line.
				lineMainSize = newLineIndent + childMainSize;
				// Advances past the previous line plus its cross spacing. The new line's thickness
				// starts from this child.
				prevLinePosition += lineThicknessWithSpacing;
				lineThickness = childCrossSize;
				lineThicknessWithSpacing = childCrossSize + childCrossInset;
				lineLengthWithSpacing = lineMainSize + childMainInset;
			}

			// The line's thickness is its largest cross size so far, kept both with and without
			// spacing.
			lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing,
					childCrossSize + childCrossInset);
			lineThickness = Math.max(lineThickness, childCrossSize);

			int childLeft = 0;
			int childTop = 0;
			if (orientation == HORIZONTAL) {
				// A child's start edge is its end position minus its own size.
				childLeft = getPaddingLeft() + lineMainSize - childMainSize;
				childTop = getPaddingTop() + prevLinePosition;
			} else {
				childLeft = getPaddingLeft() + prevLinePosition;
				childTop = getPaddingTop() + lineMainSize - childMainSize;
			}
			lp.setPosition(childLeft, childTop);

			// Save total main size if this line is the largest
			maxMainSize = Math.max(maxMainSize, lineMainSize);

			// Uses thickness without spacing, so the last line adds no trailing cross spacing. The
			// value is overwritten on each visible child, so the last line decides it.
			maxCrossSize = prevLinePosition + lineThickness;
		}

		// Add padding to outside of main and cross direction
		if (orientation == HORIZONTAL) {
			maxMainSize += getPaddingLeft() + getPaddingRight();
			maxCrossSize += getPaddingBottom() + getPaddingTop();
		} else {
			maxMainSize += getPaddingBottom() + getPaddingTop();
			maxCrossSize += getPaddingLeft() + getPaddingRight();
		}

		// resolveSize caps the size under AT_MOST and uses the given size under EXACTLY.
		if (orientation == HORIZONTAL) {
			setMeasuredDimension(resolveSize(maxMainSize, widthMeasureSpec),
					resolveSize(maxCrossSize, heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(maxCrossSize, widthMeasureSpec),
					resolveSize(maxMainSize, heightMeasureSpec));
		}
	}

	/**
	 * Return the horizontal spacing for the view. It first tries to use the
	 * local horizontal spacing, and falls back to global horizontal spacing if
	 * the former is unspecified.
	 * 
	 * @param lp
	 *            particular layout param that contains the local spacing value
	 */
	private int getHorizontalSpacing(FlowLayoutParams lp) {
		return lp.hasHorizontalSpacing() ? lp.horizontalSpacing
				: horizontalSpacing;
	}

	/**
	 * Return the vertical spacing for the view. It first tries to use the local
	 * vertical spacing, and falls back to global vertical spacing if the former
	 * is unspecified.
	 * 
	 * @param lp
	 *            particular layout param that contains the local spacing value
	 */
	private int getVerticalSpacing(FlowLayoutParams lp) {
		return lp.hasVerticalSpacing() ? lp.verticalSpacing : verticalSpacing;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions come from onMeasure and already include padding. The l, t, r, b arguments are
		// not needed because positions are relative to this view.
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View child = getChildAt(index);
			FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y
					+ child.getMeasuredHeight());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Markers are drawn after the child so they appear on top of it.
		boolean ret = super.drawChild(canvas, child, drawingTime);
		drawDebugMarkers(canvas, child);
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// onMeasure and onLayout cast without checking, so every child must carry
		// FlowLayoutParams. Returning false here makes addView convert other params through
		// generateLayoutParams.
		return layoutParams instanceof FlowLayoutParams;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	/**
	 * Returns a set of layout parameters with a width of
	 * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and a height of
	 * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT}.
	 */
	protected FlowLayoutParams createDefaultLayoutParams() {
		return new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns a set of layout parameters read from the given attributes.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
		return generateLayoutParamsFrom(layoutParams);
	}

	protected FlowLayoutParams generateLayoutParamsFrom(LayoutParams layoutParams) {
		return new FlowLayoutParams(layoutParams);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Missing attributes default to 0 spacing and indent, horizontal flow and no debug
		// drawing. The TypedArray is recycled even if reading fails.
		final TypedArray array = context.obtainStyledAttributes(attrs, FlowLayoutIds.FlowLayout);

		try {
			horizontalSpacing = array.getDimensionPixelSize(
					FlowLayoutIds.FlowLayout_horizontalSpacing, 0);
			verticalSpacing = array.getDimensionPixelSize(
					FlowLayoutIds.FlowLayout_verticalSpacing, 0);
			newLineIndent = array.getDimensionPixelSize(
					FlowLayoutIds.FlowLayout_newLineIndent, 0);
			orientation = array.getInteger(FlowLayoutIds.FlowLayout_orientation,
					HORIZONTAL);
			debugDraw = array.getBoolean(FlowLayoutIds.FlowLayout_debugDraw,
					false);
		} finally {
			array.recycle();
		}
	}

	private void drawDebugMarkers(Canvas canvas, View child) {
		if (!debugDraw) {
			return;
		}

		// Separate paints mark per-child spacing, layout-wide spacing and forced line breaks. They
		// are created only when debug drawing is on.
		Paint childPaint = createPaint(Color.YELLOW);
		Paint layoutPaint = createPaint(Color.GREEN);
		Paint newLinePaint = createPaint(Color.RED);
		FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

		// A positive per-child spacing takes precedence; otherwise the layout-wide spacing is
		// drawn. Arrowheads are 4 px.
		if (lp.horizontalSpacing > 0) {
			final float x = child.getRight();
			final float y = child.getTop() + child.getHeight() / 2.0f;
			canvas.drawLine(x, y, x + lp.horizontalSpacing, y, childPaint);
			canvas.drawLine(x + lp.horizontalSpacing - 4.0f, y - 4.0f, x
					+ lp.horizontalSpacing, y, childPaint);
			canvas.drawLine(x + lp.horizontalSpacing - 4.0f, y + 4.0f, x
					+ lp.horizontalSpacing, y, childPaint);
		} else if (horizontalSpacing > 0) {
			final float x = child.getRight();
			final float y = child.getTop() + child.getHeight() / 2.0f;
			canvas.drawLine(x, y, x + horizontalSpacing, y, layoutPaint);
			canvas.drawLine(x + horizontalSpacing - 4.0f, y - 4.0f, x
					+ horizontalSpacing, y, layoutPaint);
			canvas.drawLine(x + horizontalSpacing - 4.0f, y + 4.0f, x
					+ horizontalSpacing, y, layoutPaint);
		}

		if (lp.verticalSpacing > 0) {
			final float x = child.getLeft() + child.getWidth() / 2.0f;
			final float y = child.getBottom();
			canvas.drawLine(x, y, x, y + lp.verticalSpacing, childPaint);
			canvas.drawLine(x - 4.0f, y + lp.verticalSpacing - 4.0f, x, y
					+ lp.verticalSpacing, childPaint);
			canvas.drawLine(x + 4.0f, y + lp.verticalSpacing - 4.0f, x, y
					+ lp.verticalSpacing, childPaint);
		} else if (verticalSpacing > 0) {
			final float x = child.getLeft() + child.getWidth() / 2.0f;
			final float y = child.getBottom();
			canvas.drawLine(x, y, x, y + verticalSpacing, layoutPaint);
			canvas.drawLine(x - 4.0f, y + verticalSpacing - 4.0f, x, y
					+ verticalSpacing, layoutPaint);
			canvas.drawLine(x + 4.0f, y + verticalSpacing - 4.0f, x, y
					+ verticalSpacing, layoutPaint);
		}

		// The new-line marker is a 12 px bar across the child's leading edge, perpendicular to the
		// flow.
		if (lp.newLine) {
			if (orientation == HORIZONTAL) {
				final float x = child.getLeft();
				final float y = (child.getTop() + child.getHeight() / 2.0f);
				canvas.drawLine(x, y - 6.0f, x, y + 6.0f, newLinePaint);
			} else {
				final float x = (child.getLeft() + child.getWidth() / 2.0f);
				final float y = child.getTop();
				canvas.drawLine(x - 6.0f, y, x + 6.0f, y, newLinePaint);
			}
		}
	}

	private Paint createPaint(int color) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStrokeWidth(2.0f);
		return p;
	}
}
