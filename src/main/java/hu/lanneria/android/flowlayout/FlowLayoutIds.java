/*
 * Index constants give positions inside the two attribute arrays that FlowLayout and
 * FlowLayoutParams pass to obtainStyledAttributes, so each index must match the slot order of its
 * array, and both arrays must keep that order.
 */
package hu.lanneria.android.flowlayout;

public final class FlowLayoutIds {

    public static int FlowLayout_horizontalSpacing = 0;
    public static int FlowLayout_verticalSpacing = 1;
    public static int FlowLayout_newLineIndent = 2;
    public static int FlowLayout_orientation = 3;
    public static int FlowLayout_debugDraw = 4;
    public static final int[] FlowLayout = { 0x7f0100a1,
            0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5 };
    public static int FlowLayout_LayoutParams_layout_newLine = 0;
    public static int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
    public static int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
    public static final int[] FlowLayout_LayoutParams = { 0x7f0100a6,
            0x7f0100a7, 0x7f0100a8 };

}
