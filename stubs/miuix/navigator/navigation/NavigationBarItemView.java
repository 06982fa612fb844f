// Stand-in for the miuix UI library class miuix.navigator.navigation.NavigationBarItemView, built on
// android.widget.FrameLayout: one tab of a navigation bar, showing the layout its subclass names
// (icon android.R.id.icon, label android.R.id.title) for the menu item it is given.
package miuix.navigator.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class NavigationBarItemView extends FrameLayout {
    private final int layoutStyle;
    private MenuItem item;

    public NavigationBarItemView(Context context) {
        this(context, 0);
    }

    public NavigationBarItemView(Context context, int layoutStyle) {
        super(context);
        this.layoutStyle = layoutStyle;
        int layout = getItemLayoutResId();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
        }
    }

    public abstract int getItemLayoutResId();

    public abstract int getItemDefaultMarginResId();

    public int getLayoutStyle() {
        return layoutStyle;
    }

    public MenuItem getItemData() {
        return item;
    }

    /** Shows the item's icon and title. */
    public void initialize(MenuItem item) {
        this.item = item;
        ImageView icon = findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setImageDrawable(item.getIcon());
        }
        TextView title = findViewById(android.R.id.title);
        if (title != null) {
            title.setText(item.getTitle());
        }
        setId(item.getItemId());
        setVisibility(item.isVisible() ? VISIBLE : GONE);
    }
}
