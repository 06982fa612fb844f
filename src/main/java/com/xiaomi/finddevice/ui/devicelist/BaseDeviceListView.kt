/*
 * A bottom-sheet panel built on FrameLayout that lists devices from DeviceListBusiness, groups
 * them by user id, and switches between loading, empty and list states. Callbacks from the
 * business listener only post messages to a main-looper Handler, so the load, error and loading
 * handlers run on the main thread. Subclasses supply the title, the empty view, whether the add
 * button is shown, and getListSourceData, which can take over rendering by returning true.
 * Same-address mode narrows the list to a given subset until resetSheet restores the full list. On
 * attach, the view finds the enclosing CustomBottomSheetView, listens for region changes and turns
 * the sheet position into a fraction for onSheetOffsetChanged.
 */
package com.xiaomi.finddevice.ui.devicelist

import android.accounts.Account
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import network.NetworkUtils

import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.coreserver.ErrorEvent
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.protocol.isEarPhone
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView

import account.auth.RequestManager

import app.command.IotCmdManager
import app.device.common.AccountHelper
import app.proxy.Logger
import app.stat.StatTracker

import app.map2.OnDeviceChangeListener

import miui.accounts.ExtraAccountManager

import miuix.animation.Folme
import miuix.recyclerview.widget.RecyclerView

/**
 * The init block reads listTitle and showAddButton and starts loading while the base constructor
 * runs, so subclass overrides must not depend on state that the subclass constructor sets up.
 */
abstract class BaseDeviceListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs), CustomBottomSheetView.RegionChangeListener {

    /**
     * This default listener keeps forceRefreshHeightListener non-null, so clearFollow,
     * enableFollow and onAttachedToWindow can call it without null checks.
     */
    class NoOpForceRefreshHeightListener : ForceRefreshHeightListener{
        override fun onForceRefresh() {

        }
    }

    /**
     * It is called whenever isFollow is reassigned, on attach, and when a new listener is set, so
     * the owner can recompute the sheet height.
     */
    interface ForceRefreshHeightListener{
        fun onForceRefresh()
    }

    /**
     * isSecondListActionEnabled queries this listener and answers false while none is set.
     */
    interface SecondListActionListener{
        fun isActionEnabled():Boolean
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * This stays null until addEmptyView runs, and every visibility change uses a safe call, so
     * the state switches also work without an empty view.
     */
    var emptyStateView: View? = null
    private lateinit var loadingView: View
    private lateinit var titleView: TextView
    private lateinit var addButton: ImageView
    private lateinit var closeButton: ImageView
    /**
     * It starts with no rows, and showDeviceList replaces its data with user-id groups.
     */
    private var deviceListAdapter: DeviceListAdapter = DeviceListAdapter(context, emptyList())
    private var deviceChangeListener: OnDeviceChangeListener? = null
    /**
     * This class only reads this list; it is the full data set that the load, error and reset
     * paths render.
     */
    val allDeviceList: MutableList<DeviceWithComponent> = mutableListOf()
    /**
     * showSameAddressDevices stores this subset, and onLoadSuccessData uses it to filter reloaded
     * data while showSameAddress is true.
     */
    var sameAddressDevice: List<DeviceWithComponent> = ArrayList()
    private var account: Account? = null
    abstract val listTitle: String
    var showSameAddress = false
        set(value) {
            if (field != value) {
                field = value
                Logger.debug("showSameAddress :$value")
            }
        }
    abstract val showAddButton: Boolean

    /**
     * It is true while the loading or empty state is shown and false after prepareLoading or
     * showDeviceList, and each change notifies forceRefreshHeightListener.
     */
    var isFollow = false

    /**
     * Setting a listener calls it at once, so a new owner picks up the current follow state.
     */
    var forceRefreshHeightListener: ForceRefreshHeightListener = NoOpForceRefreshHeightListener()
        set(value) {
            field = value
            value.onForceRefresh()
        }

    var customBottomSheetView: CustomBottomSheetView? = null


    /**
     * This and sheetViewExpandedHeight are read from the sheet on the first attach and bound the
     * offset fraction: half height maps to 0 and expanded height maps to 1.
     */
    var sheetViewHalfHeight = 0
    var sheetViewExpandedHeight = 0

    /**
     * It has three states: null until the first post-attach check, true when the half height
     * reaches MIN_HALF_HEIGHT, and false when it does not. Only false forwards sheet offsets.
     */
    var emptyViewIsNormal : Boolean? = null

