/*
 * RecyclerView adapter that shows address rows with title, subtitle and distance text, and
 * forwards a row tap to a single AddressClickListener. The adapter works directly on the list it
 * was given. clearItems and replaceItems change that list and then rebind every row.
 */
package com.xiaomi.finddevice.ui.v2map.trustlocation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import common.AddressItem;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    public List<AddressItem> addressItems;
    public AddressClickListener listener;

    public interface AddressClickListener {
        void onAddressClick(AddressItem item);
    }

    /**
     * The list is stored, not copied. It must therefore be mutable, and changes made through the
     * adapter also show in the caller's list.
     */
    public AddressAdapter(List<AddressItem> addressItems) {
        this.addressItems = addressItems;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.xiaomi.finddevice.FindDeviceResources.Layout.item_trust_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        final AddressItem item = addressItems.get(position);
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubText());
        holder.distance.setText(item.getDistance());
        // A tap calls the listener directly, so setListener has to run before rows can be tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddressClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressItems.size();
    }

    public void setListener(AddressClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        addressItems.clear();
        notifyDataSetChanged();
    }


    // 提供一个更新数据的方法
    public void replaceItems(List<AddressItem> newItems) {
        // Clearing comes before adding, so passing the adapter's own list here leaves it empty.
        addressItems.clear();
        addressItems.addAll(newItems);
        // notifyDataSetChanged rebinds all rows, since no per-item change is worked out.
        notifyDataSetChanged();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title, subtitle, distance;

        /**
         * Views are found once per holder, so binding does no lookups.
         */
        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.xiaomi.finddevice.FindDeviceResources.Id.iv_location_icon);
            title = itemView.findViewById(com.xiaomi.finddevice.FindDeviceResources.Id.tv_title);
            subtitle = itemView.findViewById(com.xiaomi.finddevice.FindDeviceResources.Id.tv_subtitle);
            distance = itemView.findViewById(com.xiaomi.finddevice.FindDeviceResources.Id.tv_distance);
        }
    }
}
