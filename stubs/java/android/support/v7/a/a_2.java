// Stand-in for appcompat's ActionBar (obfuscated name), handing on to android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;
import android.view.View;

public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void b(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void a(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    public void c(boolean enabled) {
        actionBar.setDisplayShowTitleEnabled(enabled);
    }

    public void a(int resId) {
        actionBar.setIcon(resId);
    }

    public void c(int mode) {
        actionBar.setNavigationMode(mode);
    }

    public void b(int options) {
        actionBar.setDisplayOptions(options);
    }

    public void a(View view, c layoutParams) {
        actionBar.setCustomView(view, layoutParams);
    }

    public View a() {
        return actionBar.getCustomView();
    }

    public int c() {
        return actionBar.getHeight();
    }
}
