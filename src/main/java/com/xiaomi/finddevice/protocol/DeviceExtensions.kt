/*
 * Extension helpers classify devices by their deviceType string and split multi-part earphones
 * into per-component views. A component id works as a bit mask: 1 is the left bud, 2 the right bud
 * and 4 the case, so 3, 5 and 6 name pairs and 0 the whole device. An FDevice paired with such an
 * id becomes a DeviceWithComponent. Lookups of component info, ids, icons, proximity and wearing
 * first branch on isSingleComponentDevice and, for earphones, on isFullVersion, because full
 * models resolve the whole device and case pairs to the case entry. Proximity and the binaural
 * check query shared singleton managers; the other helpers read only the device and their
 * arguments.
 */
package com.xiaomi.finddevice.protocol

import android.content.Context
import android.os.Build
import bluetooth.BluetoothCompat
import com.xiaomi.finddevice.R
import ble.broadcast.EarphoneComponent
import app.proxy.Logger
import devicepair.state.LyrDeviceStateManager
import app.devicestate.StateCache

/**
 * True on every release up to and including VANILLA_ICE_CREAM, and false on later ones.
 */
private fun isAndroidVAndBelow(): Boolean = Build.VERSION.SDK_INT <= Build.VERSION_CODES.VANILLA_ICE_CREAM

//是否 主账号耳机
fun FDevice.isMainAccount(): Boolean {
    // A missing accessory or earphone info gives null, which is not false, so such devices count
    // as not main-account.
    return accessoryDeviceInfo?.miEarphonesInfo?.isSubAccount() == false
}

//是否 Apple设备
fun FDevice.isIphone(): Boolean {
    return deviceType == "apple_iphone"
}


//是否 Apple设备
fun DeviceWithComponent.isIphone(): Boolean {
    return this.device.isIphone()
}

//是否 在追踪模式下
fun DeviceWithComponent.isTrackMode(): Boolean {
    // A non-empty eid on the wrapper marks tracking; null and "" both mean no tracking.
    return !this.eid.isNullOrEmpty()
}
//当前设备是否在拆包未开机状态
fun DeviceWithComponent.isInitializedFailed(): Boolean {
    val deviceType = this.device.deviceType
    // Device types outside this list can never be in the failed state.
    if (deviceType != "mi_earphones"
        && deviceType != "mi_tag"
        && deviceType != "mi_watch"
        && deviceType != "mi_band"
        && deviceType != "child_watch"
        && deviceType != "iot_device") {
        return false
    }
    val stage = this.device.accessoryDeviceInfo?.stage
    if (deviceType == "mi_tag") {
        // For tags, any stage except 2 counts as failed, including a missing stage.
        return stage == null || stage != 2
    }
    // For the other listed types, only stage 0 counts, so a missing stage gives false.
    return stage == 0
}

//是否 单组件名称的设备
fun FDevice.isSingleComponentDevice(): Boolean {
    val size = componentInfo?.size
    // A null component list counts as single, but an empty list has size 0 and does not.
    return size == null || size == 1
}

//是否 单组件名称的设备 + 苹果设备
fun FDevice.isSingleComponentDeviceOrAirPods(): Boolean {
    return isSingleComponentDevice() || "apple_airpods" == this.deviceType
}

//是否 两个体组件名的设备
fun DeviceWithComponent.isBinaural(): Boolean {
    // Single-component devices count as binaural without any further check.
    if (device.isSingleComponentDevice()) {
        return true
    }
    if (componentId != "1" && componentId != "2") {
        return false
    }
    // Only a live EarphoneComponent reporting both earbuds present makes a left or right bud
    // binaural.
    val localDevice = DeviceStatesManager.getInstance().getLocalDevice(device.fid, componentId)
    return localDevice is EarphoneComponent && localDevice.bothEarbudsPresent
}
//手表与手环使用 BR 模式
fun DeviceWithComponent.isBrMode(): Boolean {
    return this.isWatchOrBand()
}


//是否 全款耳机
fun FDevice.isFullVersion(): Boolean {
    return this.accessoryDeviceInfo?.isFullMode == true
}

