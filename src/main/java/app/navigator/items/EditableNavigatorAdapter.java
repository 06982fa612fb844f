/*
 * Drives a RecyclerView list of navigator rows, each with a title, an icon and a checked flag, in
 * two modes chosen by switchCard(): a normal mode where tapping a row navigates to its entry, and
 * an edit mode where rows show a sliding switch and a drag handle. onCreateViewHolder builds each
 * row once, and onBindViewHolder sets its title, icon, widget frame, switch, click and long-click
 * handlers, activation, dimming and accessibility state. beginEdit records every item with its
 * checked flag in snapshot; commitEdit writes those records back by index and clears them, while
 * clearSnapshot drops them unused. dropPosition, set from outside, marks a leading or trailing run
 * of rows as a drop zone that edit mode dims and strips of switch and handle.
 */
package app.navigator.items;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.compat.ThemeAttrs;

import java.util.ArrayList;
import java.util.List;

import miuix.navigator.R;
import miuix.slidingwidget.widget.SlidingButton;
import navigation.NavEntry;
import navigation.SecondaryFragmentEntry;

/**
 * The adapter includes Switch
 */
public class EditableNavigatorAdapter extends ItemAdapter<EditableNavigatorAdapter.SwitchItem> {

    /**
     * Non-null only between beginEdit and commitEdit or clearSnapshot; entry i holds the item that
     * was at index i when editing began, with its checked flag at that moment.
     */
    public List<EditableNavigatorAdapter.ItemSnapshot> snapshot;

    /**
     * Layout inflated for every row; onCreateViewHolder and onBindViewHolder use its background,
     * rearrange_button, title and icon views without null checks.
     */
    public final int itemLayoutRes;

    /**
     * Zero means no drop zone, a positive n covers the first n rows, and a negative n covers the
     * last -n rows; see isInDropZone.
     */
    public int dropPosition;

    /**
     * Optional binder that is attached to each row's widget frame when the row is created and
     * bound again on every bind; null leaves the frame to bindWidgetFrame's visibility rules.
     */
    public final ItemBinder<EditableNavigatorAdapter.SwitchItem> layoutCallback;

    public EditableNavigatorAdapter(List<EditableNavigatorAdapter.SwitchItem> items) {
        this(items, R.layout.miuix_navigator_item_label);
    }

    public EditableNavigatorAdapter(List<EditableNavigatorAdapter.SwitchItem> items, @LayoutRes int itemLayoutRes) {
        this(items, itemLayoutRes, null, SelectionPolicy.create(true));
    }

    /**
     * Main constructor; the two shorter ones pass the default label layout, no binder and
     * SelectionPolicy.create(true).
     */
    public EditableNavigatorAdapter(List<EditableNavigatorAdapter.SwitchItem> items, @LayoutRes int itemLayoutRes,
                                    @Nullable ItemBinder<EditableNavigatorAdapter.SwitchItem> layoutCallback,
                                    @NonNull SelectionPolicy selectionPolicy) {
        super(items, selectionPolicy);
        this.itemLayoutRes = itemLayoutRes;
        this.layoutCallback = layoutCallback;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        // Start with a fully transparent item background
        itemView.getBackground().setAlpha(0);
        FrameLayout container = itemView.findViewById(android.R.id.widget_frame);
        // The switch exists only for editable policies and starts hidden until bindSwitch shows
        // it; it is neither clickable nor focusable, so taps reach the row, and onItemClick
        // toggles it from there.
        if (getSelectionPolicy().isEditable()) {
            SlidingButton slidingButton = new SlidingButton(parent.getContext());
            slidingButton.setId(R.id.miuix_navigator_edit_widget);
            slidingButton.setClickable(false);
            slidingButton.setFocusable(false);
            slidingButton.setVisibility(View.GONE);
            container.addView(slidingButton);
        }

        ImageView rearrangeButton = itemView.findViewById(R.id.rearrange_button);
        rearrangeButton.setImageResource(
                ThemeAttrs.resolveResourceId(rearrangeButton.getContext(), R.attr.navigatorRearrangeIcon)
        );
        if (layoutCallback != null) {
            layoutCallback.attach(container);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public void commitEdit() {
        // With no snapshot (beginEdit never ran, or clearSnapshot ran) only the refresh and the
        // superclass step happen.
        if(snapshot != null){
            // Index i is used in both lists, so items must still hold at least snapshot.size()
            // entries; for example, items [A,B,C] reordered to [C,A,B] during editing are put back
            // as [A,B,C], each with the checked flag it had at beginEdit.
            for (int i = snapshot.size() - 1; i >= 0; i--) {
                EditableNavigatorAdapter.ItemSnapshot backup = snapshot.get(i);
                getItems().set(i, backup.getItem());
                backup.getItem().setChecked(backup.isWasChecked());
            }
            this.snapshot = null;
        }
        // Full refresh, because both order and checked flags may have changed.
        notifyDataSetChanged();
        super.commitEdit();

    }

    @Override
    public void beginEdit() {
        // Captures references rather than copies; this is enough because checked is the only field
        // a SwitchItem can change after construction.
        int n = getItems().size();
        this.snapshot = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            snapshot.add(new EditableNavigatorAdapter.ItemSnapshot(getItems().get(i)));
        }
        super.beginEdit();
    }

    public int getDropPosition() {
        return dropPosition;
    }

    @Nullable
    public ItemBinder<EditableNavigatorAdapter.SwitchItem> getLayoutCallback() {
        return layoutCallback;
    }

    /**
     * Worked cases: dropPos 2 puts positions 0 and 1 in the zone; dropPos -2 with 5 items requires
     * -2 <= position - 5, so positions 3 and 4 are in it; 0 puts none in it.
     */
    public boolean isInDropZone(RecyclerView.ViewHolder holder) {
        int dropPos = getDropPosition();
        boolean result = false;
        if (dropPos == 0) {
            return false;
        } else if (dropPos > 0) {
            if (holder.getBindingAdapterPosition() < dropPos) {
                result = true;
            }
        } else if (dropPos <= holder.getBindingAdapterPosition() - holder.getBindingAdapter().getItemCount()) {
            result = true;
        }
        return result;
    }

    /**
     * A negative binding position means the holder no longer maps to an item, so the tap is
     * ignored. In edit mode the tap flips the switch, whose listener from bindSwitch then stores
     * the flag; otherwise the row's entry is navigated to.
     */
    public final void onItemClick(RecyclerView.ViewHolder holder, SlidingButton switchButton, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position < 0) {
            return;
        }

        EditableNavigatorAdapter.SwitchItem currentItem = getItems().get(position);
        if (switchCard()) {
            if (switchButton != null) {
                switchButton.setChecked(!currentItem.isChecked());
            }
        } else {
            getNavigator().navigate(currentItem.getEntry());
        }
    }

