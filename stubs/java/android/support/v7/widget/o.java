// Stand-in for appcompat's SearchView.OnQueryTextListener (obfuscated name).
package android.support.v7.widget;

public interface o {
    boolean a(String query);

    boolean b(String newText);
}
