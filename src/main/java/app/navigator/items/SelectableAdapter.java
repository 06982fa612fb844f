/*
 * Turns a list of selectable items into navigator rows. A row either navigates on click or, when
 * switchCard() is true, shows a check box, a drag handle and an extra widget. onCreateViewHolder
 * builds each row once, adding the check box only for editable policies and attaching the extra
 * binder. onBindViewHolder then resets listeners, visibility and accessibility on every bind.
 * Check state lives in each item's checked flag. Check-box changes, long presses and menu actions
 * update those flags, then report totals through notifySelection. Actions go to the
 * ActionCallback, which receives checked positions when it is a SelectionCallback.
 */
package app.navigator.items;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import miuix.navigator.R;
import app.ui.compat.ThemeAttrs;
import navigation.NavEntry;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class SelectableAdapter extends ItemAdapter<SelectableAdapter.SelectableItem> {
    /**
     * An item holds either a Drawable or a resource id, never both. Each constructor zeroes or
     * nulls the other field, and bindIcon uses the Drawable first.
     */
    public static class SelectableItem extends BaseItem {
        public final CharSequence title;
        public final Drawable icon;
        @DrawableRes
        public final int iconRes;
        public boolean checked = false;

        public SelectableItem(CharSequence title, Drawable icon) {
            this.title = title;
            this.icon = icon;
            this.iconRes = 0;
        }

        public SelectableItem(CharSequence title, @DrawableRes int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
            this.icon = null;
        }

        public static CharSequence getTitle(SelectableItem item) {
            return item.title;
        }

        public static Drawable getIcon(SelectableItem item) {
            return item.icon;
        }

        public static int getIconRes(SelectableItem item) {
            return item.iconRes;
        }

        public static boolean isChecked(SelectableItem item) {
            return item.checked;
        }

        /**
         * Returns the value just assigned, not the previous state.
         */
        public static boolean setChecked(SelectableItem item, boolean checked) {
            return item.checked = checked;
        }

        public CharSequence getLabel() {
            return title;
        }
    }

    public interface SelectionCallback extends ActionCallback {

        /**
         * Handles an action on the items at the given positions.
         */
        default boolean onItemAction(ItemAdapter<?> adapter, int action, @NonNull int[] items) {
            return onAction(adapter, action);
        }

        /**
         * Prepares the menu for the current selection.
         * By default, group 1 is enabled only when exactly one item is checked,
         * and group 2 only when at least one item is checked.
         *
         * @param checkedItems positions of checked items.
         * @param menu         {@link Menu} to prepare. Group 1 items need single selection. Group 2 items need 1+ selection.
         */
        default void onPrepareMenu(ItemAdapter<?> adapter, @NonNull int[] checkedItems, Menu menu) {
            menu.setGroupEnabled(1, checkedItems.length == 1);
            menu.setGroupEnabled(2, checkedItems.length != 0);
        }
    }

    /**
     * Optional binder whose views are attached into each row's widget frame at creation and
     * refreshed on every bind; null leaves the frame empty.
     */
    public final ItemBinder<SelectableItem> extraBinder;
    /**
     * Row layout inflated per holder; it must contain the widget frame, title, icon and
     * rearrange-button ids looked up in onCreateViewHolder and onBindViewHolder.
     */
    public final int layoutRes;

    public SelectableAdapter(List<SelectableItem> items) {
        // Defaults to SelectionPolicy.create(false) and then, through the next constructor, to the
        // standard label layout.
        this(items, SelectionPolicy.create(false));
    }

    public SelectableAdapter(List<SelectableItem> items, @NonNull SelectionPolicy policy) {
        this(items, R.layout.miuix_navigator_item_label, policy);
    }

    public SelectableAdapter(List<SelectableItem> items, @LayoutRes int layoutRes, @NonNull SelectionPolicy policy) {
        this(items, layoutRes, null, policy);
    }

    public SelectableAdapter(List<SelectableItem> items, @LayoutRes int layoutRes, @Nullable ItemBinder<SelectableItem> extraBinder, @NonNull SelectionPolicy policy) {
        super(items, policy);
        this.layoutRes = layoutRes;
        this.extraBinder = extraBinder;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // The background is kept but made fully transparent.
        itemView.getBackground().setAlpha(0);

        FrameLayout widgetFrame = itemView.findViewById(android.R.id.widget_frame);
        // The check box is created only for editable policies, so bindCheckBox and onItemClick
        // must tolerate a null check box. It is neither clickable nor focusable, so taps reach the
        // row, and onItemClick toggles it. It stays GONE until bindCheckBox shows it.
        if (getSelectionPolicy().isEditable()) {
            CheckBox checkBox = new CheckBox(parent.getContext());
            checkBox.setId(R.id.miuix_navigator_edit_widget);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setVisibility(View.GONE);
            widgetFrame.addView(checkBox);
        }

        ImageView rearrangeButton = itemView.findViewById(R.id.rearrange_button);
        rearrangeButton.setImageResource(
                ThemeAttrs.resolveResourceId(rearrangeButton.getContext(), R.attr.navigatorRearrangeIcon));

        // Attach runs once per holder; bindView in bindExtra later fills the attached views for
        // each bound item.
        ItemBinder<SelectableItem> extraBinder = this.extraBinder;
        if (extraBinder != null) {
            extraBinder.attach(widgetFrame);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public void clearSelection() {
        // Item flags are cleared here because the superclass works on the adapter, not on the
        // checked field of each item.
        for (SelectableItem item : getItems()) {
            SelectableItem.setChecked(item, false);
        }
        super.clearSelection();
    }

    /**
     * Prepares the given menu for the current selection.
     *
     * @param menu {@link android.view.Menu} to prepare
     */
    public void populateMenu(Menu menu) {
        // Without a SelectionCallback the menu is left exactly as it was.
        if (getActionCallback() instanceof SelectionCallback) {
            ((SelectionCallback) getActionCallback()).onPrepareMenu(this, getCheckedPositions(), menu);
        }
    }

    /**
     * Positions come back in ascending order. For example, four items with the first and third
     * checked give [0, 2], and an empty list gives an empty array.
     */
    public final int[] getCheckedPositions() {
        final int size = getItems().size();
        ArrayList<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            if (SelectableItem.isChecked(getItems().get(i))) {
                indexList.add(i);
            }
        }
        final int resultSize = indexList.size();
        final int[] indexes = new int[resultSize];
        for (int i = 0; i < resultSize; ++i) {
            indexes[i] = indexList.get(i);
        }
        return indexes;
    }

    public @Nullable ItemBinder<SelectableAdapter.SelectableItem> getExtraBinder() {
        return extraBinder;
    }

    public final void onItemClick(RecyclerView.ViewHolder holder, CheckBox checkBox, View itemView) {
        int position = holder.getBindingAdapterPosition();
        int size = getItems().size();
        // The position is NO_POSITION while the holder is unbound or pending an update, and it may
        // exceed the list if the list has shrunk, so both are rejected.
        if (position != RecyclerView.NO_POSITION && position < size) {
            SelectableItem item = getItems().get(position);
            if (switchCard()) {
                // Toggling the check box fires the listener set in bindCheckBox, which calls
                // onCheckChanged to store the flag and report the selection. Without a check box
                // the click does nothing in this mode.
                if (checkBox != null) {
                    checkBox.setChecked(!SelectableItem.isChecked(item));
                }
            } else {
                getNavigator().navigate(item.getEntry());
            }
        }
    }

    public final boolean onItemLongPress(RecyclerView.ViewHolder holder, View itemView) {
        if (!switchCard()) {
            // Returning false leaves the long press unhandled, so the view goes on to show the
            // context menu registered in bindLongClick.
            if (getSelectionPolicy().isContextMenuEnabled()) {
                return false;
            }
            itemView.setPressed(false);
            // Outside switchCard mode a long press checks only this row, through selectItem.
            selectItem(holder);
            return true;
        }
        if (getSelectionPolicy().isDragEnabled()) {
            itemView.setPressed(false);
            startDrag(holder);
            itemView.setHapticFeedbackEnabled(false);
            return true;
        }
        return false;
    }

    public final void onCheckChanged(RecyclerView.ViewHolder holder, CompoundButton buttonView, boolean check) {
        // The flag is stored before counting, so the total includes this change. With three items,
        // two already checked, checking the third reports (true, 3).
        SelectableItem item = getItems().get(holder.getBindingAdapterPosition());
        boolean allChecked = true;
        int checkedCount = 0;
        SelectableItem.setChecked(item, check);
        for (SelectableItem arg : getItems()) {
            checkedCount += SelectableItem.isChecked(arg) ? 1 : 0;
        }
        allChecked = checkedCount == getItems().size();
        notifySelection(allChecked, checkedCount);
    }

    public final void onContextMenu(RecyclerView.ViewHolder holder, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        populateContextMenu(menu, holder);
    }

    public final boolean onRearrangeTouch(RecyclerView.ViewHolder holder, View v, MotionEvent event) {
        // The drag starts on the first touch-down. Returning true for every event consumes the
        // gesture, so the handle's own click and long-click handling never see it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(holder);
        }
        return true;
    }

    public final void notifySelection(boolean all, int selectedCount) {
        getSelectionListener().onSelectionChanged(all, selectedCount);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, SelectableItem item) {
        // Rows are recycled, so every view state below is set explicitly rather than left from a
        // previous item.
        holder.itemView.setPressed(false);
        TextView titleView = holder.itemView.findViewById(android.R.id.title);
        titleView.setText(SelectableItem.getTitle(item));
        ImageView iconView = holder.itemView.findViewById(android.R.id.icon);
        bindIcon(iconView, item);

        ViewGroup extraWidget = holder.itemView.findViewById(android.R.id.widget_frame);
        bindExtra(extraWidget, item);

        CheckBox checkBox = holder.itemView.findViewById(R.id.miuix_navigator_edit_widget);
        bindCheckBox(checkBox, holder, item);

        holder.itemView.setOnClickListener(v -> onItemClick(holder, checkBox, v));
        if (getSelectionPolicy().isLongClickEnabled()) {
            bindLongClick(holder);
        } else {
            // Clearing long-clickable stops a recycled row from keeping an old long-press handler.
            holder.itemView.setLongClickable(false);
        }

        if (switchCard()) {
            holder.itemView.setActivated(false);
        } else {
            // Outside switchCard mode, a row is activated when its entry equals the navigator's
            // current entry; a null current entry activates none.
            NavEntry currentPage = getNavigator().getCurrentEntry();
            holder.itemView.setActivated(currentPage != null && currentPage.equals(item.getEntry()));
        }

        bindRearrangeButton(holder.itemView.findViewById(R.id.rearrange_button), holder);

        if (checkBox != null) {
            // The check box is hidden from accessibility because the row node itself reports the
            // checked state through the delegate below.
            checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // The widget hint text, when present, is appended to the title in the spoken
                // description.
                TextView widgetText = extraWidget.findViewById(R.id.miuix_navigator_item_widget_hint);
                if (widgetText != null) {
                    info.setContentDescription(SelectableItem.getTitle(item) + widgetText.getText().toString());
                } else {
                    info.setContentDescription(SelectableItem.getTitle(item));
                }
                // When the check box is visible, the row is announced as a check box with its
                // checked state, and the description is reset to the title alone. Otherwise the
                // checked state mirrors activation, meaning this is the current page, and the
                // click action is removed.
                if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                    info.setContentDescription(SelectableItem.getTitle(item));
                    info.setClickable(true);
                    info.setClassName(CheckBox.class.getName());
                    info.setChecked(checkBox.isChecked());
                } else {
                    info.setClickable(!host.isActivated());
                    info.setChecked(host.isActivated());
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindRearrangeButton(View rearrangeButton, RecyclerView.ViewHolder holder) {
        // The handle appears only when switchCard() is true and dragging is allowed. Otherwise its
        // touch listener is cleared, so a recycled row cannot start a drag.
        if (!switchCard() || !getSelectionPolicy().isDragEnabled()) {
            rearrangeButton.setOnTouchListener(null);
            rearrangeButton.setVisibility(View.GONE);
            return;
        }
        rearrangeButton.setVisibility(View.VISIBLE);
        rearrangeButton.setOnTouchListener((v, event) -> onRearrangeTouch(holder, v, event));
    }

    public final void bindLongClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(v -> onItemLongPress(holder, v));
        // A context-menu listener is registered only outside switchCard mode with context menus
        // enabled. This matches onItemLongPress, which returns false in that case.
        if (switchCard() || !getSelectionPolicy().isContextMenuEnabled()) {
            holder.itemView.setOnCreateContextMenuListener(null);
        } else {
            holder.itemView.setOnCreateContextMenuListener((menu, v, menuInfo) -> onContextMenu(holder, menu, v, menuInfo));
        }
    }

    public final void bindExtra(ViewGroup extraWidget, SelectableItem item) {
        // The layout may lack a widget frame; binding is then skipped.
        if (extraWidget == null) {
            return;
        }
        if (getExtraBinder() != null) {
            extraWidget.setVisibility(View.VISIBLE);
            getExtraBinder().bindView(extraWidget, item, switchCard());
        } else if (switchCard()) {
            extraWidget.setVisibility(View.VISIBLE);
        } else {
            extraWidget.setVisibility(View.GONE);
        }
    }

    public final void bindIcon(ImageView iconView, SelectableItem item) {
        if (SelectableItem.getIcon(item) != null) {
            iconView.setImageDrawable(SelectableItem.getIcon(item));
        } else {
            // With no Drawable this uses iconRes, which is 0 for items built from a Drawable.
            iconView.setImageResource(SelectableItem.getIconRes(item));
        }
        if (switchCard()) {
            // In switchCard mode the icon is shown only when isIconVisible() is true; otherwise it
            // is always shown.
            iconView.setVisibility(isIconVisible() ? View.VISIBLE : View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindCheckBox(CheckBox checkBox, RecyclerView.ViewHolder holder, SelectableItem item) {
        if (checkBox == null) {
            return;
        }
        // The listener is removed before setChecked, which would otherwise call onCheckChanged for
        // the old item when a recycled row is rebound.
        checkBox.setOnCheckedChangeListener(null);
        if (switchCard()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(SelectableItem.isChecked(item));
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(holder, buttonView, isChecked));
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    public final void selectItem(RecyclerView.ViewHolder holder) {
        int totalCount = getItemCount();
        int position = holder.getBindingAdapterPosition();
        // Checked items are cleared first, so after this call exactly one row, or none, is
        // checked.
        super.clearCheckedItems();
        boolean allSelected = false;
        if (position != RecyclerView.NO_POSITION && position < totalCount) {
            SelectableItem item = getItems().get(position);
            boolean selected = true;
            SelectableItem.setChecked(item, selected);
            // Everything counts as selected only when the single checked row is the whole list.
            // For example, a list of one item reports (true, 1).
            allSelected = totalCount == 1;
            notifySelection(allSelected, 1);
        } else {
            // An invalid position leaves nothing checked and reports (false, 0).
            notifySelection(allSelected, 0);
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemAction(RecyclerView.ViewHolder holder, int action) {
        // -3: select this item
        if (action == -3) {
            selectItem(holder);
            return;
        }
        if (getActionCallback() instanceof SelectionCallback) {
            // Per-row actions pass only this holder's position as a one-element array. The whole
            // list is rebound only when the callback reports success.
            int[] selectedItems = new int[]{holder.getBindingAdapterPosition()};
            if (((SelectionCallback) getActionCallback()).onItemAction(this, action, selectedItems)) {
                notifyDataSetChanged();
            }
        } else {
            super.onItemAction(holder, action);
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onMenuAction(int id) {
        // -1: select all
        if (id == -1) {
            for (SelectableItem item : getItems()) {
                SelectableItem.setChecked(item, true);
            }
            // Every row is rebound, so check boxes pick up the new flags.
            notifyItemRangeChanged(0, getItems().size());
            notifySelection(true, getItems().size());
            return;
        }
        // -2: select none
        if (id == -2) {
            for (SelectableItem item : getItems()) {
                SelectableItem.setChecked(item, false);
            }
            notifyItemRangeChanged(0, getItems().size());
            notifySelection(false, 0);
            return;
        }

        // Custom menu ids go to the callback: a SelectionCallback gets the checked positions, any
        // other callback gets only the id. With no callback, or on failure, nothing changes.
        ActionCallback actionCallback = getActionCallback();
        boolean success = false;
        if (actionCallback != null) {
            if (actionCallback instanceof SelectionCallback) {
                success = ((SelectionCallback) actionCallback).onItemAction(this, id, getCheckedPositions());
            } else {
                success = actionCallback.onAction(this, id);
            }
        }
        if (!success) {
            return;
        }
        // The checked count is taken after the callback runs, since it may have changed the items.
        // The all-selected flag needs a non-empty list: three of three checked reports (true, 3),
        // while an empty list reports (false, 0).
        int count = 0;
        int size = getItems().size();
        for (int i = 0; i < size; ++i) {
            if (SelectableItem.isChecked(getItems().get(i))) {
                ++count;
            }
        }
        notifyDataSetChanged();
        notifySelection(count == size && size > 0, count);
    }

    @Override
    public boolean isSelectable(int action) {
        // Every action id is treated as selectable.
        return true;
    }
}
