/*
 * A navigator section holding exactly one title row, with a fixed id and view type -1. Binding is
 * delegated to the binder of the NavigatorAdapter that owns the holder. The last bound holder is
 * kept so that setTitle, setIcon and setIconRes can ask that adapter to rebind this row. Icon and
 * iconRes are mutually exclusive: setting one resets the other to null or -1.
 */
package app.navigator.items;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;
import miuix.navigator.NavigatorSections;
import navigation.NavigatorItem;
import navigation.NavEntry;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TitleItem extends NavigatorSections.Section
        implements NavigatorItem, Selectable {
    public final int itemId;
    /**
     * Entry this row stands for; indexOfPage matches against it.
     */
    public NavEntry page;
    public CharSequence title;
    public Drawable icon = null;
    @DrawableRes
    public int iconRes = -1;

    /**
     * Last holder bound to this row, kept for notifyChanged; null until the first bind.
     */
    public RecyclerView.ViewHolder holder;

    public TitleItem(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.holder = holder;
        // Binding happens only when the holder's adapter is a NavigatorAdapter; any other adapter
        // type fails this cast.
        NavigatorAdapter adapter = (NavigatorAdapter) holder.getBindingAdapter();
        if (adapter != null) {
            adapter.binder().bind(holder, this);
        }
    }

    @Override
    public NavEntry getPage() {
        return page;
    }

    @Override
    public void setPage(NavEntry page) {
        this.page = page;
    }

    @Override
    public int indexOfPage(@NonNull NavEntry callback) {
        // The section has one row, so a matching entry is at index 0, and -1 means not found.
        return callback.equals(page) ? 0 : -1;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        this.icon = null;
        notifyChanged();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return itemId;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconRes = -1;
        notifyChanged();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        notifyChanged();
    }

    public void notifyChanged() {
        // Before the first bind there is no row to refresh, so changes are only stored.
        if (holder == null) {
            return;
        }
        final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = holder.getBindingAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(holder.getBindingAdapterPosition());
        }
    }
}
