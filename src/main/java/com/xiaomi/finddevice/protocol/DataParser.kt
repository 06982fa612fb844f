/*
 * Turns JSON text and org.json objects from server responses into the app's device, sharing,
 * lost-mode, wipe and trusted-location model objects. The public entry points take a response
 * string or an already-extracted JSONObject. The device list and device detail parsers both send
 * each device object through parseDeviceEntityV2, which calls the private helpers, one per nested
 * block. Missing keys mostly become org.json opt defaults or fixed fallbacks. Some entry points
 * catch parse failures and return empty, partial or null results, while parseSingleShareInfo and
 * parseMaskInfo let exceptions reach the caller.
 */
package com.xiaomi.finddevice.protocol

import app.proxy.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 解析 AccessoryDeviceInfo
 */
private fun parseAccessoryDeviceInfo(accessoryObj: JSONObject?): AccessoryDeviceInfo? {
    // Any exception thrown while building the nested objects is caught below. It is logged under
    // the parseDeviceEntityV2 tag and turned into a null accessory, so the enclosing device still
    // parses.
    return try {
        if (accessoryObj != null) {
            // 解析主要字段
            val deviceFindMode = accessoryObj.optString("deviceFindMode")
            // The device model comes from the "didModel" key, not a key named deviceModel. As with
            // the other optString reads here, a missing key gives an empty string rather than
            // null.
            val deviceModel = accessoryObj.optString("didModel")
            val modelName = accessoryObj.optString("modelName")
            val sn = accessoryObj.optString("sn")
            val mac = accessoryObj.optString("mac")
            val lyraDid = accessoryObj.optString("lyraDid")
            // optInt returns 0 when "stage" is absent or not numeric, so a missing stage cannot be
            // told apart from a real 0.
            val stage = accessoryObj.optInt("stage")
            val pdid = accessoryObj.optString("pdid")
            val externalDid = accessoryObj.optString("externalDid")

            // 解析 customInfo
            var customInfo: CustomInfo? = null
            // Each nested block is optional. optJSONObject returns null when the key is missing or
            // its value is not a JSON object, and the matching field is then left null.
            val customObj = accessoryObj.optJSONObject("customInfo")
            if (customObj != null) {
                customInfo = CustomInfo(
                    customObj.optString("name"),
                    customObj.optString("iconUrl"),
                    customObj.optString("iconId")
                )
            }

            // 解析 sessionInfo
            var sessionInfo: SessionInfo? = null
            val sessionObj = accessoryObj.optJSONObject("sessionInfo")
            if (sessionObj != null) {
                sessionInfo = SessionInfo(
                    sessionObj.optString("primaryKey"),
                    sessionObj.optString("secondaryKey")
                )
            }

            // 解析 miEarphonesInfo
            var miEarphonesInfo: MiEarphonesInfo? = null
            val miEarphonesObj = accessoryObj.optJSONObject("miEarphonesInfo")
            if (miEarphonesObj != null) {
                // canSwitchToMainRole is passed an explicit false default, which is also what
                // optBoolean gives for a missing key.
                miEarphonesInfo = MiEarphonesInfo(
                    miEarphonesObj.optString("leaMac"),
                    miEarphonesObj.optString("accountRole"),
                    miEarphonesObj.optBoolean("canSwitchToMainRole", false)
                )
            }

            // 解析 findMyInfo
            var findMyInfo: FindMyInfo? = null
            val findMyObj = accessoryObj.optJSONObject("findMyInfo")
            if (findMyObj != null) {
                // Positional order here is nextEidRoll, findMyIndexRange, updateTime, findMySeqno,
                // nearbyTotalSecs. This copy stays null when the block is absent, whereas
                // parseFindMyInfoFromAccessory builds a zero-filled FindMyInfo for the top-level
                // entity field.
                findMyInfo = FindMyInfo(
                    findMyObj.optInt("nextEidRoll"),
                    findMyObj.optInt("findMyIndexRange"),
                    findMyObj.optLong("updateTime"),
                    findMyObj.optLong("findMySeqno"),
                    findMyObj.optLong("nearbyTotalSecs")
                )
            }

            // 解析 rssiStrengthThreshold
            var rssiStrengthThreshold: RssiStrengthThreshold? = null
            val rssiObj = accessoryObj.optJSONObject("rssiStrengthThreshold")
            if (rssiObj != null) {
                rssiStrengthThreshold = RssiStrengthThreshold(
                    rssiObj.optInt("strongThreshold"),
                    rssiObj.optInt("weakThreshold")
                )
            }

            // Built whenever the input object exists, even if every key is missing. In that case
            // all strings are empty, stage is 0 and every sub-object is null.
            AccessoryDeviceInfo(
                deviceFindMode,
                deviceModel,
                modelName,
                sn,
                mac,
                lyraDid,
                stage,
                pdid,
                externalDid,
                customInfo,
                sessionInfo,
                miEarphonesInfo,
                findMyInfo,
                rssiStrengthThreshold
            )
        } else {
            null
        }
    } catch (e: Exception) {
        // The log tag names the caller rather than this function, which keeps all device-entity
        // parse errors under one tag.
        Logger.error("parseDeviceEntityV2", "parse accessoryDeviceInfo error: $e")
        null
    }
}

/**
 * 解析 ComponentInfo 列表
 */
