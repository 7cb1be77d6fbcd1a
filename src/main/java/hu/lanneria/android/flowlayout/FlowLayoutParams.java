package hu.lanneria.android.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Per-child layout information associated with FlowLayout.
 * 
 * Object used to set the location of a child view.
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams {

	/**
	 * Sentinel meaning "spacing not set". A local spacing of exactly -1 px cannot be told apart
	 * from unset and falls back to the layout-wide value.
	 */
	private static int unsetValue = -1;

	/**
	 * x and y flags are automatically generated in layout logic using other
	 * layout hints. They controls the dynamic layout position of the view. They
	 * give the exact position the view is layout in the end.
	 */
	int x;

	int y;

	/* package */int horizontalSpacing = unsetValue;

	/* package */int verticalSpacing = unsetValue;

	/**
	 * Forces this child to start a new line even if it would fit on the current one.
	 */
	boolean newLine = false;

	/**
	 * Creates a new set of layout parameters with the specified width and
	 * height.
	 * 
	 * @param width
	 *            the width of the view, either {@link #FILL_PARENT},
	 *            {@link #WRAP_CONTENT} or a fixed size in pixels
	 * @param height
	 *            the height of the view, either {@link #FILL_PARENT},
	 *            {@link #WRAP_CONTENT} or a fixed size in pixels
	 */
	public FlowLayoutParams(int width, int height) {
		super(width, height);
	}

	/**
	 * Creates a new set of layout parameters. The values are extracted from the
	 * supplied attributes set and context.
	 * 
	 * @param context
	 *            the application environment
	 * @param attributeSet
	 *            the set of attributes fom which to extract the layout
	 *            parameters' values
	 */
	public FlowLayoutParams(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		readAttributes(context, attributeSet);
	}

	/**
	 * {@inheritDoc}
	 */
	public FlowLayoutParams(ViewGroup.LayoutParams source) {
		// Copies only width and height. Spacing stays unset and newLine stays false.
		super(source);
	}

	public boolean hasHorizontalSpacing() {
		return horizontalSpacing != unsetValue;
	}

	public boolean hasVerticalSpacing() {
		return verticalSpacing != unsetValue;
	}

	/**
	 * Set by FlowLayout.onMeasure with padding already included, and read back in onLayout.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private void readAttributes(Context context, AttributeSet attributeSet) {
		final TypedArray array = context.obtainStyledAttributes(attributeSet,
				FlowLayoutIds.FlowLayout_LayoutParams);

		try {
			// Attributes that are not specified keep the unset sentinel, so the layout-wide
			// spacing applies.
			horizontalSpacing = array
					.getDimensionPixelSize(
							FlowLayoutIds.FlowLayout_LayoutParams_layout_horizontalSpacing,
							unsetValue);
			verticalSpacing = array
					.getDimensionPixelSize(
							FlowLayoutIds.FlowLayout_LayoutParams_layout_verticalSpacing,
							unsetValue);
			newLine = array.getBoolean(FlowLayoutIds.FlowLayout_LayoutParams_layout_newLine, false);
		} finally {
			array.recycle();
		}
	}
}
