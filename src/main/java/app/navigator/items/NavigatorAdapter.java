/*
 * Each flat list position is mapped to a section of NavigatorSections and a position within that
 * section. Binding, view type and item id are then handed to that section. Every row is inflated
 * from the same label layout and wrapped in ItemAdapter.ItemViewHolder, whatever its view type. A
 * position that maps to no section binds nothing, reports view type 0 and has no id. The Binder is
 * a single shared instance per adapter.
 */
package app.navigator.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import miuix.navigator.NavigatorSections;
import miuix.navigator.R;
import navigation.NavigatorItem;

/**
 * Adapter of the navigator's list: the rows of its sections, each section binding its own rows.
 * Title rows are bound through {@link #binder()}.
 */
public class NavigatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Binds a title row: title, and the icon drawable or else the icon resource. */
    public static class Binder {
        /**
         * Views are looked up by the platform ids android.R.id.title and android.R.id.icon, so a
         * row without either view just skips that part.
         */
        public void bind(RecyclerView.ViewHolder holder, NavigatorItem item) {
            TextView title = holder.itemView.findViewById(android.R.id.title);
            if (title != null) {
                title.setText(item.getTitle());
            }
            ImageView icon = holder.itemView.findViewById(android.R.id.icon);
            if (icon != null) {
                // A drawable takes precedence over a resource id, and -1 is treated as no
                // resource; with neither, GONE keeps the empty icon from taking space.
                if (item.getIcon() != null) {
                    icon.setImageDrawable(item.getIcon());
                    icon.setVisibility(View.VISIBLE);
                } else if (item.getIconRes() != -1) {
                    icon.setImageResource(item.getIconRes());
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }

    public final NavigatorSections sections;
    public final Binder binder = new Binder();

    public NavigatorAdapter(NavigatorSections sections) {
        this.sections = sections;
    }

    public Binder binder() {
        return binder;
    }

    public NavigatorSections getSections() {
        return sections;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.miuix_navigator_item_label, parent, false);
        return new ItemAdapter.ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null section leaves the holder unbound.
        NavigatorSections.Section section = sections.getSection(position);
        if (section != null) {
            section.bindViewHolder(holder, sections.getPositionInSection(position));
        }
    }

    @Override
    public int getItemCount() {
        return sections.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        NavigatorSections.Section section = sections.getSection(position);
        // 0 is the fallback view type for positions outside every section.
        return section == null ? 0 : section.getItemViewType(sections.getPositionInSection(position));
    }

    @Override
    public long getItemId(int position) {
        NavigatorSections.Section section = sections.getSection(position);
        // RecyclerView uses these ids only when stable ids are enabled.
        return section == null ? RecyclerView.NO_ID : section.getItemId(sections.getPositionInSection(position));
    }
}
