package hu.pelradex.activity;

/**
 * Attribute arrays for obtainStyledAttributes, in the index order the views read. Each array
 * ascends by attribute id (pinned in res/values/public.xml).
 */
public final class Styleable {

    /** [0] minimum text size, [1] maximum text height. */
    public static final int[] AutoFitTextView = { R.attr.minTextSize, R.attr.maxTextHeight };

    /** [0] colour, [1] stroke width, [2] inset. */
    public static final int[] PieProgressView = { R.attr.pieColor, R.attr.pieStrokeWidth, R.attr.pieInset };

    /** [0] current, [1] begin, [2] middle, [3] end. */
    public static final int[] StopPosView = { R.attr.current, R.attr.begin, R.attr.middle, R.attr.end };
}