//提供组件唯一标识
fun DeviceWithComponent.getFidOrDid(): String {
    val infos = device.componentInfo ?: emptyList()
    // A component missing from the list contributes "" rather than null, so combined ids still
    // concatenate. Example: "5" gives the did of "1" followed by the did of "4".
    val first = infos.firstOrNull { it.componentId == "1" }?.did ?: ""
    val second = infos.firstOrNull { it.componentId == "2" }?.did ?: ""
    val third = infos.firstOrNull { it.componentId == "4" }?.did ?: ""
    val result = Triple(first, second, third)
    return when (componentId) {
        "0" -> device.fid
        "1" -> result.first
        "2" -> result.second
        "4" -> result.third
        "3" -> result.first + result.second
        "5" -> result.first + result.third
        "6" -> result.second + result.third
        else -> ""
    }
}

fun FDevice.supportFindApp(): Boolean {
    //是否 在支持的设备类型内
    if(!FDevice.SUPPORT_DEVICE_TYPE.contains(deviceType)){
        return false
    }
    if(deviceType == "apple_airpods" && !BluetoothCompat.isSupported()){
        return false
    }
    //是否 不支持寻找的机型
    if(isAndroidVAndBelow() && isEarPhone()){
        return false
    }
    return true
}
//是否 默认字号且为简体中文(中国)
fun isDefaultFontAndChinese(context: Context): Boolean {
    val config = context.resources.configuration
    val fontScale = config.fontScale
    val locale = config.getLocales().get(0)
    val language = locale.language
    val country = locale.country
    // The small margin above 1.0 still counts as the default font size. Both language and country
    // must match, so zh-TW fails.
    val isFontScaleNormal = fontScale <= 1.03f
    val isChinese = language.equals("zh", ignoreCase = true) && country.equals("CN", ignoreCase = true)
    return isFontScaleNormal && isChinese
}

//========FDevice与DeviceWithComponent转换==========
@JvmOverloads
fun FDevice.toDeviceWithComponent(componentId:String, eid: String? = null) : DeviceWithComponent {
    return DeviceWithComponent(componentId, this, eid)
}
fun DeviceWithComponent.toFDevice() : FDevice {
    return device
}

fun List<FDevice>.toDeviceWithComponentList() : List<DeviceWithComponent> {
    // Every device in the list is wrapped as the whole device "0".
    return this.map {  it.toDeviceWithComponent("0") }
}
fun List<DeviceWithComponent>.toFDeviceList() : List<FDevice> {
    return this.map {  it.toFDevice() }
}

@Suppress("unused")
fun fakeFDevice(fid: String , deviceName: String, deviceType: String, supportCommand: List<Int>) : FDevice {
    Logger.log("fakeFDevice - fid: $fid, deviceName: $deviceName, deviceType: $deviceType")
    val remoteErrorTypes = emptyList<ComponentInfo>()
    val deviceNameAndImageInfo = DeviceNameAndImageInfo(emptyMap(),"{}")
    val deviceSessionInfo = DeviceSessionInfo("", "", "")
    val findMyInfo = FindMyInfo(null, null, null, null, null)
    return FDevice(
        fid, deviceType, "fake_user", "on", "normal",
        null, null, supportCommand, remoteErrorTypes, false, false,
        deviceNameAndImageInfo, "fake_device_name", deviceSessionInfo, findMyInfo, deviceName,
        false,  null, false, false, 
        "fake_strategy", null, null, null,
        null, null
    )
}

//是否 是手机或平板
fun DeviceWithComponent.isPhoneOrPad() : Boolean {
    return device.deviceType == "pad" || device.deviceType == "phone"
}

