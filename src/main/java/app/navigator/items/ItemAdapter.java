package app.navigator.items;

import android.annotation.SuppressLint;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import miuix.navigator.NavigatorApi;

/**
 * Base adapter of the navigator's item lists. It holds the items and the selection policy, the
 * edit mode ("switch card", where rows show their edit widget and can be dragged), the navigator the
 * rows navigate with, the action callback and the selection listener.
 */
public abstract class ItemAdapter<T extends BaseItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Handles an action (a menu or row action id) on the adapter; true when the list changed. */
    public interface ActionCallback {
        boolean onAction(ItemAdapter<?> adapter, int action);
    }

    /** Told when the selection changes: whether all items are selected, and how many are. */
    public interface SelectionListener {
        void onSelectionChanged(boolean all, int selectedCount);
    }

    /** The holder of one row. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public final List<T> items;
    public final SelectionPolicy selectionPolicy;
    public boolean switchCard;
    public boolean iconVisible = true;
    public NavigatorApi navigator;
    public ActionCallback actionCallback;
    public SelectionListener selectionListener = (all, selectedCount) -> { };
    public ItemTouchHelper touchHelper;

    public ItemAdapter(List<T> items, @NonNull SelectionPolicy selectionPolicy) {
        this.items = items;
        this.selectionPolicy = selectionPolicy;
    }

    @NonNull
    public abstract RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

    public abstract void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, T item);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public SelectionPolicy getSelectionPolicy() {
        return selectionPolicy;
    }

    /** Whether the list is in edit mode. */
    public boolean switchCard() {
        return switchCard;
    }

    /** Whether rows show their icons in edit mode. */
    public boolean isIconVisible() {
        return iconVisible;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
        notifyDataSetChanged();
    }

    public NavigatorApi getNavigator() {
        return navigator;
    }

    public void setNavigator(NavigatorApi navigator) {
        this.navigator = navigator;
    }

    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(@NonNull SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** Enters edit mode. */
    public void startSwitchCard() {
        if (!switchCard) {
            beginEdit();
        }
    }

    /** Edit mode starts: every row is rebound with its edit widget. */
    @SuppressLint("NotifyDataSetChanged")
    public void beginEdit() {
        switchCard = true;
        notifyDataSetChanged();
    }

    /** Edit mode ends: every row is rebound without its edit widget. */
    @SuppressLint("NotifyDataSetChanged")
    public void commitEdit() {
        switchCard = false;
        notifyDataSetChanged();
    }

    /** Drops what the adapter kept to undo the edit; the base keeps nothing. */
    public void clearSnapshot() {
    }

    /** Rebinds every row after the selection was cleared. */
    public void clearSelection() {
        notifyItemRangeChanged(0, items.size());
    }

    /** Clears the selection (the checks live on the items of the subclass). */
    public void clearCheckedItems() {
        clearSelection();
    }

    /** Whether the row at the position is enabled. */
    public boolean isItemEnabled(int position) {
        return true;
    }

    /** Whether the action works on the selection. */
    public boolean isSelectable(int action) {
        return false;
    }

    /** Fills the context menu of a row; the base adds nothing. */
    public void populateContextMenu(ContextMenu menu, RecyclerView.ViewHolder holder) {
    }

    /** A row action: handed to the action callback, and the list rebinds when it changed. */
    @SuppressLint("NotifyDataSetChanged")
    public void onItemAction(RecyclerView.ViewHolder holder, int action) {
        if (actionCallback != null && actionCallback.onAction(this, action)) {
            notifyDataSetChanged();
        }
    }

    /** A menu action: handed to the action callback, and the list rebinds when it changed. */
    @SuppressLint("NotifyDataSetChanged")
    public void onMenuAction(int id) {
        if (actionCallback != null && actionCallback.onAction(this, id)) {
            notifyDataSetChanged();
        }
    }

    /** Starts dragging the row (in edit mode, with a drag-enabled policy). */
    public void startDrag(RecyclerView.ViewHolder holder) {
        if (touchHelper != null) {
            touchHelper.startDrag(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only through startDrag.
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                int from = viewHolder.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();
                if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
                    return false;
                }
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(items, i, i + 1);
                    }
                } else {
                    for (int i = from; i > to; i--) {
                        Collections.swap(items, i, i - 1);
                    }
                }
                notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
