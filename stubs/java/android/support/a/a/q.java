// Stand-in for the support library's FragmentManager (obfuscated name), handing on to android.app.FragmentManager.
package android.support.a.a;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class q {
    private final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    public List<h> b() {
        List<h> fragments = new ArrayList<h>();
        for (Fragment f : manager.getFragments()) {
            if (f instanceof h) {
                fragments.add((h) f);
            }
        }
        return fragments;
    }

    public t a() {
        return new t(manager.beginTransaction());
    }
}