private fun parseComponentList(componentListArray: JSONArray?): List<ComponentInfo>? {
        // A missing "componentList" array yields null, not an empty list. An array with no usable
        // entries also ends as null at the return below.
        if (componentListArray == null) {
                return null
        }

        val componentList = ArrayList<ComponentInfo>()

        for (i in 0 until componentListArray.length()) {
         // Entries that are not JSON objects are skipped, so the result can be shorter than the
         // array. Positions are not preserved.
         val componentObj = componentListArray.optJSONObject(i) ?: continue

        // 解析 supportCmds
        val supportCmds = ArrayList<Int>()
         val supportCmdsArray = componentObj.optJSONArray("supportCmds")
        if (supportCmdsArray != null) {
         for (j in 0 until supportCmdsArray.length()) {
                        // optInt gives 0 for entries that are not numbers, so a supportCmds array
                        // like ["x", 5] becomes [0, 5] rather than dropping the bad entry.
                        supportCmds.add(supportCmdsArray.optInt(j))
                }
        }

        // 解析 batteryInfo
        var batteryInfo: BatteryInfo? = null
        val batteryObj = componentObj.optJSONObject("batteryInfo")
        if (batteryObj != null) {
             // The battery level falls back to -1 instead of 0 when the key is missing, so a
             // missing reading stays distinct from an empty battery.
             batteryInfo = BatteryInfo(
                batteryObj.optInt("level", -1),
                batteryObj.optBoolean("charging"),
                batteryObj.optLong("clientUpdateTime")
         )
        }

        // 解析 noiseInfo
        var noiseInfo: NoiseInfo? = null
         val noiseObj = componentObj.optJSONObject("noiseInfo")
     if (noiseObj != null) {
             noiseInfo = NoiseInfo(
                noiseObj.optString("noiseStatus"),
               noiseObj.optLong("endTime"),
                noiseObj.optLong("updateTime")
          )
        }

              // 解析 miEarphonesComponentStatus
              var miEarphonesComponentStatus: MiEarphonesComponentStatus? = null
             val miEarphonesObj = componentObj.optJSONObject("miEarphonesComponentStatus")
            if (miEarphonesObj != null) {
               miEarphonesComponentStatus = MiEarphonesComponentStatus(
                     miEarphonesObj.optBoolean("wearing"),
                    miEarphonesObj.optBoolean("inBox")
               )
           }

       // 解析 locationList
       val locationList = ArrayList<LocationInfo>()
       val locationListArray = componentObj.optJSONArray("locationList")
       if (locationListArray != null) {
                for (j in 0 until locationListArray.length()) {
                        // Non-object entries in locationList are skipped, just like components.
                        val locationObj = locationListArray.optJSONObject(j) ?: continue

                        // 解析 gpsInfoTransformed
                        val gpsInfoList = ArrayList<GpsInfo>()
                        val gpsInfoArray = locationObj.optJSONArray("gpsInfoTransformed")
                        if (gpsInfoArray != null) {
                                for (k in 0 until gpsInfoArray.length()) {
                                        // Missing numeric keys come back from optDouble as NaN,
                                        // not 0. A GpsInfo with no latitude therefore carries NaN.
                                        val gpsObj = gpsInfoArray.optJSONObject(k) ?: continue
                                        gpsInfoList.add(
                                                GpsInfo(
                                                        gpsObj.optString("area"),
                                                        gpsObj.optBoolean("inChinaMainLand"),
                                                        gpsObj.optDouble("longitude"),
                                                        gpsObj.optDouble("latitude"),
                                                        gpsObj.optDouble("accuracy"),
                                                        gpsObj.optString("coordinateType"),
                                                        gpsObj.optString("address"),
                                                        gpsObj.optString("addressComponent")
                                                )
                                        )
                                }
                        }

                        // A location is kept even when it has no gpsInfoTransformed array. It then
                        // carries only its clientUpdateTime and an empty GPS list.
                        locationList.add(
                                LocationInfo(
                                        locationObj.optLong("clientUpdateTime"),
                                        gpsInfoList
                                )
                        )
                }
        }

                // 创建 ComponentInfo 对象
                val componentInfo = ComponentInfo(
                        componentObj.optString("did"),
                        componentObj.optString("componentId"),
                        supportCmds,
                        componentObj.optString("firmwareVersion"),
                        componentObj.optBoolean("online"),
                 noiseInfo,
                 miEarphonesComponentStatus,
                 batteryInfo,
                 if (locationList.isNotEmpty()) CopyOnWriteArrayList(locationList) else null,
                 null
        )

                // In the ComponentInfo above, the location list is copied into a
                // CopyOnWriteArrayList only when non-empty, and is null otherwise. The last
                // constructor argument is always passed as null.
                componentList.add(componentInfo)
        }

        // Mapping an empty result to null means callers see the same value for a missing array and
        // for one whose entries were all skipped.
        return if (componentList.isEmpty()) null else componentList
}

/**
 * 解析设备详情响应
 */
fun parseDeviceDetailResponse(jsonString: String): List<FDeviceEntity> {
    // The list holds at most one device, because the detail response carries a single "data"
    // object.
    val deviceList = ArrayList<FDeviceEntity>()

    try {
            // Malformed JSON throws here, and an exception from parseDeviceEntityV2 ends up in the
            // same catch. Both leave the list empty.
            val jsonObject = JSONObject(jsonString)

            // 获取设备信息对象
            val deviceObject = jsonObject.optJSONObject("data")

            // A response without a "data" object yields an empty list rather than an error.
            if (deviceObject != null) {
                    deviceList.add(parseDeviceEntityV2(deviceObject))
            }
    } catch (e: Exception) {
            // Failures are only printed, so callers cannot tell a parse error from a response
            // without data.
            e.printStackTrace()
    }

    return deviceList
}

/**
 * 解析单个 DeviceEntityV2 对象
 */
