// Stand-in for appcompat's ActionBarActivity (obfuscated name), handing on to android.app.Activity.
package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

public class g extends Activity {
    public FragmentManager e() {
        return getFragmentManager();
    }

    public a_2 f() {
        return new a_2(getActionBar());
    }

    public void c() {
        invalidateOptionsMenu();
    }
}
