// Stand-in for the support library's MenuItemCompat.OnActionExpandListener (obfuscated name).
package android.support.a.e;

import android.view.MenuItem;

public interface p {
    boolean a(MenuItem item);

    boolean b(MenuItem item);
}