private fun parseDeviceEntityV2(deviceObject: JSONObject): FDeviceEntity {
        // parseDeviceEntityV2 maps one device JSON object to an FDeviceEntity by delegating each
        // nested block to its own helper. Top-level scalars use opt defaults: "ByTs" for
        // eidGenerationStrategy, "Device" for showInPage and false for the flags.
        val wipeInfoObj = deviceObject.optJSONObject("wipeInfo")
        val appleDeviceInfoObj = deviceObject.optJSONObject("appleDeviceInfo")
        val separateNotifyInfoObj = deviceObject.optJSONObject("separateNotifyInfo")
         var separateNotifyInfo: SeparateNotifyInfo?=null
          if (separateNotifyInfoObj != null) {
             // featureStatus defaults to "disable" when the block exists but lacks the key.
             // notifyFid uses a null fallback, so it stays null when absent.
             val featureStatus = separateNotifyInfoObj.optString("featureStatus", "disable")
            val notifyFid = separateNotifyInfoObj.optString("notifyFid", null)

            // 解析 locationIdList
            val locationIdList = ArrayList<Long>()
            // The same "locationIdList" array is read again as strings by parseTrustLocationInfo.
            // Here it is read as longs, and non-numeric entries become 0.
            val locationIdListArray = separateNotifyInfoObj.optJSONArray("locationIdList")
            if (locationIdListArray != null) {
             for (i in 0 until locationIdListArray.length()) {
                    locationIdList.add(locationIdListArray.optLong(i))
               }
         }

            // separateNotifyInfo is only built when the block is present. Its id list may be
            // empty.
            separateNotifyInfo = SeparateNotifyInfo(
             featureStatus,
                notifyFid,
                locationIdList
       )
        }
        // Each helper handles its own missing data. parseLostInfo and parseFindMyInfoFromAccessory
        // always return an object, while wipe, component, offline-find, accessory and
        // trust-location fields can be null.
        return FDeviceEntity(
            fid = deviceObject.optString("fid"),
            userId = deviceObject.optString("userId"),
            deviceType = deviceObject.optString("deviceType"),
            deviceCategory = deviceObject.optString("deviceCategory"),
            status = deviceObject.optString("status"),
            lostInfo = parseLostInfo( deviceObject.optJSONObject("lostModeInfo")),
            wipeInfo =  parseWipeInfo(wipeInfoObj),
            componentInfo =  parseComponentList(deviceObject.optJSONArray("componentList")),
            isLocating = deviceObject.optBoolean("isLocating", false),
            supportSms = deviceObject.optBoolean("supportSms", false),
            nameAndImage = deviceObject.optString("componentModelInfo", ""),
            deviceName = deviceObject.optString("deviceName", ""),
            findMyInfo = parseFindMyInfoFromAccessory(deviceObject),
            isShareLocation = deviceObject.optBoolean("shareLocation", false),
            offLineFindInfo = parseOfflineFindInfo(deviceObject.optJSONObject("offlineFindInfo")),
            eidGenerationStrategy = deviceObject.optString("eidGenerationStrategy", "ByTs"),
            deleteHistoryTime = deviceObject.optLong("deleteHistoryTime"),
            showTrackingAlert = deviceObject.optBoolean("showTrackingAlert", false),
            findAccountRole = deviceObject.optBoolean("findAccountRole", false),
            showInPage = deviceObject.optString("showInPage", "Device"),
            accessoryDeviceInfo = parseAccessoryDeviceInfo(deviceObject.optJSONObject("accessoryDeviceInfo")),
            trustLocationInfo =  parseTrustLocationInfo( deviceObject.optJSONObject("separateNotifyInfo")),
             appleDeviceInfo= if (appleDeviceInfoObj != null) {
                // notificationPermissionOk is the one flag in this block that defaults to true,
                // and the other booleans default to false. The whole object is null only when the
                // appleDeviceInfo key is missing or not an object.
                AppleDeviceInfo(
                    accessLocationPermissionOk = appleDeviceInfoObj.optBoolean("accessLocationPermissionOk", false),
                    connectDeviceLyraDid = appleDeviceInfoObj.optString("connectDeviceLyraDid", ""),
                    btState = appleDeviceInfoObj.optString("btState", ""),
                    pairingWithConnectDevice = appleDeviceInfoObj.optBoolean("pairingWithConnectDevice", false),
                    notificationPermissionOk = appleDeviceInfoObj.optBoolean("notificationPermissionOk", true),
                    deviceLyraDid = appleDeviceInfoObj.optString("deviceLyraDid", ""),
                    deviceId = appleDeviceInfoObj.optString("deviceId", ""),
                    deviceName = appleDeviceInfoObj.optString("deviceName", "")
                )
            } else null,
                separateNotifyInfo=separateNotifyInfo
        )
}


/**
 * 解析设备列表响应
 */
