/*
 * Pops up a Menu as a list backed by MenuAdapter. Clicking an item that has no submenu reports it
 * to the host through onMenuItemSelected. For an item with a submenu, it installs a one-shot
 * dismiss listener that rebinds the adapter to the submenu and reopens at the same anchor. Either
 * way the popup is then dismissed. show and showAt record the anchor that this reopen step depends
 * on.
 */
package menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import miuix.appcompat.app.MenuPopupHost;
import popup.ListPopup;

public class MenuPopup extends ListPopup implements MenuPopupApi {

    /**
     * Set by show and showAt, and read when a submenu reopens the popup.
     */
    public View anchorView;

    public ViewGroup container;

    public MenuPopupHost activity;

    public MenuAdapter adapter;


    public MenuPopup(MenuPopupHost activity, Menu menu, View view) {
        super(activity.getThemedContext(), view);
        Context context = activity.getThemedContext();
        this.activity = activity;
        this.adapter = new MenuAdapter(context, menu);
        setAdapter(this.adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                final MenuItem item = MenuPopup.this.adapter.getItem(position);
                if (item.hasSubMenu()) {
                    final SubMenu subMenu = item.getSubMenu();
                    // show the submenu once this popup has been dismissed
                    MenuPopup.this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override // android.widget.PopupWindow.OnDismissListener
                        public void onDismiss() {
                            // The listener removes itself so that later dismissals do not reopen
                            // the submenu.
                            MenuPopup.this.setOnDismissListener(null);
                            MenuPopup.this.bindMenu(subMenu);
                            MenuPopup menuPopup = MenuPopup.this;
                            menuPopup.show(menuPopup.anchorView);
                        }
                    });
                } else {
                    // The feature id passed to the host is always 0.
                    MenuPopup.this.activity.onMenuItemSelected(0, item);
                }
                // Runs after the dismiss listener is installed, so for a submenu item this
                // dismissal triggers the reopen.
                MenuPopup.this.hideMenu(true);
            }
        });
    }

    @Override
    public void bindMenu(Menu menu) {
        this.adapter.updateMenu(menu);
    }

    @Override
    public void hideMenu(boolean animate) {
        dismiss();
    }

    @Override
    public void showAt(View anchorView, ViewGroup container) {
        // Stored before the superclass call so a later submenu reopen uses this anchor.
        this.anchorView = anchorView;
        super.showAt(anchorView, container);
    }

    @Override
    public void show(View view) {
        this.anchorView = view;
        super.show(view);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
