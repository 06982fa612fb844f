package com.xiaomi.finddevice.ui.historylocation;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device.common.AddressUtil;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.v2.ui.DashedLineView;

import java.util.List;

/**
 * Renders day-grouped history locations as one flat list: each group adds a title row followed by
 * its location rows, and when the history belongs to the signed-in user one delete-all row is
 * appended at the end. No position map is stored. getItemViewType and onBindViewHolder walk the
 * groups on each call to find which title or entry a position falls on. For groups of sizes 2 and
 * 1 with delete-all, positions 0 and 3 are titles, 1, 2 and 4 are locations, and 5 is delete-all.
 * Location rows get a background and dashed connector lines by their place in the group, and the
 * row at selectedIndex shows the location icon.
 */
public class HistoryLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DeleteAllListener {

        void onDeleteAll();
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public final int titleType = 1;

    public final int locationType = 2;

    public final int deleteAllType = 3;

    public List<Pair<String, List<HistoryLocationInfo>>> groups;

    /**
     * When true, getItemCount adds one row and the last position becomes the delete-all button.
     */
    public boolean isUserSelf;

    public Context context;

    public DeleteAllListener deleteAllListener;

    //选中的定位显示定位图案，默认选中首行
    public int selectedIndex = 1;

    public HistoryLocationAdapter(List<Pair<String, List<HistoryLocationInfo>>> groups, Context context,
            boolean isUserSelf) {
        this.groups = groups;
        this.context = context;
        this.isUserSelf = isUserSelf;
    }

    @Override
    public int getItemViewType(int position) {
        // The delete-all check comes before the group walk because that row lies past every group.
        if (position == getItemCount() - 1 && isUserSelf) {
            //删除全部记录按钮
            return deleteAllType;
        }
        //-1为recyclerView第一个条目
        int index = -1;
        // index lands on each group's title position and then skips over that group's entries. Any
        // position not hit as a title and not the delete-all row is a location.
        for (int i = 0; i < groups.size(); i++) {
            index += 1;
            if (position == index) {
                return titleType;
            }
            index += groups.get(i).second.size();
        }
        return locationType;
    }