fun parseDeviceListResponse(jsonString: String): DeviceListResult {
    // Both lists are filled in place, so entries added before an exception survive into the
    // fallback result returned after the catch.
    val devicesList = ArrayList<FDeviceEntity>()
    val familyInfoList = ArrayList<FamilyInfo>()

    // These three are read before any list parsing. A later exception still returns them in the
    // fallback result, and a failure while parsing the JSON keeps them at false, null and false.
    var hasMore = false
    var nextToken: String? = null
    var hasFamily = false

    try {
        val jsonObject = JSONObject(jsonString)

        // 提取 hasMore
        hasMore = jsonObject.optBoolean("hasMore", false)
        // 提取 nextToken
        nextToken = jsonObject.optString("nextToken", null)
        // hasFamily is read separately from familyInfo. It is not derived from whether that array
        // has entries.
        hasFamily = jsonObject.optBoolean("hasFamily", false)
        // 解析 familyInfo
        val familyInfoArray = jsonObject.optJSONArray("familyInfo")
        if (familyInfoArray != null) {
            for (i in 0 until familyInfoArray.length()) {
                // getJSONObject throws when an entry is not an object. That aborts the loop and
                // skips deviceList entirely; for example, with a second entry that is a string,
                // the result holds one family and no devices.
                val familyObject = familyInfoArray.getJSONObject(i)
                val sharePermissionObject =
                    familyObject.optJSONObject("sharePermission")
                val locationObject = familyObject.optJSONObject("location")
                val receiptObject = locationObject?.optJSONObject("receipt")
                // The location comes from location.receipt. When either level is missing,
                // parseLocationInfo returns all-null fields instead of failing.
                val locationDetails = parseLocationInfo(receiptObject)
                familyInfoList.add(
                    FamilyInfo(
                        userId = familyObject.optString("userId"),
                        nickname = familyObject.optString("nickname"),
                        icon = familyObject.optString("icon"),
                        shareLocationToOther = sharePermissionObject?.optString("statusToOther"),
                        shareLocationFromOther = sharePermissionObject?.optString("statusFromOther"),
                        infoTime = locationDetails.infoTime,
                        latitude = locationDetails.latitude,
                        longitude = locationDetails.longitude,
                        address = locationDetails.address,
                        accuracy = locationDetails.accuracy,
                        addressComponent = locationDetails.addressComponent
                    )
                )
            }
        }

        // Devices are parsed only after every family entry has succeeded, in array order.
        val deviceListArray = jsonObject.optJSONArray("deviceList")
        if (deviceListArray != null) {
            for (i in 0 until deviceListArray.length()) {
                // getJSONObject throws on a non-object entry, which ends parsing here with the
                // devices collected so far kept.
                val deviceObject = deviceListArray.getJSONObject(i) ?: continue
                // Each device goes through the same parseDeviceEntityV2 used by
                // parseDeviceDetailResponse.
                devicesList.add(parseDeviceEntityV2(deviceObject))
            }
        }

        // 返回 DeviceListResult 类型
        return DeviceListResult(
            deviceEntities = devicesList,
            familyInfos = familyInfoList,
            hasMore = jsonObject.optBoolean("hasMore", false),
            nextToken =  jsonObject.optString("nextToken", ""),
            hasFamily = jsonObject.optBoolean("hasFamily", false)
        )
    } catch (e: Exception) {
        // On failure the partially filled lists and any flags already read are returned below
        // instead of throwing.
        e.printStackTrace()
    }

    // In this path nextToken keeps the null fallback from its earlier read. The success path above
    // reads it again with an empty-string fallback.
    return DeviceListResult(devicesList, familyInfoList, hasMore, nextToken, hasFamily)
}

/**
 * 从accessoryDeviceInfo中解析FindMyInfo，如果没有则返回默认对象
 */
private fun parseFindMyInfoFromAccessory(deviceObject: JSONObject): FindMyInfo {
        // 首先尝试从accessoryDeviceInfo中获取findMyInfo
        val accessoryDeviceInfoObj = deviceObject.optJSONObject("accessoryDeviceInfo")
        // findMyInfo is read from inside accessoryDeviceInfo, not from the device's top level.
        // Either level being absent leads to the zero default below.
        val findMyInfoObj = accessoryDeviceInfoObj?.optJSONObject("findMyInfo")

       // When the block exists, missing keys still become 0 through optInt and optLong. A
       // present-but-empty block therefore matches the default object.
       if (findMyInfoObj != null) {
        return FindMyInfo(
            nextEidRoll = findMyInfoObj.optInt("nextEidRoll"),
                findMyIndexRange = findMyInfoObj.optInt("findMyIndexRange"),
                findMySeqno = findMyInfoObj.optLong("findMySeqno"),
                updateTime = findMyInfoObj.optLong("updateTime"),
                nearbyTotalSecs = findMyInfoObj.optLong("nearbyTotalSecs")
        )
}

        // 如果没有找到findMyInfo，返回默认的FindMyInfo对象
        return FindMyInfo(
        nextEidRoll = 0,
                findMyIndexRange = 0,
                updateTime = 0,
                findMySeqno = 0,
                nearbyTotalSecs = 0
        )
}

/**
 * Only the first entry of the location array is read. GPS points from later entries are ignored.
 */
