/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: a menu item's action view.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
