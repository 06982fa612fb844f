/*
 * Binds a list of TagAdapter.TagItem entries to an icon-only grid. Each cell loads the item's icon
 * URL with Glide and picks the selected or plain background from the item's selected flag. Clicks
 * pass the bound item to the listener. The adapter never changes a selection itself, so the host
 * must update the flags and rebind for the highlight to move.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaomi.finddevice.FindDeviceResources;

import java.util.List;

/**
 * The icon grid of the tag icon picker: one icon per tag; a click reports the tag to the
 * listener.
 */
public class TagIconAdapter extends RecyclerView.Adapter<TagIconAdapter.IconViewHolder> {
    public List<TagAdapter.TagItem> items;
    public OnIconClickListener listener;

    public interface OnIconClickListener {
        void onIconClicked(TagAdapter.TagItem bean);
    }

    public TagIconAdapter(List<TagAdapter.TagItem> items, OnIconClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(FindDeviceResources.Layout.tag_icon_item, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        final TagAdapter.TagItem item = items.get(position);
        // When a recycled holder is rebound, the new URL is loaded into the same ImageView, and
        // Glide replaces the earlier request for that view.
        Glide.with(holder.icon.getContext()).load(item.iconUrl).into(holder.icon);
        holder.itemView.setBackgroundResource(item.selected
                ? FindDeviceResources.Drawable2.tag_icon_select_bg : FindDeviceResources.Drawable2.tag_icon_bg);
        holder.itemView.setOnClickListener(v -> listener.onIconClicked(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return items == null ? 0 : items.size();
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(FindDeviceResources.Id.icon);
        }
    }
}