fun parseGpsInfoListFromLocationList(locationListStr: String?): List<GpsInfo> {
        val gpsInfoList = mutableListOf<GpsInfo>()
         // A null or empty string returns an empty list without attempting to parse.
         if (!locationListStr.isNullOrEmpty()) {
               try {
            // The input must be a JSON array, such as the locationList string stored on ShareInfo.
            // An object string throws and ends in the catch.
            val locationListArray = JSONArray(locationListStr)
            if (locationListArray.length() > 0) {
                       // getJSONObject throws if the first entry is not an object, so the result
                       // is then empty.
                       val firstLocationObj = locationListArray.getJSONObject(0)
                                               val gpsInfoArray = firstLocationObj.optJSONArray("gpsInfoTransformed")
                           if (gpsInfoArray != null) {
                                for (i in 0 until gpsInfoArray.length()) {
                     // A non-object GPS entry throws here, and the list keeps the points added
                     // before it.
                     val gpsObj = gpsInfoArray.getJSONObject(i)
                            val gpsInfo = GpsInfo(
                                      gpsObj.optString("area"),
                                      gpsObj.optBoolean("inChinaMainLand"),
                                       gpsObj.optDouble("longitude"),
                                      gpsObj.optDouble("latitude"),
                                     gpsObj.optDouble("accuracy"),
                                     gpsObj.optString("coordinateType"),
                                  gpsObj.optString("address"),
                                 gpsObj.optString("addressComponent")
                     )
                          gpsInfoList.add(gpsInfo)
                 }
              }
         }
    }
               catch ( e:Exception) {
                // Errors are only printed, and whatever was collected is returned.
                e.printStackTrace()
            }
           }
         return gpsInfoList
   }


    /**
     * Every field is null when the receipt object is null. When gpsInfo is present but lacks a
     * numeric key, optDouble yields NaN rather than null.
     */
    private fun parseLocationInfo(jsonObject: JSONObject?): LocationDetails {
        return LocationDetails(
            infoTime = jsonObject?.optLong("infoTime"), // Top level
            latitude = jsonObject?.optJSONObject("gpsInfo")?.optDouble("latitude"),
            longitude = jsonObject?.optJSONObject("gpsInfo")?.optDouble("longitude"),
            address = jsonObject?.optJSONObject("gpsInfo")?.optString("address"),
            accuracy = jsonObject?.optJSONObject("gpsInfo")?.optString("accuracy"),
            addressComponent = jsonObject?.optJSONObject("gpsInfo")?.optString("addressComponent")
        )
    }


    /**
 * 解析 lostModeInfo JSON 字段
 * 如果 lostModeInfo 为空或解析失败，返回默认的 LostModeInfo
 */
 private fun parseLostInfo(lostModeInfoJson: JSONObject?): LostModeInfo {
    // An absent or empty lostModeInfo object, or any exception, yields a LostModeInfo with status
    // "disable", empty texts and execution status "UNKNOWN" at time 0. Callers therefore never
    // receive null.
    return try {
        // 如果 lostModeInfoJson 为空或长度为0，返回默认值
        if (lostModeInfoJson == null || lostModeInfoJson.length() == 0) {
            // This return exits the whole function from inside the try, skipping the field
            // parsing.
            return LostModeInfo(
                status = "disable",
                message = "",
                smsFoundNotify = "",
                executionInfo = LostModeExecutionInfo(
                    executionStatus = "UNKNOWN",
                    executionTime = 0L
                )
            )
        }

        // 尝试解析
        val status = lostModeInfoJson.optString("status")
        val message =lostModeInfoJson.optString("message")
        // The notify text is read from the "onlineNotify" key, while parseLostModeInfo reads
        // "foundNotify" into the same field.
        val foundNotify =lostModeInfoJson.optString("onlineNotify")

        // 解析 executionInfo
        val executionInfoObj =lostModeInfoJson.optJSONObject("executionInfo")
        // A missing executionInfo becomes "UNKNOWN" with time 0, the same value as the
        // empty-object default.
        val executionInfo = if (executionInfoObj != null) {
            LostModeExecutionInfo(
                executionStatus = executionInfoObj.optString("executionStatus"),
                executionTime = executionInfoObj.optLong("executionTime")
            )
        } else {
            LostModeExecutionInfo(
                executionStatus = "UNKNOWN",
                executionTime = 0L
            )
        }

        LostModeInfo(
            status = status,
            message = message,
            smsFoundNotify = foundNotify,
            executionInfo = executionInfo
        )
    } catch (e: Exception) {
        // Reached only if an org.json call throws, since the opt reads themselves return defaults.
        Logger.error("DataParser", "parse lostInfo error: $e")
        LostModeInfo(
            status = "disable",
            message = "",
            smsFoundNotify = "",
            executionInfo = LostModeExecutionInfo(
                executionStatus = "UNKNOWN",
                executionTime = 0L
            )
        )
    }
}

/**
 * Unlike parseLostInfo, a null input gives null, and an empty object still builds a LostModeInfo.
 * For an empty object, status and message are empty rather than "disable".
 */
fun parseLostModeInfo(lostModeInfoJson: JSONObject?): LostModeInfo? {
        if (lostModeInfoJson == null) {
              return null
        }
            val status = lostModeInfoJson.optString("status")
        val message = lostModeInfoJson.optString("message")
            val foundNotify = lostModeInfoJson.optString("foundNotify")

            // 解析 executionInfo
           val executionInfoObj = lostModeInfoJson.optJSONObject("executionInfo")
            // Without executionInfo the status is an empty string and the time is 0, not
            // "UNKNOWN". The nested reads also default to "" and 0.
            val executionInfo = LostModeExecutionInfo(
            executionStatus = executionInfoObj?.optString("executionStatus", "") ?: "",
                executionTime = executionInfoObj?.optLong("executionTime", 0L) ?: 0L
        )

        return LostModeInfo(
                status = status,
            message = message,
                smsFoundNotify = foundNotify,
                executionInfo = executionInfo
        )


}

/**
 * Missing keys become empty strings through optString. No exception is caught here.
 */
fun parseMaskInfo(jsonObject: JSONObject): MaskInfo {
        val maskPhone = jsonObject.optString("maskPhone")
        val maskUserId = jsonObject.optString("maskUserId")
        return MaskInfo(maskPhone, maskUserId)
}

/**
 * 解析 OfflineFindInfo
 */
private fun parseOfflineFindInfo(offlineFindInfoObj: JSONObject?): OfflineFindInfo? {
        // A null input returns null before any parsing. Any exception is logged and also returns
        // null.
        return try {
        if ( offlineFindInfoObj != null) {
            // 解析主要字段
            val status = offlineFindInfoObj.optString("status")
            // Each of these counters falls back to 0 when missing.
            val openOfflineFindSeq = offlineFindInfoObj.optLong("openOfflineFindSeq", 0L)
            val openOfflineFindTs = offlineFindInfoObj.optLong("openOfflineFindTs", 0L)
            val nearbyTotalSecs = offlineFindInfoObj.optLong("nearbyTotalSecs", 0L)

            // 解析 offlineFindEncryptInfo
            var offlineFindEncryptInfo: OfflineFindEncryptInfo? = null
            val encryptInfoObj = offlineFindInfoObj.optJSONObject("offlineFindEncryptInfo")
            if (encryptInfoObj != null) {
                // All encryption fields are copied as the raw strings the server sends. Only
                // appKeyVersion is numeric and defaults to 0.
                offlineFindEncryptInfo = OfflineFindEncryptInfo(
                    appKeyVersion = encryptInfoObj.optLong("appKeyVersion", 0L),
                    encryptedRootKey = encryptInfoObj.optString("encryptedRootKey"),
                    iv = encryptInfoObj.optString("iv"),
                    rootKeyIv = encryptInfoObj.optString("rootKeyIv"),
                    algorithmType = encryptInfoObj.optString("algorithmType")
                )
            }

            // 解析 offlineFindPolicy
            var offlineFindPolicy: OfflineFindPolicy? = null
            // The policy carries only advRollingInterval, which defaults to 0 when the key is
            // missing.
            val policyObj = offlineFindInfoObj.optJSONObject("offlineFindPolicy")
            if (policyObj != null) {
                offlineFindPolicy = OfflineFindPolicy(
                    advRollingInterval = policyObj.optLong("advRollingInterval", 0L)
                )
            }

            OfflineFindInfo(
                status = status,
                openOfflineFindSeq = openOfflineFindSeq,
                openOfflineFindTs = openOfflineFindTs,
                encryptInfo = offlineFindEncryptInfo,
                policy = offlineFindPolicy,
                nearbyTotalSecs = nearbyTotalSecs
            )
        } else null
    } catch (e: Exception) {
        Logger.error("parseDeviceEntityV2", "parse offlineFindInfo error: $e")
        null
    }
}