    public void setDeleteAllListener(DeleteAllListener deleteAllListener) {
        this.deleteAllListener = deleteAllListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Rebinding every row lets the previously selected row go back to the dot icon.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder built by onCreateViewHolder extends BaseViewHolder, so this cast holds.
        // Delete-all holders fall through both branches and bind nothing here.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        if (holder instanceof LocationViewHolder) {
            //-1为recyclerView第一个条目
            int index = -1;
            HistoryLocationInfo locationInfo = null;
            int backType = 0;
            // num is the distance from the group's title to the position. For sizes 2 and 1 and
            // position 4: group 0 gives num 4, which is larger than 2, so index moves to 2. Group
            // 1 has its title at 3, so num is 1 and the entry is get(0).
            for (int i = 0; i < groups.size(); i++) {
                index += 1;
                int num = position - index;
                if (num > groups.get(i).second.size()) {
                    index += groups.get(i).second.size();
                    continue;
                }
                locationInfo = groups.get(i).second.get(num - 1);
                // A lone entry gets the single background; otherwise the first, last and middle
                // entries get the up, down and middle backgrounds.
                if (groups.get(i).second.size() == 1) {
                    backType = FindDeviceResources.Drawable2.device_item_background_one;
                } else if (num - 1 == 0) {
                    backType = FindDeviceResources.Drawable2.device_item_background_up;
                } else if (num == groups.get(i).second.size()) {
                    backType = FindDeviceResources.Drawable2.device_item_background_down;
                } else {
                    backType = FindDeviceResources.Drawable2.device_item_background_middle;
                }
                break;
            }
            // The group string is unused for location rows. If no group matched, locationInfo
            // stays null.
            baseViewHolder.bind("", locationInfo, backType, position);
        } else if (holder instanceof TitleViewHolder) {
            //-1为recyclerView第一个条目
            int index = -1;
            String s = "";
            for (int i = 0; i < groups.size(); i++) {
                index += 1;
                if (position == index) {
                    s = groups.get(i).first;
                    break;
                }
                index += groups.get(i).second.size();
            }
            baseViewHolder.bind(s, null, 0, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View container;
        switch (viewType) {
            case locationType:
                container = LayoutInflater.from(context).inflate(FindDeviceResources.Layout.item_history_location, parent, false);
                return new LocationViewHolder(container);
            case titleType:
                container = LayoutInflater.from(context).inflate(FindDeviceResources.Layout.item_history_title, parent, false);
                return new TitleViewHolder(container);
            case deleteAllType:
                container = LayoutInflater.from(context)
                        .inflate(FindDeviceResources.Layout.item_history_delete_all, parent, false);
                return new DeleteAllViewHolder(container);
            default:
                // Any other view type yields no holder.
                return null;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            // Each group counts its title plus its entries, so sizes 2 and 1 give 5, or 6 with the
            // delete-all row.
            count += 1 + groups.get(i).second.size();
        }
        if (isUserSelf) {
            //+1 为删除全部记录按钮
            count += 1;
        }
        return count;
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * 对item进行数据载入和id绑定操作
         */
        public abstract void bind(String group, HistoryLocationInfo location, int resId, int position);
    }

    public class TitleViewHolder extends BaseViewHolder {

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(String s, HistoryLocationInfo location, int id, int position) {
            ((TextView) itemView).setText(s);
        }
    }

    public class LocationViewHolder extends BaseViewHolder {

        public TextView timeText;

        public TextView addressText;

        public TextView areaText;

        public ImageView iconView;

        public DashedLineView topLine;

        public DashedLineView bottomLine;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(FindDeviceResources.Id.tv_time);
            addressText = itemView.findViewById(FindDeviceResources.Id.tv_address);
            areaText = itemView.findViewById(FindDeviceResources.Id.tv_address_area);
            iconView = itemView.findViewById(FindDeviceResources.Id.iv_location_icon);
            topLine = itemView.findViewById(FindDeviceResources.Id.dl_location_line_top);
            bottomLine = itemView.findViewById(FindDeviceResources.Id.dl_location_line_bottom);
        }

        @Override
        public void bind(String s, HistoryLocationInfo location, int id, int position) {
            // 根据全局最后一条记录还是其他条目, 区分不同的margin值
            if (position == getItemCount() - 1) {
                // Only the row at the last global position gets the extra bottom margin. Every
                // other row resets it to 0 because holders are recycled across positions.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                lp.bottomMargin = (int) itemView.getContext().getResources()
                        .getDimension(miuix.appcompat.R.dimen.miuix_appcompat_action_button_bg_bottom_padding);
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                lp.bottomMargin = 0;
            }

            timeText.setText(location.getTimeHour());
            addressText.setText(location.getAddress());
            areaText.setText(AddressUtil.getShortAddress(location.getAddressComponent()));
            // id is the background resource chosen in onBindViewHolder, and the dashed lines below
            // are picked from it.
            itemView.setBackgroundResource(id);
            //选中的显示定位图案，未选中的显示圆点
            if (selectedIndex == position) {
                iconView.setImageResource(FindDeviceResources.Drawable2.location_icon);
            } else {
                iconView.setImageResource(FindDeviceResources.Drawable2.blue_point);
            }
            //根据背景设置虚线的显示隐藏
            if (id == FindDeviceResources.Drawable2.device_item_background_one) {
                // Connector lines are hidden on any side with no neighbouring entry in the same
                // group: both for a lone entry, the top for the first, the bottom for the last.
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            } else if (id == FindDeviceResources.Drawable2.device_item_background_up) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            } else if (id == FindDeviceResources.Drawable2.device_item_background_down) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除全部记录按钮
     */
    public class DeleteAllViewHolder extends BaseViewHolder {

        public DeleteAllViewHolder(@NonNull View itemView) {
            super(itemView);
            // The click is forwarded only if a listener has been set. Without one, tapping does
            // nothing.
            itemView.setOnClickListener(this::onDeleteAllClick);
        }

        public final void onDeleteAllClick(View view) {
            if (deleteAllListener != null) {
                deleteAllListener.onDeleteAll();
            }
        }

        @Override
        public void bind(String group, HistoryLocationInfo location, int resId, int position) {

        }
    }
}
