package com.xiaomi.finddevice.ui.devicelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaomi.finddevice.FindDeviceResources;

import java.util.List;

/**
 * The recommended tags of the rename sheet: one chip (icon and name) per tag; the selected chip
 * gets the selected background. A click reports the tag to the listener, which marks the
 * selection and refreshes the list.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    public List<TagItem> items;
    public OnTagClickListener listener;

    /** One tag: its id, display name, icon url and whether it is the chosen one. */
    public static class TagItem {
        public int tagId;
        public String text;
        public String iconUrl;
        public boolean selected;
    }

    public interface OnTagClickListener {
        void onTagSelected(TagItem bean);
    }

    public TagAdapter(List<TagItem> items, OnTagClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(FindDeviceResources.Layout.tag_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        final TagItem item = items.get(position);
        holder.text.setText(item.text);
        Glide.with(holder.icon.getContext()).load(item.iconUrl).into(holder.icon);
        holder.itemView.setBackgroundResource(item.selected
                ? FindDeviceResources.Drawable2.tag_name_bg_select : FindDeviceResources.Drawable2.tag_name_bg);
        holder.itemView.setOnClickListener(v -> listener.onTagSelected(item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(FindDeviceResources.Id.icon);
            text = itemView.findViewById(FindDeviceResources.Id.title);
        }
    }
}