/**
 * Nothing here is caught. Malformed JSON or a missing "userInfo" object throws to the caller,
 * unlike the list version, which swallows errors.
 */
fun parseSingleShareInfo(jsonString: String): ShareInfo {
        val jsonObject = JSONObject(jsonString)
        val userInfoObject = jsonObject.getJSONObject("userInfo")
        val userId = userInfoObject.optString("userId")
        val nickName =userInfoObject.optString("nickname")
        val icon = userInfoObject.optString("icon")
        val sharePermissionObject =
         jsonObject.optJSONObject("sharePermission")
        // Both statuses are null when "sharePermission" is absent entirely. They are "off" when
        // the object exists but lacks the key.
        val statusToOther = sharePermissionObject?.optString("statusToOther", "off")
        val statusFromOther = sharePermissionObject?.optString("statusFromOther", "off")
        val locationList = jsonObject.optJSONArray("locationList")

        // The full location array is kept as a JSON string, in the form
        // parseGpsInfoListFromLocationList reads back.
        val locationListStr = locationList?.toString()
         var clientUpdateTime: Long? = null
     var latitude: Double? = null
           var longitude: Double? = null
          var address: String?  = null
           var accuracy: String?  = null
       var addressComponent: String?  = null
        // Only the first location and its first GPS point fill the flat fields. Later points
        // survive only inside locationListStr.
        if (locationList != null && locationList.length() > 0) {
                val locationObj = locationList.optJSONObject(0)
              val updateTime = locationObj?.optLong("clientUpdateTime")
                val gpsInfoTransformedArray = locationObj?.optJSONArray("gpsInfoTransformed")
              if (gpsInfoTransformedArray != null && gpsInfoTransformedArray.length() > 0) {
            val gpsObj = gpsInfoTransformedArray.optJSONObject(0)
                // If the first GPS entry is missing, the time and coordinates all stay null, even
                // when the location has a clientUpdateTime.
                if (gpsObj != null) {
                        // 仅在存在 GPS 信息时记录更新时间
                        clientUpdateTime = updateTime
                        latitude = gpsObj.optDouble("latitude")
                         longitude = gpsObj.optDouble("longitude")
                        address = gpsObj.optString("address")
                     // Accuracy goes through Double.toString. A value of 35 becomes "35.0", and a
                     // missing key gives NaN, which becomes "NaN".
                     accuracy = gpsObj.optDouble("accuracy").toString()
                       addressComponent = gpsObj.optString("addressComponent")
                    }
                }
        }

        return ShareInfo(
            userId = userId,
            nickname = nickName,
            icon = icon,
            shareLocationToOther = statusToOther,
            shareLocationFromOther = statusFromOther,
            infoTime = clientUpdateTime,
            latitude = latitude,
            longitude = longitude,
            address = address,
            accuracy = accuracy,
             addressComponent = addressComponent ,
            locationList = locationListStr
        )
}

/**
 * 解析ThingsPolicyInfo JSON字段
 */
fun parseThingsPolicyInfo(thingsPolicyInfoObj: JSONObject?): ThingsPolicyInfo? {
    // A null input gives null. Any present object, even an empty one, yields a policy with all
    // flags false.
    if (thingsPolicyInfoObj == null) return null
    
    val supportBind = thingsPolicyInfoObj.optBoolean("supportBind", false)
    val thingsBindPicturesObj = thingsPolicyInfoObj.optJSONObject("thingsBindPictures")
    // Every picture field defaults to an empty string, so a present-but-empty thingsBindPictures
    // gives eight empty strings rather than null.
    val thingsBindPictures = if (thingsBindPicturesObj != null) {
        ThingsBindPictures(
            discover = thingsBindPicturesObj.optString("discover", ""),
            binding = thingsBindPicturesObj.optString("binding", ""),
            bindFail = thingsBindPicturesObj.optString("bindFail", ""),
            search = thingsBindPicturesObj.optString("search", ""),
            searchDark = thingsBindPicturesObj.optString("searchDark", ""),
            uwbSearch = thingsBindPicturesObj.optString("uwbSearch", ""),
            uwbInit = thingsBindPicturesObj.optString("uwbInit", ""),
            uwbWalking = thingsBindPicturesObj.optString("uwbWalking", "")
        )
    } else null
    val supportIntoDetailPage = thingsPolicyInfoObj.optBoolean("supportIntoDetailPage", false)
    val supportOtherTip = thingsPolicyInfoObj.optBoolean("supportOtherTip", false)
    return ThingsPolicyInfo(
        supportBind = supportBind,
        thingsBindPictures = thingsBindPictures,
        supportIntoDetailPage = supportIntoDetailPage,
        supportOtherTip = supportOtherTip
    )
}

/**
 * 解析 separateNotifyInfo JSON字段，提取 TrustLocationInfo Map
 */
