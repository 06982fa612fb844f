package bottomsheet;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import java.util.List;

import miuix.navigator.bottomnavigation.BottomNavigationView;

/**
 * The bottom navigation of a sheet: the selected tab, who is told of a selection, and which menu
 * items are shown or hidden.
 */
public class BottomNavigationBean {
    private final int selectedItemId;
    private final OnItemSelectListener itemSelectedListener;
    private final List<BottomNavItem> menuItemStates;

    public BottomNavigationBean(int selectedItemId, OnItemSelectListener itemSelectedListener,
                                List<BottomNavItem> menuItemStates) {
        this.selectedItemId = selectedItemId;
        this.itemSelectedListener = itemSelectedListener;
        this.menuItemStates = menuItemStates;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public OnItemSelectListener getItemSelectedListener() {
        return itemSelectedListener;
    }

    public List<BottomNavItem> getMenuItemStates() {
        return menuItemStates;
    }

    public interface OnItemSelectListener {
        void onItemSelected(@NonNull BottomNavigationView view, @NonNull MenuItem item);
    }
}
