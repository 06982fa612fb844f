package widget.popupmenu;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.appcompat.R;
import app.ui.compat.ListAccessibilityUtils;
import app.ui.compat.ViewAccessibilityUtils;

import java.util.List;
import java.util.Map;

import miuix.androidbasewidget.widget.CheckedTextView;

/**
 * Adapter that shows popup menu items and dividers.
 */

public class PopupMenuAdapter extends BaseAdapter {
    /**
     * These two values must stay within 0 to getViewTypeCount()-1, which is 0 to 1, because
     * ListView indexes its recycle bins by type.
     */
    public static final int ITEM_VIEW_TYPE = 0;
    public static final int DIVIDER_VIEW_TYPE = 1;
    /**
     * Callers of the no-argument constructor must set items and inflater before use; every
     * accessor dereferences them.
     */
    public List<PopupMenuModel.MenuEntry> items = null;
    public LayoutInflater inflater = null;
    public boolean showIcons;

    public PopupMenuAdapter() {
        super();
    }

    /**
     * Adapter constructor.
     *
     * @param inflater To build a menu item view depended on a given inflater.
     * @param items    Popup menu items.
     */
    public PopupMenuAdapter(@NonNull LayoutInflater inflater, @NonNull List<PopupMenuModel.MenuEntry> items) {
        this.inflater = inflater;
        this.items = items;
    }