private fun parseTrustLocationInfo(separateNotifyInfoObj: JSONObject?): Map<String, TrustLocationInfo>? {
    // Builds a map keyed by each id in locationIdList. The matching detail object is looked up as
    // a sibling key on the same separateNotifyInfo object.
    try {
        if (separateNotifyInfoObj == null) {
            return null
        }

        // Without this array nothing is added, and the function returns null below.
        val locationIdListArray = separateNotifyInfoObj.optJSONArray("locationIdList")


        val trustLocationInfoMap = mutableMapOf<String, TrustLocationInfo>()

        if (locationIdListArray != null) {
            for (i in 0 until locationIdListArray.length()) {
                // optString turns a numeric id such as 123 into the key "123". Duplicate ids keep
                // only the last parsed value.
                val locationId = locationIdListArray.optString(i)
                val locationInfoObj = separateNotifyInfoObj.optJSONObject(locationId.toString())

                // A listed id with no matching object still gets an entry, so the map size always
                // equals the number of distinct ids.
                val trustLocationInfo = if (locationInfoObj != null) {
                    parseTrustLocationInfoFromJson(locationInfoObj)
                } else {
                    // 如果找不到对应的locationInfo，创建默认对象
                    TrustLocationInfo(
                        locationName = "",
                        radius = 0,
                        gpsInfos = emptyList(),
                        imgInfo = null
                    )
                }

                trustLocationInfoMap[locationId] = trustLocationInfo
            }
        }

        // An empty map becomes null, so an empty id list and a missing one look the same to
        // callers.
        return if (trustLocationInfoMap.isEmpty()) null else trustLocationInfoMap
    } catch (e: Exception) {
        // The same log tag as the other device-entity helpers. Errors give null instead of failing
        // the device.
        Logger.error("parseDeviceEntityV2", "parse trustLocationInfo error: $e")
        return null
    }
}

/**
 * 从 JSONObject 解析单个 TrustLocationInfo
 */
private fun parseTrustLocationInfoFromJson(locationInfoObj: JSONObject): TrustLocationInfo {
    // Builds one TrustLocationInfo from an object holding radius, locationName, gpsInfos and
    // imgInfo. Both parseTrustLocationInfo and parseTrustLocationResponse call it.
    Logger.debug("parseDeviceEntityV2", "parseTrustLocationInfoFromJson: $locationInfoObj")
    // A missing radius becomes 100, not 0.
    val radius = locationInfoObj.optInt("radius", 100)
    val locationName = locationInfoObj.optString("locationName", "")

    val gpsInfos = mutableListOf<GpsLocationInfo>()
    val gpsInfosArray = locationInfoObj.optJSONArray("gpsInfos")
    if (gpsInfosArray != null) {
        for (i in 0 until gpsInfosArray.length()) {
            // Non-object entries in gpsInfos are skipped. A missing latitude or longitude comes
            // back from optDouble as NaN.
            val gpsObj = gpsInfosArray.optJSONObject(i)
            if (gpsObj != null) {
                val gpsInfo = GpsLocationInfo(
                    latitude = gpsObj.optDouble("latitude"),
                    longitude = gpsObj.optDouble("longitude"),
                    name = gpsObj.optString("name", ""),
                    address = gpsObj.optString("address", ""),
                    coordinateType = gpsObj.optString("coordinateType", "")
                )
                gpsInfos.add(gpsInfo)
            }
        }
    }

    // The image is optional. When present, its expiry is read from "objectUrlExpireMillis" into
    // expireAt, defaulting to 0.
    val imgInfonObj = locationInfoObj.optJSONObject("imgInfo")
    val imgInfo= if (imgInfonObj!=null) {
        ImgInfo(
            objectName = imgInfonObj.optString("objectName",""),
            objectUrl = imgInfonObj.optString("objectUrl",""),
            expireAt = imgInfonObj.optLong("objectUrlExpireMillis",0),
        )
    } else
        null
    Logger.debug("parseDeviceEntityV2", "parseTrustLocationInfoFromJsons" + imgInfo)


    return TrustLocationInfo(
        locationName=locationName,
        radius = radius,

        gpsInfos = gpsInfos,
        imgInfo = imgInfo
    )
}

/**
 * Unlike parseTrustLocationInfo, entries come from a "locationList" array, and each entry carries
 * its own id field.
 */
fun parseTrustLocationResponse(jsonObject:JSONObject): TrustLocationWithId {


    val trustLocationInfoMap = mutableMapOf<String, TrustLocationInfo>()

    val locationList = jsonObject.optJSONArray("locationList")

    if (locationList != null) {
        for (i in 0 until locationList.length()) {
            val locationObj = locationList.optJSONObject(i)
            if (locationObj != null) {
                // The id is read as a long and then stringified. An entry without
                // "trustedLocationId" gets the key "0", so several such entries replace each
                // other.
                val locationId = locationObj.optLong("trustedLocationId").toString()
                val trustLocationInfo = parseTrustLocationInfoFromJson(locationObj)
                trustLocationInfoMap[locationId] = trustLocationInfo
            }
        }
    }
    Logger.debug("parseDeviceEntityV3", "parseTrustLocationResponse: ${TrustLocationWithId(trustLocationInfoMap)}")
    // A missing or empty list yields a wrapper around an empty map, not null.
    return TrustLocationWithId(trustLocationInfoMap)
}


/**
 * Applies the same per-user mapping as parseSingleShareInfo to every element of "userList".
 */
