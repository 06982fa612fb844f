/*
 * Shows devices grouped by owner in one flat RecyclerView list, with a header row before every
 * group except the signed-in user's own. locatePosition and isDevicePosition walk groupedDevices
 * to map a flat position to a group and device index, or to a header; getItemCount uses the same
 * counting rule. DeviceViewHolder.bind turns a DeviceWithComponent into an icon, a name, an online
 * dot, and location or lost/wipe status text. updateData throttles list replacement to at most one
 * apply per UPDATE_DELAY_MS, keeping only the newest pending list.
 */
package com.xiaomi.finddevice.ui.devicelist

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bluetooth.DeviceFidManager
import app.bluetooth.DeviceImageCache
import app.bluetooth.DeviceNameUtils
import app.bluetooth.DimensionUtils
import app.device.common.AccountHelper
import app.device.common.AddressUtil
import app.device.common.TimeUtils
import app.proxy.Logger
import com.bumptech.glide.Glide
import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.protocol.ComponentInfo
import com.xiaomi.finddevice.protocol.DeviceDataManager
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.protocol.getCurrentComponentInfo
import com.xiaomi.finddevice.protocol.getDefaultIconRes
import com.xiaomi.finddevice.protocol.isEarPhone
import com.xiaomi.finddevice.protocol.isFullVersion
import com.xiaomi.finddevice.protocol.isIphone
import com.xiaomi.finddevice.protocol.isSingleComponentDevice
import com.xiaomi.finddevice.protocol.splitComponentIdsByBTLevel
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * groupedDevices holds (userId, devices) pairs in display order. Every group must hold at least
 * one device, because counting and lookup read devices[0] to decide whether the group gets a
 * header.
 */
