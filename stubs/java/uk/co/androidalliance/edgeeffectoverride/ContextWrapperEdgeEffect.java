// Stand-in for EdgeEffectOverride's ContextWrapperEdgeEffect, the edge-glow colour context wrapper: an android.content.ContextWrapper that records the colour.
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextWrapperEdgeEffect extends ContextWrapper {
    private int color;

    public ContextWrapperEdgeEffect(Context base, int color) {
        super(base);
        this.color = color;
    }

    /**
     * Only stores the colour in this stub, unlike the library, which also tints the edge-glow
     * drawables its resources hand out.
     */
    public void setEdgeEffectColor(int color) {
        this.color = color;
    }
}