    private fun clearFollow(){
        isFollow =false
        forceRefreshHeightListener.onForceRefresh()
    }

    private fun enableFollow(){
        isFollow =true
        forceRefreshHeightListener.onForceRefresh()
    }

    /**
     * It becomes true after the first load or error render, so those paths report exposure only
     * once.
     */
    var firstLoadData = false


    /**
     * These are the message codes that the handle callback dispatches on.
     */
    private val msgRefresh = 1
    private val msgLoadSuccess = 2
    private val msgLoadError = 3
    private val msgLoading = 4

    /**
     * It lets the owner report exposure again later, but never before data has been rendered once.
     */
    fun reportExposureIfLoaded() {
        if (firstLoadData) {
            reportExposure()
        }
    }

    abstract fun onCloseRequested()
    abstract fun onDeviceChanged(deviceChangeListener: OnDeviceChangeListener?)

    fun setDeviceChangeListener(deviceChangeListener: OnDeviceChangeListener?) {
        this.deviceChangeListener = deviceChangeListener
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshAdapter() {
        // Removing any pending msgRefresh before scheduling keeps a single loop: the Handler calls
        // this method again after 60000 ms, so rows redraw once a minute until detach removes the
        // message.
        deviceListAdapter.notifyDataSetChanged()
        handle.removeMessages(msgRefresh)
        handle.sendEmptyMessageDelayed(msgRefresh, 60000L)
    }

    /**
     * It is read from application resources on first use and compared with the sheet's half height
     * on attach.
     */
    val MIN_HALF_HEIGHT : Float by lazy {
        Application.getCurrent().resources.getDimension(FindDeviceResources.Dimen.min_half_height)
    }

    /**
     * It is assigned first in init because the update listener and loadDeviceList post to it.
     */
    @SuppressLint("NotifyDataSetChanged")
    var handle : Handler

    /**
     * These callbacks touch no views; each one only posts a message, so rendering happens on the
     * main looper.
     */
    private val deviceListUpdateListener = object : DeviceListBusiness.DeviceListUpdateListener {
        override fun onError(errorData: ErrorEvent) {
            errorData.exception?.printStackTrace()
            Logger.info(TAG, "getDeviceList onLoadError: " + errorData.exception)
            handle.sendEmptyMessage(msgLoadError)
        }

        override fun onLoading() {
            Logger.info(TAG, "getDeviceList onLoading:")
            handle.sendEmptyMessage(msgLoading)
        }

        override fun onUpdate() {
            handle.sendEmptyMessage(msgLoadSuccess)
        }
    }

    init {
        // Returning false from the callback lets the Handler also run its own handleMessage.
        handle = Handler(Looper.getMainLooper()) { message ->
            if (message.what == msgRefresh) {
                refreshAdapter()
            } else if (message.what == msgLoadSuccess) {
                onLoadSuccessData()
            } else if (message.what == msgLoadError) {
                showDeviceData()
            } else if (message.what == msgLoading) {
                showLoading()
            }
            false
        }



        // The layout is inflated straight into this FrameLayout, so findViewById below resolves
        // its children.
        LayoutInflater.from(context)
            .inflate(FindDeviceResources.Layout.fragment_device_list, this, true)

        recyclerView = findViewById(FindDeviceResources.Id.recyclerView)
        loadingView = findViewById(FindDeviceResources.Id.loading_view)
        titleView = findViewById(FindDeviceResources.Id.device_name)
        addButton = findViewById(FindDeviceResources.Id.image_add)
        if (showAddButton) {
            addButton.visibility = VISIBLE
        } else {
            addButton.visibility = GONE
        }
        closeButton = findViewById(FindDeviceResources.Id.image_close)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = deviceListAdapter
        // The account is read once here and later decides whether showDeviceList filters to the
        // current account.
        account = ExtraAccountManager.getXiaomiAccount(context)


        closeButton.setOnClickListener {
            onCloseRequested()
        }


        addButton.setOnClickListener {
            // With no network, only a toast is shown and no activity is started.
            if (NetworkUtils.isNetworkAvailable(context)) {
                IotCmdManager.getInstance().scheduleUpdateConfig()
                val intent = Intent("com.xiaomi.finddevice.bluetooth.miconnect")
                intent.putExtra("intent_source", "self_iot")
                context.startActivity(intent)
            } else {
                Toast.makeText(
                    context, context.getString(FindDeviceResources.StringRes.error_network),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
        }
        titleView.text = listTitle


        // This gives the close button a tinted touch feedback.
        Folme.useAt(closeButton).touch().setTint(0.06f, 0F, 0F, 0F)
            .handleTouchOf(closeButton)

        // Registers for updates and shows the loading state if no devices are held yet.
        loadDeviceList()
    }


    /**
     * This and onSheetExpanded are hooks that fire once, from the first post-attach height check.
     */
    open fun onSheetCollapsed(){

    }
    open fun onSheetExpanded(){

    }


    /**
     * Enters same-address mode: it shows the given devices, hides the add button, shows the close
     * button and sets the title from their addresses.
     */
    fun showSameAddressDevices(deviceList: List<DeviceWithComponent>) {
        showSameAddress = true
        this.sameAddressDevice = deviceList
        showDevices(deviceList)
        addButton.visibility = GONE
        closeButton.visibility = VISIBLE
        // The address comes from the first component, first location and first transformed GPS
        // entry; any missing level yields null.
        val list = deviceList.map {
            var device = it.device
            val address = device.componentInfo
                ?.firstOrNull()
                ?.locationList
                ?.firstOrNull()
                ?.gpsInfoTransformed
                ?.firstOrNull()
                ?.address
            address
        }
        // With one distinct address it is taken as the title. Otherwise the addresses are folded
        // into their shared leading text, for example "No. 5 Main St A" and "No. 5 Main St B" give
        // "No. 5 Main St ". Any null address gives a null title, and so does an empty list.
        val commonAddress : String? = if (list.distinct().count() == 1) list.distinct().single() else list.reduceOrNull { acc, address -> if (acc == null || address == null) null else acc.commonPrefixWith(address) }
        titleView.text = commonAddress
    }

    /**
     * True means the subclass has rendered the data itself, and callers then return before the
     * default rendering, onDeviceChanged and the exposure report.
     */
    abstract fun getListSourceData() : Boolean

    fun reloadDeviceList(){
        loadDeviceList()
    }

    fun onLoadSuccessData() {
        prepareLoading()
        if (getListSourceData()) return
        Logger.info(TAG, "getDeviceList onLoadSuccess: " + allDeviceList.size)
        // The earphone subset only feeds the log lines below.
        val devices = allDeviceList.filter { deviceWithComponent ->
            val isEar = deviceWithComponent.isEarPhone()
            isEar
        }

        devices.forEach {
            RequestManager.logLong(TAG, "EarPhone -> fid=${it.device.fid}" + ", userId=${it.device.userId}")
        }

        // For example, if sameAddressDevice holds keys "a, u1" and the reload has "a, u1" and "b,
        // u1", only the "a, u1" entry is shown. The return skips onDeviceChanged, the exposure
        // report and firstLoadData.
        if (showSameAddress) {
            // Devices are matched by "fid, userId"; the latest loaded entry replaces the stored one
            val threeKeyToObj = allDeviceList.associateBy { "${it.device.fid}, ${it.device.userId}" }
            val fidToObj = sameAddressDevice.map { "${it.device.fid}, ${it.device.userId}" }.toSet()
            val allDeviceSet = allDeviceList.filter { "${it.device.fid}, ${it.device.userId}" in fidToObj }
            // associateBy keeps the last entry for a repeated key, so every duplicate in
            // allDeviceList is displayed as that last entry.
            val filterDeviceList = allDeviceSet.map { threeKeyToObj["${it.device.fid}, ${it.device.userId}"] ?: it }
            showDevices(filterDeviceList)
            return
        } else if (allDeviceList.isNotEmpty() && !showSameAddress) {
            showDevices(allDeviceList)
        } else if (!showSameAddress) {
            showEmptyState()
        }
        onDeviceChanged(deviceChangeListener)
        if (!firstLoadData) {
            reportExposure()
        }
        firstLoadData = true
    }

    open fun onSheetOffsetChanged(offset: Float) {

    }

    /**
     * The base class only logs the result.
     */
    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.info(TAG, "handleActivityResult {requestCode:$requestCode, resultCode:$resultCode }")
    }

    /**
     * This is the only place the listener is removed; detaching does not unregister it.
     */
    open fun release() {
        Logger.debug("FindDeviceListView release")
        DeviceListBusiness.getInstance().removeDeviceListUpdateListener(deviceListUpdateListener)
    }

    fun loadDeviceList() {
        Logger.info(TAG, "Starting to load device list")
        // The loading state is shown only when no devices are held, so a reload keeps the current
        // rows visible.
        if (allDeviceList.isEmpty()) {
            handle.sendEmptyMessage(msgLoading)
        }
        DeviceListBusiness.getInstance().addDeviceListUpdateListener(deviceListUpdateListener)
    }

    /**
     * This runs on msgLoadError and renders whatever allDeviceList holds. In same-address mode it
     * leaves the rows as they are.
     */
    fun showDeviceData() {
        prepareLoading()
        if (getListSourceData()) return
        if (allDeviceList.isEmpty() && !showSameAddress) {
            showEmptyState()
        } else if (allDeviceList.isNotEmpty() && !showSameAddress) {
            showDevices(allDeviceList)
        }
        onDeviceChanged(deviceChangeListener)
        if (!firstLoadData) {
            reportExposure()
        }
        firstLoadData = true
    }

    /**
     * It runs before each render: it hides the loading and empty views, shows the list and clears
     * follow.
     */
    fun prepareLoading() {
        loadingView.visibility = GONE
        recyclerView.visibility = VISIBLE
        emptyStateView?.visibility = GONE
        clearFollow()
    }

    fun showLoading() {
        Logger.debug("showLoading:")
        loadingView.visibility = VISIBLE
        recyclerView.visibility = GONE
        emptyStateView?.visibility = GONE
        enableFollow()
    }

    fun showDeviceList(devices: List<DeviceWithComponent>) {
        Logger.debug("showDeviceList:")
        clearFollow()
        emptyStateView?.visibility = GONE
        recyclerView.visibility = VISIBLE
        // A LinkedHashMap keeps the order in which user ids first appear: devices d1(u1), d2(u2),
        // d3(u1) give [(u1,[d1,d3]), (u2,[d2])].
        var devicesMap = LinkedHashMap<String, MutableList<DeviceWithComponent>>()
        for (deviceWithComponent in devices){
            devicesMap.getOrPut(deviceWithComponent.device.userId) { mutableListOf() }.add(deviceWithComponent)
        }
        val list: List<Pair<String, List<DeviceWithComponent>>> =  devicesMap.toList()

        val accountName = AccountHelper.getAccountName(context)
        // Only the current account's devices are listed in this case
        if(account != null &&AccountHelper.isInternationalAccount(context, account!!)){
            // Only entries whose userId equals the account name remain, so the adapter gets at
            // most one group.
            val list1 = devices.filter { deviceWithComponent -> deviceWithComponent.device.userId == accountName }
            var devicesMap1 = LinkedHashMap<String, MutableList<DeviceWithComponent>>()
            for (deviceWithComponent in list1){
                devicesMap1.getOrPut(deviceWithComponent.device.userId) { mutableListOf() }.add(deviceWithComponent)
            }
            val list1Result: List<Pair<String, List<DeviceWithComponent>>> =  devicesMap1.toList()
            deviceListAdapter.updateData(list1Result)
        }else{
            deviceListAdapter.updateData(list)
        }

    }

    /**
     * It turns follow on, so the owner can resize the sheet around the empty view.
     */
    fun showEmptyState() {
        Logger.debug(TAG, "showEmptyState:")
        enableFollow()
        emptyStateView?.visibility = VISIBLE
        recyclerView.visibility = GONE
    }

    fun showCloseButton() {
        closeButton.visibility = VISIBLE
    }


    /**
     * Devices whose userId equals the account name count as "my", and the rest as family: 5
     * devices with 2 matching give 2 and 3.
     */
    fun reportExposure() {
        val data = HashMap<String, Any>()
        val isLogin = AccountHelper.hasAccount(context)
        var myDeviceSize = 0
        if (allDeviceList.isNotEmpty() && isLogin) {
            val accountName = AccountHelper.getAccountName(context)
            allDeviceList.forEach {
                if (it.device.userId == accountName) {
                    myDeviceSize++
                }
            }
        }
        // One of three status labels is chosen: no account, an account with an empty list, or an
        // account with devices.
        val status = when {
            !isLogin -> "未登录"
            allDeviceList.isEmpty() -> "已登录不开启"
            else -> "已登录"
        }
        data["my_device_number"] = myDeviceSize
        data["family_device_number"] = allDeviceList.size - myDeviceSize
        data["page_status"] = status
        StatTracker.getInstance().recordExpose("expose_device_list", data)
    }



    fun setTitle(title: String) {
        this.titleView.text = title
    }

    /**
     * An empty list leads to the empty state instead of clearing the adapter.
     */
    fun showDevices(devices: List<DeviceWithComponent>) {
        if (devices.isEmpty()) {
            showEmptyState()
        } else {
            showDeviceList(devices)
        }
    }

    override fun onRegionChanged(numerator: Int, denominator: Int) {
        // Only a sheet judged too short forwards offsets. With half 400, expanded 1200 and
        // numerator 800, the fraction is (800-400)/(1200-400)=0.5, and values below half height
        // give negatives.
        if (emptyViewIsNormal != null && !emptyViewIsNormal!!){
            onSheetOffsetChanged(
                ((numerator - sheetViewHalfHeight) * 1.0
                        / (sheetViewExpandedHeight * 1.0 - sheetViewHalfHeight * 1.0)).toFloat()
            )
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        // Delegating to the list lets the enclosing sheet tell whether a drag should scroll the
        // rows or move the sheet.
        return recyclerView.canScrollVertically(direction)
    }


    fun isSecondListActionEnabled(): Boolean {
        return secondListActionListener?.isActionEnabled()?:false
    }

    private var secondListActionListener : SecondListActionListener? =null
    fun setSecondListActionListener(listener: SecondListActionListener?){
        secondListActionListener =listener
    }


    /**
     * Leaves same-address mode and restores the buttons and title. If allDeviceList is empty, the
     * rows on screen are left unchanged.
     */
    fun resetSheet() {
        showSameAddress = false
        Logger.info("allDeviceList isNotEmpty:${allDeviceList.isNotEmpty()}")
        closeButton.visibility = GONE
        if (showAddButton) {
            addButton.visibility = VISIBLE
        } else {
            addButton.visibility = GONE
        }
        if (allDeviceList.isNotEmpty()) {
            showDevices(allDeviceList)
        }
        titleView.text = listTitle
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.debug("onAttachedToWindow")
        // On each attach, it notifies the height listener, restarts the refresh loop and asks the
        // business layer to update the list.
        forceRefreshHeightListener.onForceRefresh()
        refreshAdapter()
        DeviceListBusiness.getInstance().updateListFromListViewOnAttached()

        // It walks up the parents to the nearest CustomBottomSheetView, and moves the offset
        // listener off an earlier sheet if the ancestor changed.
        var tempParent: View? = parent as View?
        while (tempParent != null) {
            if (tempParent is CustomBottomSheetView) {
                if (tempParent != customBottomSheetView && customBottomSheetView != null) {
                    customBottomSheetView?.removeOffsetListener(this)
                }
                customBottomSheetView = tempParent
                break
            }
            tempParent = tempParent.parent as? View
        }
        if (customBottomSheetView != null) {
            customBottomSheetView?.addOffsetListener(this)
            if(emptyViewIsNormal == null){
                // The sheet heights are read in a posted block, after the current main-thread work
                // finishes; while the posted check is pending, attaches repeat it.
                post {
                    val view = customBottomSheetView
                    if(view != null){
                        val viewHeight = view.halfHeight
                        sheetViewHalfHeight = viewHeight
                        sheetViewExpandedHeight = view.expandedHeight
                        Logger.debug("MIN_HALF_HEIGHT:${MIN_HALF_HEIGHT}" +" " +" viewHeight $viewHeight")
                        // A half height below MIN_HALF_HEIGHT counts as collapsed. Once
                        // emptyViewIsNormal is set, later attaches skip this check.
                        if(viewHeight < MIN_HALF_HEIGHT){
                            onSheetCollapsed()
                            emptyViewIsNormal = false
                        }else{
                            emptyViewIsNormal = true
                            onSheetExpanded()
                        }
                    }

                }
            }else if(!emptyViewIsNormal!!){
                // On later attaches of a collapsed sheet, the current offset is applied at once
                // from visibilityRegionHeight and the stored heights.
                onSheetOffsetChanged(((customBottomSheetView!!.visibilityRegionHeight
                        - sheetViewHalfHeight) * 1.0 / (sheetViewExpandedHeight * 1.0
                        - sheetViewHalfHeight * 1.0)).toFloat())
            }
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.debug("onDetachedFromWindow")
        // Only the refresh loop stops here; release must be called to drop the update listener.
        handle.removeMessages(msgRefresh)
    }

    fun addEmptyView() {
        // The subclass's emptyView is added hidden, and the state methods show it later.
        emptyStateView = emptyView
        emptyStateView?.visibility = GONE
        addView(emptyStateView)
    }

    abstract val emptyView: View

    fun setOnDeviceActionListener(listener: DeviceListCallbacks.OnDeviceActionListener) {
        // Row actions are forwarded straight to the adapter.
        deviceListAdapter.setOnDeviceActionListener(listener)
    }

    companion object {
        const val TAG = "FindDeviceListView"
    }
}