    public void setDropPosition(int dropPosition) {
        this.dropPosition = dropPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, EditableNavigatorAdapter.SwitchItem item) {
        TextView title;
        // Recycled rows may keep a pressed state from their last use, so it is cleared before
        // binding.
        holder.itemView.setPressed(false);
        
        // Outline shadow colours can only be set from API 28 on.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P){
            holder.itemView.setOutlineAmbientShadowColor(Color.BLACK);
            holder.itemView.setOutlineSpotShadowColor(0x40000000);
        }
        title = holder.itemView.findViewById(android.R.id.title);
        title.setText(item.getTitle());

        ImageView icon = holder.itemView.findViewById(android.R.id.icon);
        bindIcon(icon, item);

        ViewGroup container = holder.itemView.findViewById(android.R.id.widget_frame);
        bindWidgetFrame(container, item);

        SlidingButton switchButton = holder.itemView.findViewById(R.id.miuix_navigator_edit_widget);
        if(switchButton != null){
            switchButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        bindSwitch(switchButton, holder, item);

        // The lambda captures the holder, not a position, so onItemClick reads the current
        // position when the tap happens.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, switchButton, v));

        if (getSelectionPolicy().isLongClickEnabled()) {
            setupLongClick(holder);
        } else {
            holder.itemView.setLongClickable(false);
        }

        // Outside edit mode only the row whose entry equals the navigator's current entry is shown
        // activated; edit mode activates none.
        if (switchCard()) {
            holder.itemView.setActivated(false);
        } else {
            NavEntry currentEntry = getNavigator().getCurrentEntry();
            holder.itemView.setActivated(
                    currentEntry != null && currentEntry.equals(item.getEntry())
            );
        }

        boolean inDropZone = isInDropZone(holder);
        // In edit mode, drop-zone rows are drawn at 30% opacity and hidden from accessibility
        // services; transition alpha is used from API 29 on, and plain alpha before that.
        float alpha = (switchCard() && inDropZone) ? 0.3F : 1.0F;
        holder.itemView.setImportantForAccessibility(((switchCard() && inDropZone) ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) holder.itemView.setTransitionAlpha(alpha);
        else holder.itemView.setAlpha(alpha);
        View rearrangeButton = holder.itemView.findViewById(R.id.rearrange_button);
        bindRearrangeButton(rearrangeButton, holder, inDropZone);

        // Makes accessibility services see a visible switch as a checkable Switch, a drop-zone row
        // in edit mode as not clickable, a secondary-fragment row as a plain button, and any other
        // row with an entry as checked when it is the current destination.
        ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                                                          @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                if (switchButton != null && switchButton.getVisibility() == View.VISIBLE) {
                    info.setClickable(true);

                    info.setCheckable(true);
                    info.setChecked(host.isActivated() || switchButton.isChecked());
                    info.setContentDescription(item.getTitle());
                    info.setClassName(android.widget.Switch.class.getName());
                } else if (switchCard()) {
                    info.setClickable(false);
                    info.setCheckable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                } else if (item.getEntry() instanceof SecondaryFragmentEntry) {
                    info.setClickable(true);
                    info.setCheckable(false);
                } else if (item.getEntry() != null) {
                    info.setCheckable(true);
                    info.setChecked(host.isActivated());
                    info.setClickable(!host.isActivated());
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    /**
     * Outside edit mode a long press enters edit mode, unless context menus are enabled, in which
     * case it returns false so the system shows the menu instead. In edit mode it starts a drag
     * when the policy allows dragging.
     */
    private void setupLongClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(v -> {
            if (!switchCard()) {
                if (!getSelectionPolicy().isContextMenuEnabled()) {
                    v.setPressed(false);
                    startSwitchCard();
                    return true;
                } else {
                    return false;
                }
            } else {
                if (getSelectionPolicy().isDragEnabled()) {
                    v.setPressed(false);
                    startDrag(holder);
                    v.setHapticFeedbackEnabled(false);
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (getSelectionPolicy().isContextMenuEnabled()) {
            holder.itemView.setOnCreateContextMenuListener(
                    (menu, v, menuInfo) -> createContextMenu(holder, menu, v, menuInfo)
            );
        }
    }

    private void createContextMenu(RecyclerView.ViewHolder holder, ContextMenu menu, View v,
                                   ContextMenu.ContextMenuInfo menuInfo) {
        populateContextMenu(menu, holder);
    }

    /**
     * The old listener is removed before setChecked so that showing this item's value cannot fire
     * a recycled listener that writes into another item. The switch is shown only in edit mode and
     * outside the drop zone.
     */
    public final void bindSwitch(SlidingButton switchButton, RecyclerView.ViewHolder holder, EditableNavigatorAdapter.SwitchItem item) {
        if (switchButton == null) return;
        switchButton.setOnCheckedChangeListener(null);
        if (switchCard() && !isInDropZone(holder)) {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(item.isChecked());
            switchButton.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> handleCheckChange(holder, buttonView, isChecked)
            );
        } else {
            switchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Bounds are checked because the holder's position may be stale or negative by the time the
     * switch changes.
     */
    private void handleCheckChange(RecyclerView.ViewHolder holder, CompoundButton buttonView, boolean isChecked) {

        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && position < getItems().size()) {
            getItems().get(position).setChecked(isChecked);
        }
    }

    /**
     * A drawable takes precedence; the resource is used only when the item was built without one,
     * which is the case where iconRes carries the value.
     */
    public final void bindIcon(ImageView icon, EditableNavigatorAdapter.SwitchItem item) {
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else {
            icon.setImageResource(item.getIconRes());
        }

        // Edit mode hides the icon when isIconVisible() is false; normal mode always shows it.
        if(switchCard()) {
            icon.setVisibility(isIconVisible() ? View.VISIBLE : View.GONE);
        }else{
            icon.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindRearrangeButton(View rearrangeButton, RecyclerView.ViewHolder holder, boolean inDropZone) {
        if (switchCard() && getSelectionPolicy().isDragEnabled() && !inDropZone) {
            rearrangeButton.setVisibility(View.VISIBLE);
            rearrangeButton.setOnTouchListener(
                    (view, event) -> handleTouch(holder, view, event)
            );
        } else {
            rearrangeButton.setOnTouchListener(null);
            rearrangeButton.setVisibility(View.GONE);
        }
    }

    /**
     * A touch down on the handle starts the drag at once, with no long press; every event is
     * consumed so the row does not also treat it as a click.
     */
    private boolean handleTouch(RecyclerView.ViewHolder holder, View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(holder);
        }
        return true;
    }

    /**
     * With a binder the frame is always visible and the binder is told the current mode; without
     * one the frame is visible only in edit mode, where it holds the switch.
     */
    public final void bindWidgetFrame(ViewGroup container, EditableNavigatorAdapter.SwitchItem item) {
        if (container == null) return;
        if (getLayoutCallback() != null) {
            container.setVisibility(View.VISIBLE);
            getLayoutCallback().bindView(container, item, switchCard());
        } else if (switchCard()) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean isItemEnabled(int position) {
        return switchCard() || getItems().get(position).isChecked();
    }

    @Override
    public void clearSnapshot() {
        this.snapshot = null;
        super.clearSnapshot();
    }

    /**
     * A navigator row's data: each constructor sets either icon (with iconRes 0) or iconRes (with
     * icon null); checked starts true, so new items are enabled outside edit mode.
     */
    public static class SwitchItem extends BaseItem {

        public final int iconRes;

        public final Drawable icon;

        public final String title;

        public boolean checked = true;

        public String getTitle() {
            return title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getIconRes() {
            return iconRes;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public SwitchItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
            this.iconRes = 0;
        }

        public SwitchItem(String title, @DrawableRes int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
            this.icon = null;
        }
    }

    /**
     * Pairs an item reference with the checked flag it had when captured, so commitEdit can
     * restore both the item's position and its flag.
     */
    public static class ItemSnapshot {
        public final EditableNavigatorAdapter.SwitchItem item;

        public final boolean wasChecked;

        public ItemSnapshot(EditableNavigatorAdapter.SwitchItem item) {
            this.item = item;
            this.wasChecked = item.isChecked();
        }

        public EditableNavigatorAdapter.SwitchItem getItem() {
            return item;
        }

        public boolean isWasChecked() {
            return wasChecked;
        }
    }
}
