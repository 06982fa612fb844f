package menu;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

/**
 * Represents an interface for managing and presenting a menu popup. The API defines methods
 * to bind a menu, show it at a specific location, and manage its visibility.
 */
public interface MenuPopupApi {
    /**
     * May be called again to replace the listed items, for example with a submenu.
     */
    void bindMenu(Menu menu);

    void hideMenu(boolean animate);

    void showAt(View anchorView, ViewGroup container);

    boolean isShowing();
}