fun DeviceWithComponent.getCurrentComponentInfo(): ComponentInfo? {
    // A single-component device always maps to its first entry, whatever componentId is set.
    val wifiConnect = device.isSingleComponentDevice()
    if (wifiConnect) {
        return device.componentInfo?.firstOrNull()
    }
    val componentInfo = device.componentInfo ?: return null
    val isFullVersion = device.isFullVersion()
    return if (isFullVersion) {
        // Full models resolve the whole device and the case pairs 5 and 6 to the case entry "4".
        // Other ids, including "3", search for an entry with the same id.
        when (componentId) {
            "0", "5", "6" -> componentInfo.firstOrNull { it.componentId == "4" }
            else -> componentInfo.firstOrNull { it.componentId == this.componentId }
        }
    } else if (componentId == "0") {
        // Non-full models show the whole device through the left bud's entry.
        componentInfo.firstOrNull { it.componentId == "1" }
    } else {
        componentInfo.firstOrNull { it.componentId == this.componentId }
    }
}

fun FDevice.getCurrentComponentInfo(): ComponentInfo? {
    return componentInfo?.firstOrNull()
}

fun DeviceWithComponent.splitComponentIdsByChannelLevel(): String {
    val componentId = componentId
    val device = device
    if (device.isSingleComponentDevice()) {
        return componentId
    }
    val isFullVersion = device.isFullVersion()
    return if (isFullVersion) {
        // Full models collapse the whole device and case pairs onto the case "4". Example: "6"
        // becomes "4", while "3" passes through unchanged.
        when (componentId) {
                "0" -> "4"
                "1" -> "1"
                "2" -> "2"
                "5" -> "4"
                "6" -> "4"
                else -> componentId
        }
    } else {
        componentId
    }
}
 fun DeviceWithComponent.splitComponentIdsByChannelLevelForEid(): String {
    val componentId = componentId
    val device = device
    if (device.isSingleComponentDevice()) {
        return componentId
    }
    val isFullVersion = device.isFullVersion()
    return if (isFullVersion) {  /// 全款耳机
        when (componentId) {
        "0" -> "4"
        "1" ->{
            // A left or right bud becomes the pair "3" only when isBinaural confirms both buds are
            // present; otherwise it keeps its own id.
            if(isBinaural() == true){
                "3"
            }else{
                componentId
            }
        }
        "2" -> {
            if(isBinaural() == true){
                "3"
            }else{
                componentId
            }
        }
        "5" -> "4"
        "6" -> "4"
        else -> componentId
        }
    } else {
        componentId
    }
}

fun DeviceWithComponent.isIotDevice() : Boolean {
    return "iot_device" == device.deviceType
}

fun DeviceWithComponent.isAirPods() : Boolean {
    return this.device.deviceType == "apple_airpods"
}
fun FDevice.isAirPods() : Boolean {
    return this.deviceType == "apple_airpods"
}
fun DeviceWithComponent.isWatch() : Boolean {
    return "mi_watch" == this.device.deviceType
}

fun DeviceWithComponent.isWatchOrBand() : Boolean {
    return isWatch() || isBand()
}
fun DeviceWithComponent.isBand() : Boolean {
    return "mi_band" == this.device.deviceType
}
fun DeviceWithComponent.isEarPhone() : Boolean {
    return "mi_earphones" == this.device.deviceType
}
fun FDevice.isEarPhone() : Boolean {
    return "mi_earphones" == this.deviceType
}
fun FDevice.isBand() : Boolean {
    return "mi_band" == this.deviceType
}

fun DeviceWithComponent.isTAG() : Boolean {
    return "mi_tag" == this.device.deviceType
}
fun FDevice.isTAG() : Boolean {
    return "mi_tag" == this.deviceType
}
fun DeviceWithComponent.isThing() : Boolean {
    return "Thing" == this.device.showInPage
}
fun FDevice.isThing() : Boolean {
    return  "Thing" == this.showInPage
}
fun FDevice.isChildWatch() : Boolean {
    return  "child_watch" == this.deviceType
}
fun DeviceWithComponent.isLyraDevice() : Boolean {
    val did = device.accessoryDeviceInfo?.lyraDid
    // Only the presence of a non-empty lyraDid decides this; the device type plays no part.
    val isSubAccount = (did != null && did.isNotEmpty())
    return isSubAccount
}

