// Stand-in for the support library's FragmentTransaction (obfuscated, name chosen here), handing on to android.app.FragmentTransaction.
package android.support.a.a;

import android.app.FragmentTransaction;

public class t {
    private final FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public t a(int containerViewId, h fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
