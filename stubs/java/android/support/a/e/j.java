// Stand-in for the support library's MenuItemCompat (obfuscated name), handing on to android.view.MenuItem.
package android.support.a.e;

import android.view.MenuItem;
import android.view.View;

public class j {
    public static View a(MenuItem item) {
        return item.getActionView();
    }

    public static MenuItem a(MenuItem item, final p listener) {
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.a(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.b(menuItem);
            }
        });
    }

    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }

    public static boolean c(MenuItem item) {
        return item.collapseActionView();
    }

    public static boolean d(MenuItem item) {
        return item.isActionViewExpanded();
    }
}