    /**
     * Get a menu entry via a position.
     *
     * @param position The position of the menu item.
     * @return The menu entry.
     */
    public PopupMenuModel.MenuEntry getEntry(int position) {
        return items.get(position);
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position).getMenuItem();
    }

    public boolean getShowIcons() {
        return showIcons;
    }

    /**
     * Build a DividerView via a given inflater.
     *
     * @param view   View to reuse, may be null.
     * @param parent Parent the view will be attached to.
     * @return The view of the divider.
     */
    public final View getDividerView(View view, ViewGroup parent) {
        DividerHolder dividerHolder;
        // A recycled view is reused only if its tag is a DividerHolder. A view with no tag would
        // fail here on the null tag.
        if (view == null || view.getTag().getClass() != DividerHolder.class) {
            dividerHolder = new DividerHolder();
            view = inflater.inflate(R.layout.miuix_appcompat_popup_menu_divider, parent, false);
            view.setTag(dividerHolder);
        }
        return view;
    }

    /**
     * Build a menu item view via a given inflater.
     *
     * @param position Position of the item in the container view.
     * @param view     View to reuse, may be null.
     * @param parent   Parent the view will be attached to.
     * @return The view of the menu item.
     */
    public final View getItemView(int position, View view, ViewGroup parent) {
        ItemHolder itemHolder;
        // ItemHolder is checked by exact class, so a divider view is never bound as an item.
        // Recycled views must carry a tag.
        if (view == null || view.getTag().getClass() != ItemHolder.class) {
            itemHolder = new ItemHolder();
            view = inflater.inflate(R.layout.miuix_appcompat_hyper_popup_menu_item, parent, false);
            itemHolder.titleView = view.findViewById(android.R.id.text1);
            itemHolder.iconView = view.findViewById(android.R.id.icon);
            itemHolder.arrowView = view.findViewById(R.id.arrow);
            view.setTag(itemHolder);
            ViewAccessibilityUtils.setupAccessibility(view);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }

        // This cast assumes non-divider positions hold ItemEntry, which matches the type check in
        // getItemViewType.
        final PopupMenuModel.ItemEntry entry = (PopupMenuModel.ItemEntry) items.get(position);
        itemHolder.titleView.setText(entry.getMenuItem().getTitle());
        itemHolder.titleView.setChecked(entry.isChecked());

        // The icon shows only when icons are on and the item has one. Otherwise it is hidden with
        // GONE so it takes no space.
        if (showIcons && entry.getMenuItem().getIcon() != null) {
            itemHolder.iconView.setImageDrawable(entry.getMenuItem().getIcon());
            itemHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.iconView.setVisibility(View.GONE);
        }

        // The arrow shows when the entry is either expandable or already expanded.
        boolean ifShowArrow = entry.expandable | entry.expanded;
        itemHolder.arrowView.setVisibility(ifShowArrow ? View.VISIBLE : View.GONE);

        // Gives accessibility services this item's position out of the full list size, dividers
        // included.
        ListAccessibilityUtils.setListItemInfo(view, position, items.size());

        // NON_SUPPORT entries are described as expandable headings, and all other items as
        // checkable rows.
        if (PopupMenuModel.ItemType.NON_SUPPORT.equals(entry.type)) {
            setupExpandableAccessibility(view, entry);
        } else {
            setupItemAccessibility(view, itemHolder.titleView);
        }

        return view;
    }

    /**
     * Does nothing in this adapter.
     *
     * @param states Container of checked state.
     */
    public void setCheckedStates(Map<Integer, Boolean> states) {
    }

    /**
     * Does nothing in this adapter.
     *
     * @param states Container of sub items states.
     */
    public void setSubItemStates(Map<Integer, Boolean[]> states) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Return view type for view to recycle.
     *
     * @param position The current position of the view to recycle.
     * @return Type used to recycle views.
     */
    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a divider is treated as an item, so only two types ever occur.
        return items.get(position) instanceof PopupMenuModel.DividerEntry ? DIVIDER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE:
                return getItemView(position, view, parent);
            case DIVIDER_VIEW_TYPE:
                return getDividerView(view, parent);
            default:
                // This cannot be reached, because getItemViewType returns only the two types
                // above.
                return null;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Add accessibility info to menu item.
     *
     * @param view            The container view of the menu item.
     * @param titleView The title widget of the menu item.
     */
    public final void setupItemAccessibility(View view, final CheckedTextView titleView) {
        // A delegate is set again on every bind, so it reads the title view's current state each
        // time, not the state at setup.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setCheckable(true);
                info.setChecked(titleView.isChecked());

                String title = titleView.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    info.setContentDescription(title);
                }

                // The click action is offered only while the item is unchecked.
                if (!titleView.isChecked()) {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });

        // The inner title view is marked not checkable, so only the row reports the checked state.
        ViewCompat.setAccessibilityDelegate(titleView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(false);
            }
        });
    }

    /**
     * Add accessibility info to menu item which can expand its sub items.
     *
     * @param view  The container view of the menu item.
     * @param entry The entry of the menu item.
     */
    public final void setupExpandableAccessibility(View view, final PopupMenuModel.ItemEntry entry) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setHeading(true);

                if (entry != null) {
                    String title = null;
                    if (entry.getMenuItem() != null) {
                        // This assumes a non-null title whenever the menu item exists; a null
                        // title would throw here.
                        title = entry.getMenuItem().getTitle().toString();
                    }
                    if (!TextUtils.isEmpty(title)) {
                        info.setContentDescription(title);
                    }

                    // An expandable entry that is not expanded gets the collapse state, an
                    // expanded entry gets the expand state, and any other entry gets no state.
                    if (entry.expandable && !entry.expanded) {
                        info.setStateDescription(host.getContext().getResources().getString
                                (R.string.miuix_appcompat_accessibility_collapse_state));
                    } else if (entry.expanded) {
                        info.setStateDescription(host.getContext().getResources().getString
                                (R.string.miuix_appcompat_accessibility_expand_state));
                    }
                }
            }
        });
    }

    @Override
    public boolean isEnabled(int position) {
        // Only items can be selected; dividers are disabled.
        return getItemViewType(position) == ITEM_VIEW_TYPE;
    }

    /**
     * Set a value that indicates whether items show icons.
     *
     * @param showIcons true to show icons
     */
    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    public class ItemHolder {
        public CheckedTextView titleView;
        public ImageView iconView;
        public ImageView arrowView;
    }

    /**
     * This has no fields; its class only marks a view as a divider for recycling.
     */
    public class DividerHolder {
    }
}
