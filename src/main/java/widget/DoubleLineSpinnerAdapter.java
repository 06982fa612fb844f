/*
 * Builds spinner drop-down rows that each show an icon, a title and a summary, drawn from three
 * parallel arrays indexed by position. The constructors fill the arrays, and setIconResIds turns
 * int resource ids into drawables. getDropDownView inflates a row, or reuses one that carries a
 * ViewHolder under a fixed tag key, and then binds it through bounds-checked getters. Icon mode
 * hides both text lines and moves the title into the icon's content description. The row count
 * comes from entries alone, so shorter value or icon arrays yield null for the missing positions.
 */
package widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import appcompat.R;

public class DoubleLineSpinnerAdapter extends ArrayAdapter {
    /**
     * Tag key that holds the ViewHolder on a row; a recycled view without this tag is not reused,
     * and a fresh row is inflated instead.
     */
    public static final int dropDownTagKey = R.id.tag_spinner_dropdown_view_double_line;
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public Drawable[] icons;
    public boolean iconMode = false;
    public LayoutInflater inflater;

    public DoubleLineSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
    }

    public DoubleLineSpinnerAdapter(Context context, CharSequence[] entries,
            CharSequence[] entryValues, int[] iconResIds) {
        // The resource id given to ArrayAdapter is 0, since drop-down rows come from a fixed
        // layout inflated in getDropDownView.
        this(context, 0);
        this.entries = entries;
        this.entryValues = entryValues;
        // setIconResIds calls getContext(), so it runs only after the this(...) call has set up
        // the adapter.
        this.setIconResIds(iconResIds);
    }

    public DoubleLineSpinnerAdapter(Context context, CharSequence[] entries,
            CharSequence[] entryValues, int[] iconResIds, boolean iconMode) {
        this(context, 0);
        this.entries = entries;
        this.entryValues = entryValues;
        this.setIconResIds(iconResIds);
        this.iconMode = iconMode;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public final CharSequence getEntry(int position) {
        // Returns null when the array is missing or too short, so with three entries, position 3
        // gives null.
        return entries != null && position < entries.length ? entries[position] : null;
    }

    public Drawable[] getIcons() {
        return icons;
    }

    public final Drawable getIcon(int position) {
        return icons != null && position < icons.length ? icons[position] : null;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public final CharSequence getEntryValue(int position) {
        return entryValues != null && position < entryValues.length ? entryValues[position] : null;
    }

    public boolean isIconMode() {
        return this.iconMode;
    }

    @Override
    public int getCount() {
        // The count follows entries only, so with three entries and two values, position 2 shows a
        // title and no summary.
        return entries == null ? 0 : entries.length;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View viewRes = convertView;
        // Reuse needs both a view and this adapter's holder tag; otherwise a row is inflated and
        // its three child views are cached, so later binds skip findViewById.
        if (convertView == null || convertView.getTag(dropDownTagKey) == null) {
            viewRes = inflater.inflate(R.layout.miuix_appcompat_spiner_dropdown_view_double_line, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.iconView = viewRes.findViewById(android.R.id.icon);
            holder.titleView = viewRes.findViewById(android.R.id.title);
            holder.summaryView = viewRes.findViewById(android.R.id.summary);
            viewRes.setTag(dropDownTagKey, holder);
        }

        CharSequence entry = getEntry(position);
        CharSequence entryValue = getEntryValue(position);
        Drawable icon = getIcon(position);
        Object tag = viewRes.getTag(dropDownTagKey);
        if (tag != null) {
            ViewHolder holder = (ViewHolder) tag;
            // The title shows only for non-empty text outside icon mode; it is cleared as well as
            // hidden, so a recycled row keeps no old label.
            if (!TextUtils.isEmpty(entry) && !iconMode) {
                holder.titleView.setText(entry);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setText("");
                holder.titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entryValue) && !iconMode) {
                holder.summaryView.setText(entryValue);
                holder.summaryView.setVisibility(View.VISIBLE);
            } else {
                holder.summaryView.setText("");
                holder.summaryView.setVisibility(View.GONE);
            }

            if (icon != null) {
                holder.iconView.setImageDrawable(icon);
                holder.iconView.setVisibility(View.VISIBLE);
                // In icon mode the row shows no text, so the entry becomes the icon's content
                // description; otherwise the description is cleared so a reused row drops a stale
                // one.
                if (!TextUtils.isEmpty(entry) && iconMode) {
                    holder.iconView.setContentDescription(entry);
                } else {
                    holder.iconView.setContentDescription(null);
                }
            } else {
                // Only visibility changes here, so a recycled row keeps its old drawable, hidden.
                holder.iconView.setVisibility(View.GONE);
            }
        }

        return viewRes;
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        return entries != null && position >= 0 && position < entries.length ? entries[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and hasStableIds reports them as stable.
        return (long) position;
    }

    public void setEntries(CharSequence[] entries) {
        // The setters only replace arrays and send no change notification, so a shown spinner is
        // not redrawn by this call.
        this.entries = entries;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setIconResIds(int[] iconResIds) {
        if (iconResIds == null) {
            setIcons((Drawable[]) null);
        } else {
            Drawable[] iconDrawables = new Drawable[iconResIds.length];
            Resources r = getContext().getResources();

            for (int i = 0; i < iconResIds.length; ++i) {
                // Ids of zero or below become null slots, so that row's icon is hidden; for
                // example, {validId, 0} gives one icon and one hidden slot.
                if (iconResIds[i] > 0) {
                    iconDrawables[i] = r.getDrawable(iconResIds[i]);
                } else {
                    iconDrawables[i] = null;
                }
            }

            setIcons(iconDrawables);
        }
    }

    public void setIcons(Drawable[] icons) {
        this.icons = icons;
    }

    public void setIconMode(boolean iconMode) {
        this.iconMode = iconMode;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    /**
     * Holds the icon, title and summary views found once when a row is inflated.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView summaryView;

        public ViewHolder() {
        }

    }
}
