/*
 * Shows the visible items of an Android Menu as list rows, each with an optional icon and a title.
 * The constructor and updateMenu both rebuild one shared items list through loadItems, which keeps
 * only items that pass isItemVisible; updateMenu then tells attached views to refresh. getView
 * inflates a row only when no recycled view is given and caches that row's icon and title views in
 * a ViewHolder stored as the view's tag.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.compat.ListAccessibilityUtils;
import app.ui.compat.ViewAccessibilityUtils;
import appcompat.R;

public class MenuAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Snapshot taken at the last load, so getCount and getItem positions index this list rather
     * than the live menu.
     */
    public ArrayList<MenuItem> items;
    public Context context;

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;

        public ViewHolder() {
        }
    }

    public MenuAdapter(Context context, Menu menu) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        loadItems(menu, this.items);
        this.context = context;
    }

    /**
     * The list is cleared first, so a null menu leaves zero rows. With three items where the
     * second is hidden, the list holds two, and position 1 maps to menu index 2.
     */
    public final void loadItems(Menu menu, ArrayList<MenuItem> arrayList) {
        arrayList.clear();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (isItemVisible(item)) {
                    arrayList.add(item);
                }
            }
        }
    }

    public boolean isItemVisible(MenuItem menuItem) {
        return menuItem.isVisible();
    }

    @Override // android.widget.Adapter
    public MenuItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Notifying is required so the list view asks for getCount and getView again after the reload.
     */
    public void updateMenu(Menu menu) {
        loadItems(menu, this.items);
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Ids are positions, so they shift when updateMenu changes which items are visible.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.miuix_appcompat_immersion_popup_menu_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(android.R.id.icon);
            viewHolder.title = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);
            ViewAccessibilityUtils.setupAccessibility(view);
        }
        // Runs for recycled views too, because a reused row can now sit at a different position.
        ListAccessibilityUtils.setAccessibilityItem(view, position, getCount());
        Object tag = view.getTag();
        if (tag != null) {
            viewHolder = (ViewHolder) tag;
            MenuItem item = getItem(position);
            // Visibility is set in both branches because a recycled row may still show the
            // previous item's icon.
            if (item.getIcon() != null) {
                viewHolder.icon.setImageDrawable(item.getIcon());
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            viewHolder.title.setText(item.getTitle());
        }
        return view;
    }
}