fun FDevice.isLyraDevice() : Boolean {
    // This overload goes by device type instead, so it can disagree with the DeviceWithComponent
    // one.
    return isWatch() || isBand() || isIphone()
}
fun FDevice.isWatch() : Boolean {
    return  "mi_watch" == this.deviceType
}
fun DeviceWithComponent.isLyraComponentNear():Boolean{
    val fid = this.device.fid
    // Returns whatever the manager reports for this fid; the component id is not passed.
    val isconnect = LyrDeviceStateManager.getInstance().refreshConnectionStatus(fid)
    return isconnect
}

fun DeviceWithComponent.isWearing():Boolean {
    val componentInfos = device.componentInfo
    // A missing entry or status reads as not wearing.
    val wearing = componentInfos?.firstOrNull {it.componentId == this.componentId }?.miEarphonesComponentStatus?.wearing ?: false
    var result: Boolean
    try {
        result = if (device.isSingleComponentDevice()) {
            wearing
        } else {
            // Only single buds report wearing; merged ids and the case always give false.
            if (componentId == "1" || componentId == "2") {
                //分档
                wearing
            } else {
                //合并档和充电仓
                false
            }
        }
    } catch (e: Exception) {
        // Any exception during the check gives false.
        result = false
    }
    return result
}

//按耳机出入仓状态切分组件
fun FDevice.smartSplitByMiEarPhone() : List<DeviceWithComponent>{
    val onCaseState = mutableMapOf<String, Boolean>()
    val result = mutableListOf<DeviceWithComponent>()
    val arr = this.componentInfo ?: return result
    if (arr.isEmpty()){ return result}

    // A missing inBox is treated as in the case. Only the left and right entries decide the split
    // below.
    listOf("1", "2", "4").forEach { componentId ->
        onCaseState[componentId] = arr.firstOrNull{
            it.componentId == componentId
        }?.miEarphonesComponentStatus?.inBox ?: true
    }
    val isLeftOnCase = onCaseState["1"] == true
    val isRightOnCase = onCaseState["2"] == true
    // Both in the case shows one whole-device entry. Example: left out and right in gives "6"
    // (right plus case) and then "1" (left).
    if(isLeftOnCase && isRightOnCase){
        //都在仓内
        result.add(DeviceWithComponent("0", this))
    }else if(!isLeftOnCase && isRightOnCase){
        //左耳机出仓 右耳机在仓
        result.add(DeviceWithComponent("6", this))
        result.add(DeviceWithComponent("1", this))
    }else if(!isRightOnCase && isLeftOnCase){
        //右耳机出仓 左耳机在仓
        result.add(DeviceWithComponent("5", this))
        result.add(DeviceWithComponent("2", this))
    }else{
        //默认平铺 左 右 仓
        result.add(DeviceWithComponent("4", this))
        // When both buds are out, the case is listed first, then left, then right.
        result.add(DeviceWithComponent("1", this))
        result.add(DeviceWithComponent("2", this))
    }
    return result
}
//按组件切分耳机
fun FDevice.splitByComponentByMiEarPhone() : List<DeviceWithComponent>{
    val arr = this.componentInfo
    return if(arr.isNullOrEmpty()) {
        // With no component list, one whole-device wrapper is returned.
        listOf(this.toDeviceWithComponent("0"))
    }else {
         arr.map {
             DeviceWithComponent(it.componentId, this)
        }
    }
}

fun FDevice.shouldShowComponentListByMiEarphone():Boolean{
    val arr = this.componentInfo ?: return false
    val isLeftOnCase = arr.firstOrNull { it.componentId == "1" }?.miEarphonesComponentStatus?.inBox
    val isRightOnCase = arr.firstOrNull { it.componentId == "2" }?.miEarphonesComponentStatus?.inBox
    // True only when at least one bud reports inBox explicitly false. Null counts as in the case,
    // which matches smartSplitByMiEarPhone.
    return !(isLeftOnCase != false && isRightOnCase != false)
}

