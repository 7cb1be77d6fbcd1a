// Stand-in for the edge-glow colour context wrapper (obfuscated name): an android.content.ContextWrapper that records the colour.
package a.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

public class a_2 extends ContextWrapper {
    private int color;

    public a_2(Context base, int color) {
        super(base);
        this.color = color;
    }

    public void a(int color) {
        this.color = color;
    }
}
