// Stand-in for the miuix UI library class miuix.navigator.navigation.NavigationBarMenuView, built on
// android.view.ViewGroup: holds the bar's menu and one item view per menu item (made by the
// subclass); a tap selects the item. Labels follow the material rule: shifting (label only on the
// selected item) with the auto mode and more than three items, or with the selected mode.
package miuix.navigator.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.ViewGroup;

import widget.popupmenu.NavigationMenu;

@SuppressLint("RestrictedApi")
public abstract class NavigationBarMenuView extends ViewGroup {
    public static final int LABEL_VISIBILITY_AUTO = -1;
    public static final int LABEL_VISIBILITY_SELECTED = 0;

    private NavigationMenu menu;
    private int labelVisibilityMode = LABEL_VISIBILITY_AUTO;
    private int selectedItemPosition;
    private int layoutStyle;
    private boolean wideLayout;

    public NavigationBarMenuView(Context context) {
        super(context);
    }

    public abstract NavigationBarItemView createItemView(Context context);

    /** Takes the menu and makes one item view per item. */
    public void initialize(NavigationMenu menu) {
        this.menu = menu;
        buildMenuView();
    }

    public void buildMenuView() {
        removeAllViews();
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final int position = i;
            NavigationBarItemView child = createItemView(getContext());
            child.initialize(item);
            child.setOnClickListener(v -> {
                selectedItemPosition = position;
                menu.performItemAction(item, 0);
                requestLayout();
            });
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public NavigationMenu getMenu() {
        return menu;
    }

    public int getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public boolean isWideLayout() {
        return wideLayout;
    }

    public void setWideLayout(boolean wideLayout) {
        this.wideLayout = wideLayout;
    }

    public int getLabelVisibilityMode() {
        return labelVisibilityMode;
    }

    public void setLabelVisibilityMode(int mode) {
        labelVisibilityMode = mode;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public boolean isShifting(int labelVisibilityMode, int childCount) {
        return labelVisibilityMode == LABEL_VISIBILITY_AUTO ? childCount > 3
            : labelVisibilityMode == LABEL_VISIBILITY_SELECTED;
    }
}
