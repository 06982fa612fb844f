// Stand-in for the miuix UI library class miuix.navigator.a_2: only its listener a_3 is used, told
// when a bottom navigation item is selected, with the entry of the item's tab.
package miuix.navigator;

import android.view.MenuItem;

import navigation.NavEntry;

public final class a_2 {

    private a_2() {
    }

    public interface a_3 {
        boolean a(MenuItem item, NavEntry target);
    }
}
