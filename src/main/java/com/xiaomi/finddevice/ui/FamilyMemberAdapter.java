/*
 * Binds a list of shared family members into RecyclerView rows, one row per ShareInfo. Each row
 * shows a circular avatar loaded by Glide, the nickname, and the address with a relative time. The
 * location falls back to a "cannot find location" text when either the address or the time is
 * unavailable. setMembers replaces the whole list and refreshes every row, and row taps are
 * forwarded to the OnMemberClickListener.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.ShareInfo;

import app.device.common.AddressUtil;
import app.device.common.TimeUtils;
import app.ui.compat.ViewAccessibilityUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.MemberViewHolder> {
   public Context context;
   public List<ShareInfo> members;
   /**
    * Called directly on every row tap with no null check, so a listener must be supplied.
    */
   public final FamilyMemberAdapter.OnMemberClickListener listener;

   public FamilyMemberAdapter(Context context, FamilyMemberAdapter.OnMemberClickListener listener) {
      this.context = context;
      this.members = new ArrayList<>();
      this.listener = listener;
   }

   /**
    * The tapped view is ignored; only the member reaches the listener.
    */
   public final void handleMemberClick(ShareInfo member, View view) {
      this.listener.onMemberSelected(member);
   }

   @NonNull
   @Override
   public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext())
              .inflate(FindDeviceResources.Layout.item_find_family_member_adapter, parent, false);
      return new MemberViewHolder(v);
   }

   @Override
   public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
      // Out-of-range positions return early and leave the holder untouched, so a recycled row
      // would keep its previous content.
      if (this.members != null && position < this.members.size() && position >= 0) {
         this.members.size();
         ShareInfo member = this.members.get(position);
         // This error string is the nickname fallback and also a marker. If the address display or
         // the time equals it, the row shows the no-location text and hides the time. For example,
         // a null infoTime sets time to strError, so even a valid address is replaced.
         String strError = this.context.getString(FindDeviceResources.StringRes.error_unknown);
         RequestBuilder<?> loadRequest = Glide.with(this.context)
                 .load(member.getIcon())
                 .circleCrop();
         loadRequest.placeholder(FindDeviceResources.Drawable2.family_default_icon).into(holder.avatarView);
         holder.nameView.setText(member.getNickname() != null ? member.getNickname() : strError);
         String addr = AddressUtil.getAddressDisplay(member.getAddress(), member.getAddressComponent());
         String time;
         if (member.getInfoTime() != null) {
            time = TimeUtils.formatTimeAgo(member.getInfoTime());
         } else {
            time = strError;
         }

         if (!addr.equals(strError) && !time.equals(strError)) {
            holder.locationView.setText(addr);
            holder.timeView.setText(time);
            holder.timeView.setVisibility(View.VISIBLE);
         } else {
            holder.locationView.setText(FindDeviceResources.StringRes.cannot_found_location);
            holder.timeView.setVisibility(View.GONE);
         }

         // The click listener is set again on each bind, so a recycled holder reports the member
         // it currently shows.
         holder.memberLayout.setOnClickListener(
                 onView -> this.handleMemberClick(member, onView)
         );
      }
   }

   @Override
   public int getItemCount() {
      return this.members != null ? this.members.size() : 0;
   }

   public void setMembers(List<ShareInfo> familyInfoList) {
      // A null list becomes an empty list. A non-null list is kept by reference, so later changes
      // to it show up only after another notify.
      this.members = familyInfoList == null ? new ArrayList<>() : familyInfoList;
      this.notifyDataSetChanged();
   }

   public interface OnMemberClickListener {
      void onMemberSelected(ShareInfo member);
   }

   public static class MemberViewHolder extends RecyclerView.ViewHolder {
      public View memberView;
      public ImageView avatarView;
      public TextView nameView;
      public TextView locationView;
      public TextView timeView;
      public LinearLayout memberLayout;

      public MemberViewHolder(View itemView) {
         super(itemView);
         ViewAccessibilityUtils.setupAccessibility(itemView);
         this.memberView = itemView.findViewById(FindDeviceResources.Id.item_find_family_member);
         // Both fields resolve the same view id, which must be a LinearLayout for this assignment
         // to succeed.
         this.memberLayout = itemView.findViewById(FindDeviceResources.Id.item_find_family_member);
         this.avatarView = itemView.findViewById(FindDeviceResources.Id.image_member);
         this.nameView = itemView.findViewById(FindDeviceResources.Id.text_name);
         this.locationView = itemView.findViewById(FindDeviceResources.Id.text_location);
         this.timeView = itemView.findViewById(FindDeviceResources.Id.text_time);
      }
   }
}
