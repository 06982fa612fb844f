package widget.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The menu of a navigation bar: one item per tab.
 */
@SuppressLint("RestrictedApi")
public class NavigationMenu extends MenuBuilder {
    public NavigationMenu(Context context) {
        super(context);
    }
}
