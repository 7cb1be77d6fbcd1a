// Stand-in for appcompat's ActionBarActivity (obfuscated name), handing on to android.app.Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.a.a.q;

public class g extends Activity {
    public q e() {
        return new q(getFragmentManager());
    }

    public a_2 f() {
        return new a_2(getActionBar());
    }

    public void c() {
        invalidateOptionsMenu();
    }
}
