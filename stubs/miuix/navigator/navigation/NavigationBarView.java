// Stand-in for the miuix UI library class miuix.navigator.navigation.NavigationBarView, built on
// android.widget.LinearLayout and androidx.appcompat.view.menu.MenuBuilder: one button per visible
// menu item (from the layout's app:menu or added to getMenu()); a tap selects the item.
package miuix.navigator.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import widget.popupmenu.NavigationMenu;

@SuppressLint("RestrictedApi")
public class NavigationBarView extends LinearLayout {
    /** The library's item selected listener of the bar. */
    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final NavigationMenu menu;
    private OnItemSelectedListener itemSelectedListener;
    private final Presenter presenter = new Presenter();
    private boolean backgroundVisible = true;
    private int layoutStyle;
    private int selectedItemId;
    private int textAppearance;
    private int iconSize;
    private String shownItems = "";

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new NavigationMenu(context);
        int menuRes = attrs == null ? 0
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0);
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        if (menu.size() > 0) {
            selectedItemId = menu.getItem(0).getItemId();
        }
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null && itemId != selectedItemId && onItemSelected(item)) {
            selectedItemId = itemId;
            shownItems = "";
            requestLayout();
        }
    }

    public void setItemTextAppearance(int resId) {
        textAppearance = resId;
        shownItems = "";
        requestLayout();
    }

    public void setItemIconSize(int size) {
        iconSize = size;
        shownItems = "";
        requestLayout();
    }

    /** Whether the item may become the selected one; the subclass asks its listener. */
    protected boolean onItemSelected(MenuItem item) {
        return itemSelectedListener == null || itemSelectedListener.onNavigationItemSelected(item);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /** Inflates the given menu resource into the bar's menu. */
    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
        if (menu.size() > 0 && menu.findItem(selectedItemId) == null) {
            selectedItemId = menu.getItem(0).getItemId();
        }
        shownItems = "";
        requestLayout();
    }

    public Presenter getPresenter() {
        return presenter;
    }

    /** Shows or hides the bar's background. */
    public void setBackgroundVisible(boolean visible) {
        backgroundVisible = visible;
        if (getBackground() != null) {
            getBackground().setAlpha(visible ? 255 : 0);
        }
    }

    public boolean isBackgroundVisible() {
        return backgroundVisible;
    }

    public void setLayoutStyle(int style) {
        layoutStyle = style;
        requestLayout();
    }

    public int getLayoutStyle() {
        return layoutStyle;
    }

    /** The bar's presenter: updateMenuView redraws the items from the menu. */
    public class Presenter {
        public void updateMenuView(boolean cleared) {
            shownItems = "";
            requestLayout();
        }
    }

    private String describeItems() {
        StringBuilder sb = new StringBuilder().append(selectedItemId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            sb.append(',').append(item.getItemId()).append(item.isVisible()).append(item.getTitle());
        }
        return sb.toString();
    }

    private void refreshItems() {
        String now = describeItems();
        if (now.equals(shownItems)) {
            return;
        }
        shownItems = now;
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            if (textAppearance != 0) {
                button.setTextAppearance(textAppearance);
            }
            button.setText(item.getTitle());
            if (item.getIcon() != null) {
                if (iconSize > 0) {
                    item.getIcon().setBounds(0, 0, iconSize, iconSize);
                    button.setCompoundDrawables(null, item.getIcon(), null, null);
                } else {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                }
            }
            button.setSelected(item.getItemId() == selectedItemId);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            button.setOnClickListener(v -> setSelectedItemId(item.getItemId()));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        refreshItems();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
