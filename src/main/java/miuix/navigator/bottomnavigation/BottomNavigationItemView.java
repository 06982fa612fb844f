/*
 * Adapts the shared navigation bar item view to the bottom bar by supplying its own item layout
 * and default margin dimension resources. Both constructors pass straight through to the base
 * class.
 */
package miuix.navigator.bottomnavigation;

import android.content.Context;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;

import miuix.navigator.AppResources;
import miuix.navigator.navigation.NavigationBarItemView;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class BottomNavigationItemView extends NavigationBarItemView {
    public BottomNavigationItemView(@NonNull Context context) {
        super(context);
    }

    public BottomNavigationItemView(@NonNull Context context, int layoutStyle) {
        super(context, layoutStyle);
    }

    @Override
    @LayoutRes
    public int getItemLayoutResId() {
        return AppResources.layout.miuix_design_bottom_navigation_item;
    }

    @Override
    @DimenRes
    public int getItemDefaultMarginResId() {
        return AppResources.dimen.miuix_design_bottom_navigation_margin;
    }

    // Accepts an invoker but stores nothing, so this call leaves the item without an invoker.
    public void setItemInvoker(MenuBuilder.ItemInvoker itemData) {
    }
}