fun String.splitComponentIdsByBTLevel(): ArrayList<String> {
    val result = ArrayList<String>()
    // "0" is returned as is, not expanded into parts.
    if(this == "0") {
        result.add(this)
        return result
    }
    // A non-numeric id becomes 0 and yields an empty list. Example: "5" is binary 101 and gives
    // ["1", "4"].
    val decimalValue = this.toIntOrNull() ?: 0
    if((decimalValue and 1) != 0){
        result.add("1")
    }
    if((decimalValue and 2) != 0){
        result.add("2")
    }
    if((decimalValue and 4) != 0){
        result.add("4")
    }
    return result
}

fun DeviceWithComponent.splitComponentIdsByBTLevel(): ArrayList<String> {
    val result = ArrayList<String>()
    // Unlike the String overload, "0" expands to every listed component id, and to nothing when
    // the list is null.
    if(componentId == "0") {
        device.componentInfo?.forEach {
            result.add(it.componentId)
        }
        return result
    }
    val binaryString = componentId
    val decimalValue = binaryString.toIntOrNull() ?: 0
    val test1 = decimalValue and 1.toInt()

    if(test1 != 0){
        result.add("1")
    }
    val test2 = decimalValue and 2.toInt()
    if(test2 != 0){
        result.add("2")
    }
    val test3 = decimalValue and 4.toInt()
    if(test3 != 0){
        result.add("4")
    }
    return result
}
fun FDevice.componentIsNear(componentId: String):Boolean{
    // Pads, phones, child watches and iPhones never count as near.
    if(this.isPadOrPhone() || this.isChildWatch() || this.isIphone()) return false
    val info = StateCache.getInstance().getInfo(this.fid, componentId)
    if(info != null){
        // Any one of the cached near, mma or airpods flags is enough.
        if (info.isNear || info.mmaConnected || info.airpodsConnected) {
            return true
        }
    }
    if(this.isLyraDevice()){
        // For watch, band and iPhone types, the Lyra manager's answer is used when the cache has
        // no positive flag.
        val isconnect = LyrDeviceStateManager.getInstance().refreshConnectionStatus(this.fid)
        return isconnect
    }
    return false
}
fun DeviceWithComponent.componentIsNear():Boolean{
    // The channel-level id is used so that full models look up the whole device and case pairs
    // under the case "4".
    val s = this.splitComponentIdsByChannelLevel()
    return this.device.componentIsNear(s)
}

fun DeviceWithComponent.getDefaultIconRes():Int {
    // Unknown device types fall back to the phone icon.
    return when(device.deviceType){
        "phone" ->  R.drawable.ic_phone_default
        "pad" ->  R.drawable.ic_pad_default
        "apple_airpods" -> R.drawable.ic_airpods_default
        "mi_tag" -> R.drawable.ic_tag_default
        "apple_iphone" -> R.drawable.ic_phone_default
        "mi_watch" -> R.drawable.ic_mi_watch_default
        "mi_band" -> R.drawable.ic_mi_band_default
        "mi_earphones" -> {
            if(device.isSingleComponentDevice()){//单组件耳机
                R.drawable.ic_earphone_full_whole_default
            }else{
                // Full models have separate icons for every single part and pair. Non-full models
                // only distinguish the left and right buds and otherwise show the lite whole icon.
                if(device.isFullVersion()){ // 全款耳机
                    when(componentId){
                        "0" ->  R.drawable.ic_earphone_full_whole_default
                        "1" -> R.drawable.ic_earphone_left_default
                        "2" ->  R.drawable.ic_earphone_right_default
                        "4" ->  R.drawable.ic_earphone_case_default
                        "5" ->  R.drawable.ic_earphone_left_case_default
                        "6" ->  R.drawable.ic_earphone_right_case_default
                        "3" -> R.drawable.ic_earphone_lite_whole_default
                        else ->  R.drawable.ic_earphone_full_whole_default
                    }
                }else{// 副款耳机
                    when(componentId){
                        "0" -> R.drawable.ic_earphone_lite_whole_default
                        "1" -> R.drawable.ic_earphone_left_default
                        "2" -> R.drawable.ic_earphone_right_default
                        else -> R.drawable.ic_earphone_lite_whole_default
                    }
                }
            }
        }
        else -> R.drawable.ic_phone_default
    }
}
