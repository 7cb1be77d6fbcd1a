// Stand-in for appcompat's ActionBar.LayoutParams (obfuscated name), handing on to android.app.ActionBar.LayoutParams.
package android.support.v7.a;

import android.app.ActionBar;

public class c extends ActionBar.LayoutParams {
    public c(int width, int height) {
        super(width, height);
    }
}