fun parseUserInfoResponseForShareList(jsonString: String): List<ShareInfo> {
        val sahreInfoList = ArrayList<ShareInfo>()

        try {
                val jsonObject = JSONObject(jsonString)
                // A missing "userList" returns an empty list without error.
                val userListArray = jsonObject.optJSONArray("userList")
                if (userListArray != null) {
                        for (i in 0 until userListArray.length()) {
                         // getJSONObject throws on a non-object entry or a missing "userInfo".
                         // That stops the loop, and the catch keeps the users added so far.
                         val userObject = userListArray.getJSONObject(i)
                            val userInfoObject = userObject.getJSONObject("userInfo")
                                val userId = userInfoObject.optString("userId")
                                      val nickName =userInfoObject.optString("nickname")
                             val icon = userInfoObject.optString("icon")
                              val sharePermissionObject =
                                       userObject.optJSONObject("sharePermission")
                             // The status is null when "sharePermission" is missing, and "off"
                             // when only the key is missing.
                             val statusToOther = sharePermissionObject?.optString("statusToOther", "off")
                          val statusFromOther = sharePermissionObject?.optString("statusFromOther", "off")

                        val locationList = userObject.optJSONArray("locationList")
                        // 将 locationList 转换为 String
                        val locationListStr = locationList?.toString()

                        var clientUpdateTime: Long? = null
                        var latitude: Double? = null
                          var longitude: Double? = null
                        var address: String?  = null
                        var accuracy: String?  = null
                          var addressComponent: String?  = null
                      // Only the first location's first GPS point fills the flat fields. The whole
                      // array stays available as a string.
                      if (locationList != null && locationList.length() > 0) {
                           val locationObj = locationList.optJSONObject(0)
                             val updateTime = locationObj?.optLong("clientUpdateTime")
                                val gpsInfoTransformedArray = locationObj?.optJSONArray("gpsInfoTransformed")
                               if (gpsInfoTransformedArray != null && gpsInfoTransformedArray.length() > 0) {
                                val firstGpsObj = gpsInfoTransformedArray.optJSONObject(0)
                                 if (firstGpsObj != null) {
                                  // 仅在存在 GPS 信息时记录更新时间
                                  clientUpdateTime = updateTime
                                  latitude = firstGpsObj.optDouble("latitude")
                                   longitude = firstGpsObj.optDouble("longitude")
                                address = firstGpsObj.optString("address")
                                    // Accuracy becomes text through Double.toString, for example
                                    // 12.5 gives "12.5" and a missing key gives "NaN".
                                    accuracy = firstGpsObj.optDouble("accuracy").toString()
                                  addressComponent = firstGpsObj.optString("addressComponent")
                             }
                  }
             }


                                val shareInfo = ShareInfo(
                                        userId = userId,
                                  nickname = nickName,
                                       icon = icon,
                               shareLocationToOther = statusToOther,
                                 shareLocationFromOther = statusFromOther,
                        infoTime = clientUpdateTime,
                                latitude = latitude,
                               longitude = longitude,
                                   address = address,
                                  accuracy = accuracy,
                                addressComponent = addressComponent ,
                         locationList = locationListStr
                      )
                     sahreInfoList.add(shareInfo)
                        }
                }
          } catch (e: Exception) {
                // Failures are only printed, and the partial list is returned.
                e.printStackTrace()
          }

        return sahreInfoList
}




    /**
 * 解析 WipeInfo JSON 字段
 * 如果 wipeInfo 为空，返回 null
 */
private fun parseWipeInfo(wipeInfoJsonObj: JSONObject?): WipeInfo? {
       // A null input returns null before any field is read.
       if (wipeInfoJsonObj == null){
               return null
        }
        return try {
            val status = wipeInfoJsonObj.optString("status")
            val contact = wipeInfoJsonObj.optString("contact")
            // A missing supportContact reads as false.
            val supportContact = wipeInfoJsonObj.optBoolean("supportContact")

            // 解析 executionInfo
            val executionInfoObj = wipeInfoJsonObj.optJSONObject("executionInfo")
            // A missing executionInfo becomes "UNKNOWN" at time 0, unlike parseWipeInfoFromString,
            // which leaves it null.
            val executionInfo = if (executionInfoObj != null) {
                WipeExecutionInfo(
                    executionStatus = executionInfoObj.optString("executionStatus"),
                    executionTime = executionInfoObj.optLong("executionTime")
                )
            } else {
                WipeExecutionInfo(
                    executionStatus = "UNKNOWN",
                    executionTime = 0L
                )
            }

            WipeInfo(
                status = status,
                contact = contact,
                executionInfo = executionInfo,
                supportContact = supportContact
            )
        } catch (e: Exception) {
            // Logged under the shared device-entity tag, and the wipe info becomes null.
            Logger.error("parseDeviceEntityV2", "parse wipeInfo error: $e")
            // 解析失败，返回 null
            null
        }

}





/**
 * 解析 wipeinfo 字符串内容
 * @param wipeInfoStr wipeinfo 字段的字符串内容
 * @return WipeInfo 对象，如果字符串为空或解析失败则返回 null
 */
    fun parseWipeInfoFromString(wipeInfoStr: String?): WipeInfo? {
        // Parses a wipe-info JSON string rather than an object. A null or empty string gives null
        // without attempting a parse.
        if (wipeInfoStr.isNullOrEmpty()) {
            return null
        }

        return try {
            // Malformed text throws here and is turned into null by the catch, without logging.
            val jsonObject = JSONObject(wipeInfoStr)

            val status = jsonObject.optString("status", "")
            // contact uses a null fallback, so it stays null when missing, whereas parseWipeInfo
            // gives an empty string.
            val contact = jsonObject.optString("contact", null)
            val supportContact = jsonObject.optBoolean("supportContact", false)

            // 解析 executionInfo
            val executionInfoObj = jsonObject.optJSONObject("executionInfo")
            // executionInfo stays null when absent. When present, missing fields become an empty
            // status and time 0.
            val executionInfo = if (executionInfoObj != null) {
                WipeExecutionInfo(
                    executionStatus = executionInfoObj.optString("executionStatus", ""),
                    executionTime = executionInfoObj.optLong("executionTime", 0L)
                )
            } else {
                null
            }

            WipeInfo(
                status = status,
                contact = contact,
                executionInfo = executionInfo,
                supportContact = supportContact
            )
        } catch (e: Exception) {
            // 解析失败，返回 null
            null
        }
    }