class DeviceListAdapter(
    private val context: Context,
    private var groupedDevices: List<Pair<String, List<DeviceWithComponent>>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_DEVICE = 2
        /**
         * Minimum gap in milliseconds between two applies in updateData, and the longest time a
         * newer list waits before it is shown.
         */
        const val UPDATE_DELAY_MS = 1000L
        private var currentUserId: String = ""

        /**
         * Re-reads the account name on every call and caches it in currentUserId. A null account
         * becomes "", so only groups whose userId is "" then count as the current user's.
         */
        fun loadCurrentUserId(): String {
            setCurrentUserId(
                AccountHelper.getAccountName(Application.getCurrent()) ?: ""
            )
            return currentUserId
        }

        fun setCurrentUserId(currentUserId: String) {
            Companion.currentUserId = currentUserId
        }
    }

    private var listener: DeviceListCallbacks.OnDeviceActionListener? = null
    /**
     * Time of the last applyPendingData, used by updateData to decide between applying now and
     * deferring.
     */
    private var lastUpdateTime = 0L
    /**
     * Newest list handed to updateData and not yet shown; applyPendingData clears it back to null.
     */
    private var pendingGroupedDevices: List<Pair<String, List<DeviceWithComponent>>>? = null
    /**
     * Deferred apply scheduled by updateData; it is cancelled when a newer call arrives inside the
     * throttle window.
     */
    private var updateJob: Job? = null
    /**
     * Shared by all DeviceViewHolders, so in any 3-second window at most one earphone bind writes
     * a log line.
     */
    private var lastEarphoneLogTime = 0L  // 记录上次打印 Earphone 日志的时间

    /**
     * Each non-current-user group adds one header row plus its devices; the current user's group
     * adds only its devices. Example: groups A (other user, 2 devices) and B (current user, 1
     * device) give 3 + 1 = 4 rows.
     */
    override fun getItemCount(): Int = groupedDevices.sumOf { (_, devices) ->
        if (!isCurrentUser(devices[0].device.userId)) {
            devices.size + 1
        } else {
            devices.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // isDevicePosition returns true exactly at header rows, so true maps to VIEW_TYPE_HEADER.
        return if (isDevicePosition(position)) VIEW_TYPE_HEADER else VIEW_TYPE_DEVICE
    }

    /**
     * Returns (group index, device index) for a flat position, with device index -1 for a header.
     * In the A/B example, 0 maps to (0,-1), 1 to (0,0), 2 to (0,1) and 3 to (1,0). This must count
     * rows the same way as getItemCount and isDevicePosition, or binding reads the wrong item.
     */
    fun locatePosition(position: Int): Pair<Int, Int> {
        var currentPosition = 0
        groupedDevices.forEachIndexed { index, (_, devices) ->

            val isCurrentUser =
                isCurrentUser(devices[0].device.userId)

            // 首先检查当前 position 是否为 header
            if (position == currentPosition && !isCurrentUser) {
                return index to -1 // -1 表示当前是头部
            }

            // 递增计数器，只有在非当前用户时才递增
            if (!isCurrentUser) {
                currentPosition++
            }

            // 遍历设备
            devices.forEachIndexed { deviceIndex, _ ->
                if (position == currentPosition) {
                    return index to deviceIndex
                }
                currentPosition++
            }
        }

        // Reached only when position is at or past the row count, e.g. 4 in the A/B example.
        throw IndexOutOfBoundsException("Position $position exceeds data size")
    }

    fun isCurrentUser(userId: String): Boolean {
        // Each call goes back to the account lookup, so one bind pass makes this call many times,
        // and a mid-pass account change can shift header positions.
        return loadCurrentUserId() == userId
    }

    // 该位置是用户头部时返回 true
    fun isDevicePosition(position: Int): Boolean {
        // Jumps over whole groups instead of walking every device, adding devices.size + 1 for
        // groups with a header and devices.size otherwise.
        var currentPosition = 0
        groupedDevices.forEach { (_, devices) ->
            if (position == currentPosition && !isCurrentUser(devices[0].device.userId)) {
                return true
            }
            currentPosition += if (!isCurrentUser(devices[0].device.userId)) devices.size + 1 else devices.size
        }
        return false
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header yields deviceIndex -1, but that index is only used in the DeviceViewHolder
        // branch, which header positions never reach.
        val (userIndex, deviceIndex) = locatePosition(position)
        val (userId, devices) = groupedDevices[userIndex]

        when (holder) {
            is UserHeaderViewHolder -> holder.bind(userId, position)
            is DeviceViewHolder -> {
                val device = devices[deviceIndex]
                val isFirst = deviceIndex == 0
                val isLast = deviceIndex == devices.size - 1
                val isSingleItem = devices.size == 1
                // Only the final device of the final group counts; DeviceViewHolder.bind gives it
                // the extra bottom margin.
                val isLastItemInList =
                    userIndex == groupedDevices.size - 1 && deviceIndex == devices.size - 1
                holder.bind(device, isFirst, isLast, isSingleItem, isLastItemInList)

                // Set on every bind so a recycled view always reports the device it currently
                // shows.
                holder.itemView.setOnClickListener { view ->
                    onDeviceClicked(device, view)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DEVICE -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_device_list_device, parent, false)
                DeviceViewHolder(view)
            }

            VIEW_TYPE_HEADER -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_device_list_user_header, parent, false)
                UserHeaderViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deviceIcon: ImageView =
            itemView.findViewById(R.id.deviceIconImageView)
        val badgeIcon: ImageView =
            itemView.findViewById(R.id.iv_badge_icon)
        val rootView: View =
            itemView.findViewById(R.id.item_device_list_root)

        val deviceNameText: TextView =
            itemView.findViewById(R.id.deviceNameTextView)
        val loadingView: ProgressBar =
            itemView.findViewById(R.id.loading_view)
        val rightArrow: ImageView =
            itemView.findViewById(R.id.rightArrowImageView)

        val deviceLocationText: TextView =
            itemView.findViewById(R.id.deviceLocationTextView)

        val deviceTimeText: TextView =
            itemView.findViewById(R.id.deviceTimeTextView)

        val greenPointIcon: ImageView =
            itemView.findViewById(R.id.device_green_point)

        /**
         * Text form of a component used only in the throttled earphone log.
         */
        private fun ComponentInfo.toDisplayString(): CharSequence = simpleString()

        /**
         * Every branch below sets visibility and text explicitly, because the view may be recycled
         * and still hold another device's badge, time or margin.
         */
        @SuppressLint("SetTextI18n")
        fun bind(
            device: DeviceWithComponent,
            isFirst: Boolean,
            isLast: Boolean,
            isSingleItem: Boolean,
            isLastItemInList: Boolean  // 标识是否是整个列表中的最后一项
        ) {
            val componentsInfo = device.device.componentInfo
            // The URL may be null or missing; Glide then keeps the placeholder chosen by device
            // type.
            val imageUrl =
                DeviceImageCache.getImageUrl(device.device, device.componentId)

            // 获取当前时间
            val currentTime = System.currentTimeMillis()

            // 如果当前设备是 Earphone
            if (device.isEarPhone()) {
                // 每 3 秒打印一次 Earphone 日志
                if (currentTime - lastEarphoneLogTime > 3000) {
                    val componentInfoString =
                        componentsInfo?.joinToString(separator = "\n") { it.toDisplayString() }

                    Logger.log(
                        "DEV_ earphone ${
                            DeviceNameUtils.getDeviceNameForDevice(
                                device.device
                            )
                        } accessoryDeviceInfo: ${device.device.accessoryDeviceInfo} componentInfo:\n${componentInfoString}"
                    )
                    lastEarphoneLogTime = currentTime  // 更新最后一次打印日志的时间
                }
            }


            // 分割设备的组件ID
            val splitComponentIds = device.splitComponentIdsByBTLevel()

            var hasAnyComponentOnline = false  // 初始设为 false

            // 检查组件信息是否为空，只有在非空时才进行匹配判断
            if (!componentsInfo.isNullOrEmpty()) {
                // Shows the dot only when some online component's id belongs to this row's
                // component ids from splitComponentIds. A null or empty componentInfo leaves it
                // hidden.
                hasAnyComponentOnline = componentsInfo.any { component ->
                    splitComponentIds.contains(component.componentId) && component.online
                }
            }

            // 根据在线状态显示或隐藏绿点
            greenPointIcon.visibility = if (hasAnyComponentOnline) View.VISIBLE else View.GONE


            loadingView.visibility = View.GONE  // 始终隐藏 loading 视图

            // 始终显示 rightArrow
            rightArrow.visibility = View.VISIBLE

            // Looks up per-component display settings keyed by the numeric componentId, so a
            // non-numeric componentId throws here. A missing entry gives zero padding.
            val nameAndImage =
                device.device.nameAndImage.map[device.componentId.toInt()]

            // The stored padding is in dp and is converted to pixels for the current density
            // before being applied to all four sides.
            val padding: Int = DimensionUtils.dpToPx(
                Application.getCurrent(),
                (nameAndImage?.padding ?: 0).toFloat()
            ).toInt()
            deviceIcon.setPadding(
                padding, padding,
                padding, padding
            )

            // 使用 DeviceNameUtils 获取设备名称
            val deviceName = DeviceNameUtils.getDeviceName3(device)

            deviceNameText.text = deviceName

            if (device.isEarPhone()) {
                // Only the earphone's component "0" row with no resolved name falls back to the
                // accessory model name, or to an empty string when that is absent.
                if (deviceNameText.text.isEmpty() && device.componentId == "0") {
                    val componentsInfo = device.device.accessoryDeviceInfo
                    deviceNameText.text = componentsInfo?.modelName ?: ""
                }
            }

            // 加载设备图标
            Glide.with(itemView.context)
                .load(imageUrl)
                .placeholder(device.getDefaultIconRes())
                .into(deviceIcon)

            // Normal branch: neither wipe is enabled nor the device is in lost mode, so it shows
            // location and time-ago instead of a lost or wipe badge.
            if (device.device.wipeInfo?.status != "enable" && device.device.status != "lost") {
                // The phone running this app shows a fixed label and no timestamp rather than an
                // address.
                if (isCurrentDevice(device.device.fid)) {
                    deviceLocationText.text = context.getString(R.string.self_device)
                    deviceTimeText.visibility = View.GONE
                } else {
                    val locationText = AddressUtil.getCurrentAddress(context, device.getCurrentComponentInfo(), device.isIphone())
                    // The time line is hidden when the current component has no latest location.
                    val timeAgoText = AddressUtil.getLatestLocation(device.getCurrentComponentInfo())
                        ?.let { TimeUtils.formatTimeAgo(it.clientUpdateTime) }

                    deviceLocationText.text = locationText
                    if (timeAgoText != null) {
                        deviceTimeText.text = timeAgoText

                        deviceTimeText.visibility = View.VISIBLE
                    } else {
                        deviceTimeText.visibility = View.GONE
                    }
                }


                // The out-of-box text only replaces the location on full-version, multi-component
                // earphones, and only on the component "0" row.
                if (device.isEarPhone() && device.componentId == "0" && device.device.isFullVersion() && !device.device.isSingleComponentDevice()) {
                    // 组件 1 或 2 不在盒中：小米耳机被拿出来了，只有一个组件时不生效

                    if (device.device.componentInfo?.find { it.componentId == "1" }?.miEarphonesComponentStatus?.inBox == false || device.device.componentInfo?.find { it.componentId == "2" }?.miEarphonesComponentStatus?.inBox == false) {
                        deviceLocationText.text =
                            context.getString(R.string.earphone_out_of_box)
                        deviceTimeText.visibility = View.GONE
                    }
                }

                // 隐藏 badgeIcon
                badgeIcon.visibility = View.GONE
            } else if (device.device.status == "lost" || device.device.wipeInfo?.status == "enable") {
                // Checks run in a fixed order: wipe success, wipe pending and wipe timeout come
                // first, then lost success and lost pending. An enabled wipe therefore wins over
                // lost mode when both apply.
                val lostStatus = device.device.status
                val lostExecutionStatus = device.device.lostInfo?.executionInfo?.executionStatus
                val wipeStatus = device.device.wipeInfo?.status
                val wipeExecutionStatus = device.device.wipeInfo?.executionInfo?.executionStatus

                if (wipeStatus.equals("enable") && wipeExecutionStatus.equals("success")) {
                    // 显示 wipe_marker 图标
                    badgeIcon.visibility = View.VISIBLE
                    badgeIcon.setImageResource(R.drawable.ic_wipe_marker)
                    deviceLocationText.text =
                        context.getString(R.string.device_data_has_clear)
                } else if (wipeStatus.equals("enable") && wipeExecutionStatus.equals("pending")) {
                    // 显示 wipe_marker 图标
                    badgeIcon.visibility = View.VISIBLE
                    badgeIcon.setImageResource(R.drawable.ic_wipe_marker)
                    deviceLocationText.text =
                        context.getString(R.string.will_clear_device_data_when_device_online)
                } else if (wipeStatus.equals("enable") && wipeExecutionStatus.equals("timeout")) {
                    // 显示 wipe_marker 图标
                    badgeIcon.visibility = View.VISIBLE
                    badgeIcon.setImageResource(R.drawable.ic_wipe_marker)
                    deviceLocationText.text =
                        context.getString(R.string.clear_data_has_not_useful)
                } else if (lostStatus == "lost" && lostExecutionStatus.equals("success")) {
                    // 显示 lost_marker 图标
                    badgeIcon.visibility = View.VISIBLE
                    badgeIcon.setImageResource(R.drawable.ic_lost_marker)
                    // The resource string is used as a date pattern. A missing execution time
                    // formats -1L, one millisecond before the epoch, instead of failing.
                    deviceLocationText.text = SimpleDateFormat(
                        context.resources.getString(R.string.lost_mode_has_open_on),
                        Locale.getDefault()
                    ).format(device.device.lostInfo?.executionInfo?.executionTime ?: -1L)
                } else if (lostStatus == "lost" && lostExecutionStatus.equals("pending")) {
                    // 显示 lost_marker 图标
                    badgeIcon.visibility = View.VISIBLE
                    badgeIcon.setImageResource(R.drawable.ic_lost_marker)
                    deviceLocationText.text =
                        context.getString(R.string.will_open_lost_when_device_online)
                } else {
                    // Any other status combination, such as lost with a failed execution, clears
                    // both badge and text.
                    badgeIcon.visibility = View.GONE
                    deviceLocationText.text = ""
                }
                // Lost or wiped devices never show the time-ago line.
                deviceTimeText.visibility = View.GONE
            }

            // 设置底部 margin
            if (itemView.layoutParams is ViewGroup.MarginLayoutParams) {
                // The margin is reset to 0 on other rows, so a recycled former last row does not
                // keep the gap.
                val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin =
                    if (isLastItemInList) context.resources.getDimension(R.dimen.common_margin_28).toInt() else 0
            }
        }

    }

    inner class UserHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userIdText: TextView =
            itemView.findViewById(R.id.userIdHeader)
        val splitLine: View =
            itemView.findViewById(R.id.split_line)

        @SuppressLint("SetTextI18n")
        fun bind(userId: String, position: Int) {
            // Collapses the row to zero height and hides it when the group is the signed-in
            // user's. This guards against userId matching the current account at bind time.
            if (isCurrentUser(userId)) {
                val layoutParams = itemView.layoutParams
                layoutParams.height = 0
                itemView.layoutParams = layoutParams
                itemView.visibility = View.GONE

                // 如果是当前用户，设置文本为空
                userIdText.text = ""
            } else {
                val layoutParams = itemView.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                itemView.layoutParams = layoutParams
                itemView.visibility = View.VISIBLE
                // 如果不是当前用户，使用传入的 userId
                val cursorHint = context.getString(
                    R.string.some_one_device,
                    DeviceDataManager.getUserNameFromUserId(userId)
                )
                userIdText.text = cursorHint
            }

            // 使用传入的 position 来控制分割线的可见性
            if (position == 0) {
                splitLine.visibility = View.GONE
            } else {
                splitLine.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The view argument is unused; the click only forwards the device to the listener, if one is
     * set.
     */
    private fun onDeviceClicked(device: DeviceWithComponent, view: View?) {
        listener?.onDeviceAction(device)
    }

    fun isCurrentDevice(fid: String): Boolean {
        // Compares the device fid stored for this app with the row's fid; equals on a null current
        // fid returns false instead of throwing.
        val currentFid = DeviceFidManager.getFid(Application.getCurrent())
        return currentFid.equals(fid) // 判断当前设备的 fid 是否与传入的 fid 相等
    }

    fun setOnDeviceActionListener(listener: DeviceListCallbacks.OnDeviceActionListener) {
        this.listener = listener
    }

    /**
     * Throttles list replacement. If at least UPDATE_DELAY_MS passed since the last apply, or
     * nothing is shown yet, the list is applied now. Otherwise any earlier scheduled apply is
     * cancelled and one runs when the window ends. Example: last apply at 10000 ms and a call at
     * 10400 ms waits 600 ms, and only the newest pending list is shown.
     */
    fun updateData(newGroupedDevices: List<Pair<String, List<DeviceWithComponent>>>) {
        val currentTime = System.currentTimeMillis()
        pendingGroupedDevices = newGroupedDevices
        if (currentTime - lastUpdateTime >= UPDATE_DELAY_MS || groupedDevices.isEmpty()) {
            // 如果超过1秒或当前列表为空，立即更新
            applyPendingData()
        } else {
            // 如果在1秒内，取消之前的更新任务并安排新的更新
            updateJob?.cancel()
            // Runs on the main thread because applyPendingData changes adapter data and notifies
            // the RecyclerView.
            updateJob = CoroutineScope(Dispatchers.Main).launch {
                delay(UPDATE_DELAY_MS - (currentTime - lastUpdateTime))
                applyPendingData()
            }
        }
    }

    private fun applyPendingData() {
        // Does nothing when there is no pending list, e.g. when an immediate apply already
        // consumed it. Otherwise it swaps in the list, rebinds every row, and restarts the
        // throttle window.
        pendingGroupedDevices?.let {
            groupedDevices = it
            // A full refresh is needed because one new list can move headers and change the row
            // count anywhere.
            notifyDataSetChanged()
            pendingGroupedDevices = null
            lastUpdateTime = System.currentTimeMillis()
        }
    }

}
