/*
 * Converts the device-finding model types to and from strings so Room can keep each one in a
 * single column, and maps between the stored FDeviceEntity row and the FDevice model. Each
 * converter pair either builds a JSON object by hand with org.json, writing and reading the same
 * keys, or passes the whole value to Gson. Most readers return null for null input and catch parse
 * errors, logging them through Logger, while a few return default objects instead. The two entity
 * mappers call the name-and-image converters, so those converters and the mappers must stay in
 * step. The only shared state is one Gson instance, which keeps no per-call data.
 */
package com.xiaomi.finddevice.db

import androidx.room.TypeConverter
import app.proxy.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xiaomi.finddevice.protocol.AccessoryDeviceInfo
import com.xiaomi.finddevice.protocol.AppleDeviceInfo
import com.xiaomi.finddevice.protocol.BatteryInfo
import com.xiaomi.finddevice.protocol.ComponentInfo
import com.xiaomi.finddevice.protocol.CustomInfo
import com.xiaomi.finddevice.protocol.DeviceNameAndImage
import com.xiaomi.finddevice.protocol.DeviceNameAndImageInfo
import com.xiaomi.finddevice.protocol.DeviceSessionInfo
import com.xiaomi.finddevice.protocol.FDevice
import com.xiaomi.finddevice.protocol.FDeviceEntity
import com.xiaomi.finddevice.protocol.FindMyInfo
import com.xiaomi.finddevice.protocol.GpsInfo
import com.xiaomi.finddevice.protocol.GpsLocationInfo
import com.xiaomi.finddevice.protocol.ImgInfo
import com.xiaomi.finddevice.protocol.LocationInfo
import com.xiaomi.finddevice.protocol.LostModeExecutionInfo
import com.xiaomi.finddevice.protocol.LostModeInfo
import com.xiaomi.finddevice.protocol.MiEarphonesComponentStatus
import com.xiaomi.finddevice.protocol.MiEarphonesInfo
import com.xiaomi.finddevice.protocol.NoiseInfo
import com.xiaomi.finddevice.protocol.OfflineFindEncryptInfo
import com.xiaomi.finddevice.protocol.OfflineFindInfo
import com.xiaomi.finddevice.protocol.OfflineFindPolicy
import com.xiaomi.finddevice.protocol.RssiStrengthThreshold
import com.xiaomi.finddevice.protocol.SeparateNotifyInfo
import com.xiaomi.finddevice.protocol.SessionInfo
import com.xiaomi.finddevice.protocol.SupportCommand
import com.xiaomi.finddevice.protocol.TrustLocationInfo
import com.xiaomi.finddevice.protocol.WipeExecutionInfo
import com.xiaomi.finddevice.protocol.WipeInfo
import com.xiaomi.finddevice.v2.fcsn.FcsnProvider
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Room picks a converter by its parameter and return types, so each writer and its reader must use
 * matching types. Being a singleton, every converter and both entity mappers share the one Gson
 * below.
 */
object Converters {

    /**
     * Shared by the Gson-based converters. Gson instances are thread-safe, so concurrent Room
     * reads and writes can use it.
     */
    private val gson = Gson()

    /**
     * MutableList<SupportCommand> -> String?
     */
    @TypeConverter
    fun supportCommandsToString(commands: MutableList<SupportCommand>?): String? {
        // Stores the commands as a JSON object from commandId to isSupported, not as a list. With
        // associate, a later command with the same id replaces an earlier one, so duplicates
        // collapse to the last flag. Example: [(a, true), (b, false)] becomes
        // {"a":true,"b":false}. A null list gives a null column.
        return commands?.let {
            val commandMap = it.associate { supportCommand ->
                supportCommand.commandId to supportCommand.isSupported
            }
            gson.toJson(commandMap)
        }
    }

    /**
     * String? -> List<SupportCommand>?
     */
    @TypeConverter
    fun stringToSupportCommands(json: String?): List<SupportCommand>? {
        // Reads back the object form written by supportCommandsToString. Gson's map keeps the keys
        // in the order they appear in the text, so the rebuilt list follows that order. Malformed
        // text gives null instead of an exception.
        return json?.let {
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, Boolean> type at
                // runtime. A plain class literal would lose it to erasure.
                val type = object : TypeToken<Map<String, Boolean>>() {}.type
                // A stored "null" makes fromJson return null, and !! then throws into the catch,
                // giving null. Each id read back keeps its stored flag.
                val commandMap = gson.fromJson<Map<String, Boolean>>(it, type)!!
                // Each entry becomes one SupportCommand, so {"a":true} gives the single value
                // SupportCommand("a", true).
                commandMap.map { (commandId, supported) -> SupportCommand(commandId, supported) }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * AppleDeviceInfo -> String?
     */
    @TypeConverter
    fun appleDeviceInfoToString(appleDeviceInfo: AppleDeviceInfo?): String? {
        // Writes the eight fields under keys equal to their property names. On Android,
        // JSONObject.put with a null value removes the key, so null strings are left out of the
        // output and later read back through the optString fallbacks.
        return appleDeviceInfo?.let {
            val jsonObject = JSONObject()
            jsonObject.put("accessLocationPermissionOk", it.accessLocationPermissionOk)
            jsonObject.put("connectDeviceLyraDid", it.connectDeviceLyraDid)
            jsonObject.put("btState", it.btState)
            jsonObject.put("pairingWithConnectDevice", it.pairingWithConnectDevice)
            jsonObject.put("notificationPermissionOk", it.notificationPermissionOk)
            jsonObject.put("deviceLyraDid", it.deviceLyraDid)
            jsonObject.put("deviceId", it.deviceId)
            jsonObject.put("deviceName", it.deviceName)
            jsonObject.toString()
        }
    }

    /**
     * String -> AppleDeviceInfo?
     */
    @TypeConverter
    fun stringToAppleDeviceInfo(json: String?): AppleDeviceInfo? {
        // An empty column is treated like null. Any other text must be valid JSON, because this
        // reader has no catch, so a parse error from JSONObject reaches the caller.
        return json?.takeIf { it.isNotEmpty() }?.let {
            val jsonObject = JSONObject(it)
            // Missing booleans default to false, except notificationPermissionOk, which defaults
            // to true. Missing strings come back as null through optString's null fallback.
            AppleDeviceInfo(
                accessLocationPermissionOk = jsonObject.optBoolean("accessLocationPermissionOk", false),
                connectDeviceLyraDid = jsonObject.optString("connectDeviceLyraDid", null),
                btState = jsonObject.optString("btState", null),
                pairingWithConnectDevice = jsonObject.optBoolean("pairingWithConnectDevice", false),
                notificationPermissionOk = jsonObject.optBoolean("notificationPermissionOk", true),
                deviceLyraDid = jsonObject.optString("deviceLyraDid", null),
                deviceId = jsonObject.optString("deviceId", null),
                deviceName = jsonObject.optString("deviceName", null)
            )
        }
    }

    /**
     * Map<String, TrustLocationInfo>? -> String?
     */
    @TypeConverter
    fun trustLocationMapToString(value: Map<String, TrustLocationInfo>?): String? {
        // Builds one JSON object keyed by the map key. Each value holds locationName, radius, a
        // gpsInfos array and, only when present, an imgInfo object. stringToTrustLocationMap
        // expects exactly this shape.
        return value?.let { locationMap ->
            val jsonObject = JSONObject()
            for ((key, info) in locationMap) {
                val locationInfoObject = JSONObject()

                locationInfoObject.put("locationName", info.locationName)
                locationInfoObject.put("radius", info.radius)

                // gpsInfos is always written, even when empty, as an array in list order, each
                // entry with all five fields.
                val gpsInfosArray = JSONArray()
                for (gpsInfo in info.gpsInfos) {
                    val gpsObject = JSONObject()
                    gpsObject.put("latitude", gpsInfo.latitude)
                    gpsObject.put("longitude", gpsInfo.longitude)
                    gpsObject.put("name", gpsInfo.name)
                    gpsObject.put("address", gpsInfo.address)
                    gpsObject.put("coordinateType", gpsInfo.coordinateType)
                    gpsInfosArray.put(gpsObject)
                }
                locationInfoObject.put("gpsInfos", gpsInfosArray)

                // imgInfo is left out when null, and the reader turns a missing imgInfo back into
                // null.
                info.imgInfo?.let { imgInfo ->
                    val imgObject = JSONObject()
                    imgObject.put("objectName", imgInfo.objectName)
                    imgObject.put("objectUrl", imgInfo.objectUrl)
                    imgObject.put("expireAt", imgInfo.expireAt)
                    locationInfoObject.put("imgInfo", imgObject)
                }

                // A key already present in the object is overwritten, but map keys are unique, so
                // each entry lands once.
                jsonObject.put(key, locationInfoObject)
            }
            jsonObject.toString()
        }
    }

    /**
     * String? -> Map<String, TrustLocationInfo>?
     */
    @TypeConverter
    fun stringToTrustLocationMap(value: String?): Map<String, TrustLocationInfo>? {
        // Rebuilds the map from the object's keys. An empty column gives null, not an empty map.
        // This reader has no catch, so a missing required field throws out of the converter.
        return value?.takeIf { it.isNotEmpty() }?.let { jsonString ->
            val key2TrustLocation = mutableMapOf<String, TrustLocationInfo>()
            val jsonObject = JSONObject(jsonString)
            // mutableMapOf creates a LinkedHashMap, so the result keeps the order in which keys()
            // returns the names.
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val locationInfoObject = jsonObject.getJSONObject(key)

                val gpsInfos = mutableListOf<GpsLocationInfo>()
                // A missing gpsInfos array leaves an empty list. Each present entry needs all five
                // fields, since the get calls throw when a key is absent. Example:
                // [{"latitude":1.0,"longitude":2.0,"name":"a","address":"b","coordinateType":"c"}]
                // gives one GpsLocationInfo.
                locationInfoObject.optJSONArray("gpsInfos")?.let { gpsInfosArray ->
                    for (j in 0 until gpsInfosArray.length()) {
                        val gpsObject = gpsInfosArray.getJSONObject(j)
                        val latitude = gpsObject.getDouble("latitude")
                        val longitude = gpsObject.getDouble("longitude")
                        val name = gpsObject.getString("name")
                        val address = gpsObject.getString("address")
                        val coordinateType = gpsObject.getString("coordinateType")
                        gpsInfos.add(GpsLocationInfo(latitude, longitude, name, address, coordinateType))
                    }
                }

                // optJSONObject returns null when the key is absent or does not hold an object, so
                // imgInfo stays null in both cases. When the object is present, it must hold
                // objectName, objectUrl and expireAt.
                val imgInfoObject = locationInfoObject.optJSONObject("imgInfo")
                val imgInfo = imgInfoObject?.let { imgObject ->
                    val objectName = imgObject.getString("objectName")
                    val objectUrl = imgObject.getString("objectUrl")
                    val expireAt = imgObject.getLong("expireAt")
                    ImgInfo(objectName, objectUrl, expireAt)
                }

                // locationName and radius are required, and getString and getInt throw when either
                // is missing. getInt truncates a stored 12.7 to 12.
                val locationName = locationInfoObject.getString("locationName")
                val radius = locationInfoObject.getInt("radius")
                key2TrustLocation[key] = TrustLocationInfo(locationName, radius, gpsInfos, imgInfo)
            }
            // Logs the whole rebuilt map at info level on every read.
            Logger.i("Converters", "fromTrustLocationMap output: $key2TrustLocation")
            key2TrustLocation
        }
    }

    /**
     * WipeInfo -> String?
     */
    @TypeConverter
    fun wipeInfoToString(wipeInfo: WipeInfo?): String? {
        // executionInfo is always written as an object, which is empty when the source field is
        // null. The reader fills an empty object with "" and 0, so a null executionInfo comes back
        // as WipeExecutionInfo("", 0).
        return wipeInfo?.let {
            val jsonObject = JSONObject()
            jsonObject.put("status", it.status)
            jsonObject.put("contact", it.contact)

            val executionInfoObject = JSONObject()
            it.executionInfo?.let { executionInfo ->
                executionInfoObject.put("executionStatus", executionInfo.executionStatus)
                executionInfoObject.put("executionTime", executionInfo.executionTime)
            }
            jsonObject.put("executionInfo", executionInfoObject)

            jsonObject.put("supportContact", it.supportContact)
            jsonObject.toString()
        }
    }

    /**
     * String? -> WipeInfo?
     */
    @TypeConverter
    fun stringToWipeInfo(value: String?): WipeInfo? {
        // Parse failures are logged and give null. An empty string also fails in JSONObject and so
        // gives null.
        return value?.let {
            try {
                val jsonObject = JSONObject(it)

                val status = jsonObject.optString("status", "")
                val contact = jsonObject.optString("contact", "")

                val executionInfoObject = jsonObject.optJSONObject("executionInfo")
                val executionStatus = executionInfoObject?.optString("executionStatus", "")
                // Example: with {"status":"s"}, executionInfoObject is null, so executionStatus
                // becomes "" and executionTime 0 through the elvis fallbacks. contact also reads
                // as "" and supportContact as false.
                val executionTime = executionInfoObject?.optLong("executionTime", 0L) ?: 0L
                val executionInfo = WipeExecutionInfo(executionStatus = executionStatus ?: "", executionTime = executionTime)

                val supportContact = jsonObject.optBoolean("supportContact", false)

                WipeInfo(
                    status = status,
                    contact = contact,
                    executionInfo = executionInfo,
                    supportContact = supportContact
                )
            } catch (e: Exception) {
                Logger.e("Converters", "stringToWipeInfo error: $e")
                null
            }
        }
    }

    /**
     * LostModeInfo? -> String?
     */
    @TypeConverter
    fun lostModeInfoToString(info: LostModeInfo?): String? {
        // smsFoundNotify is written under the key onlineNotify, and the reader maps it back from
        // that key, so renaming only one side would lose the value. executionInfo is written only
        // when present, and a null executionStatus is stored as "" so the key is kept.
        return info?.let {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("status", it.status)
                jsonObject.put("message", it.message)
                jsonObject.put("onlineNotify", it.smsFoundNotify)
                it.executionInfo?.let { executionInfo ->
                    val executionInfoObject = JSONObject()
                    executionInfoObject.put("executionStatus", executionInfo.executionStatus ?: "")
                    executionInfoObject.put("executionTime", executionInfo.executionTime)
                    jsonObject.put("executionInfo", executionInfoObject)
                }
                jsonObject.toString()
            } catch (e: Exception) {
                Logger.e("Converters", "lostModeInfoToString error: $e")
                null
            }
        }
    }

    /**
     * String? -> LostModeInfo?
     */
    @TypeConverter
    fun stringToLostModeInfo(json: String?): LostModeInfo? {
        return json?.let {
            try {
                // optString without a fallback returns "" for a missing status or message.
                val jsonObject = JSONObject(json)
                val status = jsonObject.optString("status")
                val message = jsonObject.optString("message")
                val onlineNotify = jsonObject.optString("onlineNotify", "")
                // executionInfo is parsed only when the key holds a non-null JSON object.
                // Otherwise the result still carries LostModeExecutionInfo("", 0) rather than
                // null, so a stored value never reads back with a null executionInfo.
                val executionInfo = if (jsonObject.has("executionInfo") && !jsonObject.isNull("executionInfo")) {
                    jsonObject.optJSONObject("executionInfo")?.let {
                        LostModeExecutionInfo(
                            executionStatus = it.optString("executionStatus", ""),
                            executionTime = it.optLong("executionTime", 0L)
                        )
                    }
                } else null
                // Example: {"status":"on"} gives message "", smsFoundNotify "" and executionInfo
                // ("", 0).
                LostModeInfo(
                    status = status,
                    message = message,
                    smsFoundNotify = onlineNotify,
                    executionInfo = executionInfo ?: LostModeExecutionInfo("", 0L)
                )
            } catch (e: Exception) {
                Logger.e("Converters", "stringToLostInfo error: $e")
                null
            }
        }
    }

    /**
     * DeviceSessionInfo -> String
     */
    @TypeConverter
    fun deviceSessionInfoToString(session: DeviceSessionInfo): String {
        // Unlike most converters here, this one takes and returns non-null types. The reader below
        // picks the keys secondaryKey, thirdKey and primaryKey out of Gson's output by name.
        return gson.toJson(session)
    }

    /**
     * String -> DeviceSessionInfo
     */
    @TypeConverter
    fun stringToDeviceSessionInfo(json: String): DeviceSessionInfo {
        // Never returns null. An empty string and unparsable text both give a DeviceSessionInfo of
        // three empty strings, and a missing key reads as "" through optString.
        return json.takeIf { it.isNotEmpty() }?.let {
            try {
                val jsonObject = JSONObject(it)
                val secondaryKey = jsonObject.optString("secondaryKey")
                val thirdKey = jsonObject.optString("thirdKey")
                val primaryKey = jsonObject.optString("primaryKey")
                // The constructor takes secondaryKey first, then thirdKey, then primaryKey.
                // toFDevice uses the same order.
                DeviceSessionInfo(secondaryKey, thirdKey, primaryKey)
            } catch (e: Exception) {
                DeviceSessionInfo("", "", "")
            }
        } ?: DeviceSessionInfo("", "", "")
    }

    /**
     * 转换 AccessoryDeviceInfo 到 String
     */
    @TypeConverter
    fun accessoryDeviceInfoToString(accessoryDeviceInfo: AccessoryDeviceInfo?): String? {
        // Writes the scalar fields flat. Each optional part (rssiStrengthThreshold, customInfo,
        // sessionInfo, miEarphonesInfo, findMyInfo) is written as a nested object only when
        // non-null, under the keys stringToAccessoryDeviceInfo reads. Any exception thrown while
        // building is logged and makes the whole result null.
        return accessoryDeviceInfo?.let { accessoryDevice ->
            try {
                val jsonObject = JSONObject()
                jsonObject.put("deviceFindMode", accessoryDevice.deviceFindMode)
                jsonObject.put("didModel", accessoryDevice.didModel)
                jsonObject.put("sn", accessoryDevice.sn)
                jsonObject.put("mac", accessoryDevice.mac)
                jsonObject.put("lyraDid", accessoryDevice.lyraDid)
                jsonObject.put("stage", accessoryDevice.stage)
                jsonObject.put("pdid", accessoryDevice.pdid)
                jsonObject.put("modelName", accessoryDevice.modelName)
                jsonObject.put("externalDid", accessoryDevice.externalDid)
                accessoryDevice.rssiStrengthThreshold?.let { threshold ->
                    val thresholdObject = JSONObject()
                    thresholdObject.put("strongThreshold", threshold.strongThreshold)
                    thresholdObject.put("weakThreshold", threshold.weakThreshold)
                    jsonObject.put("rssiStrengthThreshold", thresholdObject)
                }

                // 处理 CustomInfo
                accessoryDevice.customInfo?.let { customInfo ->
                    val customInfoObject = JSONObject()
                    customInfoObject.put("name", customInfo.name)
                    customInfoObject.put("iconId", customInfo.iconId)
                    customInfoObject.put("iconUrl", customInfo.iconUrl)
                    jsonObject.put("customInfo", customInfoObject)
                }

                // 处理 SessionInfo
                accessoryDevice.sessionInfo?.let { sessionInfo ->
                    val sessionInfoObject = JSONObject()
                    // Only primaryKey and secondaryKey are stored for the session. toFDevice later
                    // copies these two into a DeviceSessionInfo.
                    sessionInfoObject.put("primaryKey", sessionInfo.primaryKey)
                    sessionInfoObject.put("secondaryKey", sessionInfo.secondaryKey)
                    jsonObject.put("sessionInfo", sessionInfoObject)
                }

                // 处理 MiEarphonesInfo
                accessoryDevice.miEarphonesInfo?.let { miEarphones ->
                    val miEarphonesObject = JSONObject()
                    miEarphonesObject.put("leaMac", miEarphones.leaMac)
                    miEarphonesObject.put("accountRole", miEarphones.accountRole)
                    miEarphonesObject.put("canSwitchToMainRole", miEarphones.canSwitchToMainRole)
                    jsonObject.put("miEarphonesInfo", miEarphonesObject)
                }

                // 处理 findMyInfo
                accessoryDevice.findMyInfo?.let { miEarphones ->
                    val miEarphonesObject = JSONObject()
                    // Uses the same five keys that stringToFindMyInfo reads for a standalone
                    // column, so both readers understand the same shape.
                    miEarphonesObject.put("nextEidRoll", miEarphones.nextEidRoll)
                    miEarphonesObject.put("findMyIndexRange", miEarphones.findMyIndexRange)
                    miEarphonesObject.put("findMySeqno", miEarphones.findMySeqno)
                    miEarphonesObject.put("updateTime", miEarphones.updateTime)
                    miEarphonesObject.put("nearbyTotalSecs", miEarphones.nearbyTotalSecs)
                    jsonObject.put("findMyInfo", miEarphonesObject)
                }

                jsonObject.toString()
            } catch (e: Exception) {
                Logger.e("Converters", "accessoryDeviceInfoToString error: $e")
                null
            }
        }
    }

    /**
     * 将 JSON 字符串转换为 AccessoryDeviceInfo 对象
     */
    @TypeConverter
    fun stringToAccessoryDeviceInfo(json: String?): AccessoryDeviceInfo? {
        // Missing strings become "" and missing numbers 0 through the opt defaults. Each nested
        // object gives null when absent, matching the parts the writer leaves out when null.
        // Malformed JSON is logged and gives null.
        return json?.let {
            try {
                val jsonObject = JSONObject(it)

                val deviceFindMode = jsonObject.optString("deviceFindMode")
                val didModel = jsonObject.optString("didModel")
                val modelName = jsonObject.optString("modelName")
                val sn = jsonObject.optString("sn")
                val mac = jsonObject.optString("mac")
                val lyraDid = jsonObject.optString("lyraDid")
                // stage reads as 0 when missing or not numeric.
                val stage = jsonObject.optInt("stage")
                val pdid = jsonObject.optString("pdid")
                val externalDid = jsonObject.optString("externalDid")
                val sessionInfoObject = jsonObject.optJSONObject("sessionInfo")
                val sessionInfo = sessionInfoObject?.let { sessionInfo ->
                    val primaryKey = sessionInfo.optString("primaryKey")
                    val secondaryKey = sessionInfo.optString("secondaryKey")
                    SessionInfo(primaryKey, secondaryKey)
                }
                // canSwitchToMainRole defaults to false, and leaMac and accountRole default to "".
                val miEarphonesInfo = jsonObject.optJSONObject("miEarphonesInfo")?.let { miEarphones ->
                    val leaMac = miEarphones.optString("leaMac")
                    val accountRole = miEarphones.optString("accountRole")
                    val canSwitchToMainRole = miEarphones.optBoolean("canSwitchToMainRole", false)
                    MiEarphonesInfo(leaMac, accountRole, canSwitchToMainRole)
                }
                // Every findMyInfo field defaults to 0 when its key is missing, so an empty nested
                // object still yields a FindMyInfo.
                val findMyInfo = jsonObject.optJSONObject("findMyInfo")?.let { findMyInfo ->
                    val nextEidRoll = findMyInfo.optInt("nextEidRoll")
                    val findMyIndexRange = findMyInfo.optInt("findMyIndexRange")
                    val findMySeqno = findMyInfo.optLong("findMySeqno")
                    val updateTime = findMyInfo.optLong("updateTime")
                    val nearbyTotalSecs = findMyInfo.optLong("nearbyTotalSecs")
                    FindMyInfo(
                        nextEidRoll = nextEidRoll,
                        findMyIndexRange = findMyIndexRange,
                        updateTime = updateTime,
                        findMySeqno = findMySeqno,
                        nearbyTotalSecs = nearbyTotalSecs
                    )
                }
                val customInfo = jsonObject.optJSONObject("customInfo")?.let { customInfo ->
                    val name = customInfo.optString("name")
                    val iconId = customInfo.optString("iconId")
                    val iconUrl = customInfo.optString("iconUrl")
                    CustomInfo(name, iconUrl, iconId)
                }

                // rssiStrengthThreshold, modelName and externalDid are read when present and
                // otherwise get their defaults.
                val rssiStrengthThreshold = jsonObject.optJSONObject("rssiStrengthThreshold")?.let { rssiStrengthThreshold ->
                    val strongThreshold = rssiStrengthThreshold.optInt("strongThreshold")
                    val weakThreshold = rssiStrengthThreshold.optInt("weakThreshold")
                    RssiStrengthThreshold(strongThreshold, weakThreshold)
                }

                AccessoryDeviceInfo(
                    deviceFindMode = deviceFindMode,
                    didModel = didModel,
                    modelName = modelName,
                    sn = sn,
                    mac = mac,
                    lyraDid = lyraDid,
                    stage = stage,
                    pdid = pdid,
                    externalDid = externalDid,
                    customInfo = customInfo,
                    sessionInfo = sessionInfo,
                    miEarphonesInfo = miEarphonesInfo,
                    findMyInfo = findMyInfo,
                    rssiStrengthThreshold = rssiStrengthThreshold
                )
            } catch (e: Exception) {
                // 捕获并处理异常
                Logger.e("Converters", "stringToAccessoryDeviceInfo error: $e")
                null
            }
        }
    }

    /**
     * String? -> List<NoiseInfo>?
     */
    @TypeConverter
    fun stringToNoiseInfoList(json: String?): List<NoiseInfo>? {
        // Null input gives null. This reader has no catch, so malformed JSON raises Gson's
        // JsonSyntaxException to the caller.
        val type = object : TypeToken<List<NoiseInfo>>() {}.type
        return json?.let { gson.fromJson<List<NoiseInfo>>(it, type) }
    }

    /**
     * List<DeviceDetail>? -> String?
     */
    @TypeConverter
    fun deviceDetailListToString(deviceDetails: List<FcsnProvider.AccessoryInfo.DeviceDetail>?): String? {
        // Gson writes a null list as the text "null" rather than a SQL null, and
        // stringToDeviceDetailList reads that text back as null.
        return gson.toJson(deviceDetails)
    }

    /**
     * String? -> List<DeviceDetail>?
     */
    @TypeConverter
    fun stringToDeviceDetailList(json: String?): MutableList<FcsnProvider.AccessoryInfo.DeviceDetail>? {
        val type = object : TypeToken<List<FcsnProvider.AccessoryInfo.DeviceDetail>>() {}.type
        // Gson builds an ArrayList for a List type, which is why the result can be handed out as a
        // MutableList.
        return json?.let { gson.fromJson(it, type) }
    }

    /**
     * List<Int>? -> String
     */
    @TypeConverter
    fun integerListToString(intList: List<Int>?): String? {
        // As with the device details, a null list is stored as the text "null".
        return gson.toJson(intList)
    }

    /**
     * String -> List<Int>?
     */
    @TypeConverter
    fun stringToIntegerList(value: String?): List<Int>? {
        val type = object : TypeToken<List<Int>>() {}.type
        // value.toString() turns a null input into the text "null", which Gson reads as a null
        // list, so null still reads back as null.
        return gson.fromJson(value.toString(), type)
    }

    /**
     * List<ComponentInfo>? -> String?
     */
    @TypeConverter
    fun componentInfoListToString(componentInfoList: MutableList<ComponentInfo>?): String? {
        // A null list is stored as the empty string, not SQL null. Gson returns null for empty
        // input, so stringToComponentInfoList reads it back as null. Copying into an ArrayList
        // gives Gson a plain list to serialize, whatever the concrete type passed in.
        return if (componentInfoList != null) {
            gson.toJson(ArrayList(componentInfoList))
        } else {
            ""
        }
    }

    /**
     * A named TypeToken subclass that keeps the List<ComponentInfo> element type for Gson. A new
     * instance is created on each read.
     */
    class ComponentInfoListToken : TypeToken<List<ComponentInfo>>()
    /**
     * String? -> List<ComponentInfo>?
     */
    @TypeConverter
    fun stringToComponentInfoList(value: String?): MutableList<ComponentInfo>? {
        return if (value != null) {
            // Gson builds an ArrayList here, which allows the MutableList return type. Malformed
            // text throws JsonSyntaxException, since this reader has no catch.
            gson.fromJson(value, ComponentInfoListToken().type)
        } else {
            null
        }
    }

    /**
     * 将 ComponentInfo JSON 字符串转换为 List<ComponentInfo> 对象
     */
    fun String.jsonToComponentInfoList(): List<ComponentInfo> {
        // Parses a JSON array of component objects into a read-only list, using a new local Gson
        // rather than the shared one. Any failure, including a document that is not an array,
        // gives an empty list. For empty input Gson returns null, toList then throws inside the
        // try, and the result is again an empty list.
        return try {
            val gson = com.google.gson.Gson()
            val componentInfoArray = gson.fromJson(this, Array<ComponentInfo>::class.java)
            componentInfoArray.toList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * FDeviceEntity -> FDevice, under the name the callers use.
     */
    fun entityToFDevice(entity: FDeviceEntity): FDevice = entity.toFDevice()

    /**
     * FDevice -> FDeviceEntity, under the name the callers use.
     */
    fun fDeviceToEntity(device: FDevice): FDeviceEntity = device.toFDeviceEntity()

    /**
     * FDeviceEntity -> FDevice
     */
    fun FDeviceEntity.toFDevice(): FDevice {
        // Builds the FDevice by position, so the argument order must match FDevice's constructor.
        // Several values are derived: the offline-find status from offLineFindInfo ("" when null),
        // the command list from the first component's supportCmds, the name-and-image map parsed
        // from its stored JSON, and a session whose thirdKey is always "". Example: components
        // [A(supportCmds=[1, 2]), B] give [1, 2], and no components give an empty list. findMyInfo
        // must be non-null, because !! throws otherwise.
        return FDevice(
            fid,
            deviceType,
            userId,
            status,
            offLineFindInfo?.status ?: "",
            lostInfo,
            wipeInfo,
            componentInfo?.getOrNull(0)?.supportCmds ?: emptyList(),
            componentInfo,
            isLocating,
            supportSms,
            stringToDeviceNameAndImageInfo(nameAndImage),
            deviceName,
            DeviceSessionInfo(
                accessoryDeviceInfo?.sessionInfo?.secondaryKey ?: "",
                "",
                accessoryDeviceInfo?.sessionInfo?.primaryKey ?: ""
            ),
            findMyInfo!!,
            deviceCategory,
            isShareLocation,
            offLineFindInfo,
            showTrackingAlert,
            findAccountRole,
            eidGenerationStrategy,
            accessoryDeviceInfo,
            showInPage,
            appleDeviceInfo,
            deleteHistoryTime,
            trustLocationInfo,
            separateNotifyInfo
        )
    }

    /**
     * FDevice -> FDeviceEntity
     */
    fun FDevice.toFDeviceEntity(): FDeviceEntity {
        // The reverse mapping, also by position against FDeviceEntity's constructor. nameAndImage
        // is stored back as the JSON text kept in DeviceNameAndImageInfo, so the parsed map is
        // never serialized. The values that toFDevice derives (offline status, command list,
        // session) are not passed here; toFDevice derives them again from the stored fields.
        return FDeviceEntity(
            fid,
            userId,
            deviceType,
            deviceCategory,
            status,
            lostInfo,
            wipeInfo,
            componentInfo,
            isLocating,
            supportSms,
            deviceNameAndImageInfoToString(nameAndImage),
            deviceName,
            findMyInfo,
            isShareLocation,
            offLineFindInfo,
            showTrackingAlert,
            findAccountRole,
            eidGenerationStrategy,
            accessoryDeviceInfo,
            deleteHistoryTime,
            showInPage,
            trustLocationInfo,
            appleDeviceInfo,
            separateNotifyInfo
        )
    }

    /**
     * String? -> offLineFindInfo?
     */
    @TypeConverter
    fun stringToOfflineFindInfo(json: String?): OfflineFindInfo? {
        // Reads status, the open sequence and timestamp, and the optional nested objects stored
        // under offlineFindEncryptInfo and offlineFindPolicy, which are not the property names.
        // Absent nested objects stay null. Malformed JSON is logged and gives null.
        return json?.let {
            try {
                val jsonObject = JSONObject(it)

                // 解析 OfflineFindInfo
                val status = jsonObject.optString("status")
                // optLong with a 0 fallback reads a missing or non-numeric sequence or timestamp
                // as 0.
                val openOfflineFindSeq = jsonObject.optLong("openOfflineFindSeq", 0L)
                val openOfflineFindTs = jsonObject.optLong("openOfflineFindTs", 0L)

                // 解析 OfflineFindEncryptInfo（如果有）
                val offlineFindEncryptInfoObject = jsonObject.optJSONObject("offlineFindEncryptInfo")
                val offlineFindEncryptInfo = offlineFindEncryptInfoObject?.let { encryptObject ->
                    OfflineFindEncryptInfo(
                        appKeyVersion = encryptObject.optLong("appKeyVersion", 0L),
                        encryptedRootKey = encryptObject.optString("encryptedRootKey"),
                        iv = encryptObject.optString("iv"),
                        rootKeyIv = encryptObject.optString("rootKeyIv"),
                        algorithmType = encryptObject.optString("algorithmType")
                    )
                }

                // 解析 OfflineFindPolicy（如果有）
                val offlineFindPolicyObject = jsonObject.optJSONObject("offlineFindPolicy")
                val offlineFindPolicy = offlineFindPolicyObject?.let { policyObject ->
                    OfflineFindPolicy(
                        advRollingInterval = policyObject.optLong("advRollingInterval", 0L)
                    )
                }
                // nearbyTotalSecs reads as 0 when the key is absent, so rows without it still
                // parse.
                val nearbyTotalSecs = jsonObject.optLong("nearbyTotalSecs")
                // 构造 OfflineFindInfo 对象
                OfflineFindInfo(
                    status = status,
                    openOfflineFindSeq = openOfflineFindSeq,
                    openOfflineFindTs = openOfflineFindTs,
                    encryptInfo = offlineFindEncryptInfo,
                    policy = offlineFindPolicy,
                    nearbyTotalSecs = nearbyTotalSecs
                )
            } catch (e: Exception) {
                // 捕获并处理异常
                Logger.e("Converters", "stringToOfflineFindInfo error: $e")
                null
            }
        }
    }

    /**
     * OfflineFindInfo? -> String?
     */
    @TypeConverter
    fun offlineFindInfoToString(info: OfflineFindInfo?): String? {
        // The nested objects are written under offlineFindEncryptInfo and offlineFindPolicy, and
        // only when non-null, matching the keys stringToOfflineFindInfo reads. Key order inside
        // the nested object has no effect on reading.
        return info?.let {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("status", it.status)
                jsonObject.put("openOfflineFindSeq", it.openOfflineFindSeq)
                jsonObject.put("openOfflineFindTs", it.openOfflineFindTs)
                it.encryptInfo?.let { encryptInfo ->
                    val encryptInfoObject = JSONObject()
                    encryptInfoObject.put("appKeyVersion", encryptInfo.appKeyVersion)
                    encryptInfoObject.put("encryptedRootKey", encryptInfo.encryptedRootKey)
                    encryptInfoObject.put("iv", encryptInfo.iv)
                    encryptInfoObject.put("algorithmType", encryptInfo.algorithmType)
                    encryptInfoObject.put("rootKeyIv", encryptInfo.rootKeyIv)
                    jsonObject.put("offlineFindEncryptInfo", encryptInfoObject)
                }
                it.policy?.let { policy ->
                    val policyObject = JSONObject()
                    policyObject.put("advRollingInterval", policy.advRollingInterval)
                    jsonObject.put("offlineFindPolicy", policyObject)
                }
                // nearbyTotalSecs is written under the top-level key of the same name.
                jsonObject.put("nearbyTotalSecs", it.nearbyTotalSecs)
                jsonObject.toString()
            } catch (e: Exception) {
                Logger.e("Converters", "offlineFindInfoToString error: $e")
                null
            }
        }
    }


    /**
     * String? -> SeparateNotifyInfo?
     */
    @TypeConverter
    fun stringToSeparateNotifyInfo(json: String?): SeparateNotifyInfo? {
        // featureStatus falls back to "disable" and notifyFid to null when absent, and a missing
        // locationIdList gives an empty list. getLong throws on a non-numeric entry, and the catch
        // then makes the whole value null rather than skipping that id.
        return json?.let {
            try {
                val jsonObject = JSONObject(it)

                // 解析字段
                val featureStatus = jsonObject.optString("featureStatus", "disable") // 默认值为 disable
                val notifyFid = jsonObject.optString("notifyFid", null)  // 可为 null
                val locationIdList = mutableListOf<Long>()

                // 解析 locationIdList
                jsonObject.optJSONArray("locationIdList")?.let { array ->
                    for (i in 0 until array.length()) {
                        locationIdList.add(array.getLong(i))
                    }
                }

                SeparateNotifyInfo(
                    featureStatus = featureStatus,
                    notifyFid = notifyFid,
                    locationIdList = locationIdList
                )
            } catch (e: Exception) {
                // 捕获并处理异常
                Logger.e("Converters", "stringToSeparateNotifyInfo error: $e")
                null
            }
        }
    }

    /**
     * SeparateNotifyInfo? -> String?
     */
    @TypeConverter
    fun separateNotifyInfoToString(info: SeparateNotifyInfo?): String? {
        // A null notifyFid leaves the key out, because put with null removes it, and the reader
        // then returns null for it. JSONArray copies the ids in list order.
        return info?.let {
            try {
                val jsonObject = JSONObject()

                // 封装字段
                jsonObject.put("featureStatus", it.featureStatus)
                jsonObject.put("notifyFid", it.notifyFid)
                val locationIdArray = JSONArray(it.locationIdList)
                jsonObject.put("locationIdList", locationIdArray)

                // 返回 JSON 字符串
                jsonObject.toString()
            } catch (e: Exception) {
                // 捕获并处理异常
                Logger.e("Converters", "separateNotifyInfoToString error: $e")
                null
            }
        }
    }

    /**
     * 将 JSONArray 转换为 List<ComponentInfo> 对象
     */
    fun parseComponentInfos(jsonArray: JSONArray?): MutableList<ComponentInfo> {
        // Turns a JSON array of component objects into ComponentInfo values, skipping entries that
        // are not objects and filling absent fields with the opt defaults. A null array gives an
        // empty list, never null. Each call returns a new mutable list.
        val result = mutableListOf<ComponentInfo>()
        jsonArray?.let { array ->
            for (i in 0 until array.length()) {
                val componentObj = array.optJSONObject(i) ?: continue

                val supportCmdsList = mutableListOf<Int>()
                componentObj.optJSONArray("supportCmds")?.let { supportCmdsArray ->
                    for (j in 0 until supportCmdsArray.length()) {
                        // optInt returns 0 for an entry that is not a number, so such a command id
                        // becomes 0 rather than being skipped.
                        supportCmdsList.add(supportCmdsArray.optInt(j))
                    }
                }

                val batteryObj = componentObj.optJSONObject("batteryInfo")
                // Battery level defaults to -1 when the level key is missing, while charging and
                // clientUpdateTime default to false and 0.
                val batteryInfo = batteryObj?.let {
                    BatteryInfo(
                        batteryLevel = it.optInt("level", -1),
                        charging = it.optBoolean("charging"),
                        clientUpdateTime = it.optLong("clientUpdateTime")
                    )
                }

                val noiseInfoObj = componentObj.optJSONObject("noiseInfo")
                val noiseInfo = noiseInfoObj?.let {
                    NoiseInfo(
                        noiseStatus = it.optString("noiseStatus"),
                        endTime = it.optLong("endTime"),
                        updateTime = it.optLong("updateTime")
                    )
                }

                // The earphone wear status is read from the key ExtraInfo. wearing and inBox
                // default to false.
                val miEarphonesInfoObj = componentObj.optJSONObject("ExtraInfo")
                val miEarphonesInfo = miEarphonesInfoObj?.let {
                    MiEarphonesComponentStatus(
                        wearing = it.optBoolean("wearing"),
                        inBox = it.optBoolean("inBox")
                    )
                }

                val locationInfoList = mutableListOf<LocationInfo>()
                val locationListArray = componentObj.optJSONArray("locationList")
                // Locations and their gps entries keep array order, and entries that are not
                // objects are skipped. A location without gpsInfoTransformed still adds a
                // LocationInfo, with an empty gps list.
                locationListArray?.let { locationArray ->
                    for (j in 0 until locationArray.length()) {
                        val locationObj = locationArray.optJSONObject(j) ?: continue
                        val gpsInfoList = mutableListOf<GpsInfo>()
                        val gpsInfoArray = locationObj.optJSONArray("gpsInfoTransformed")
                        gpsInfoArray?.let { gpsArray ->
                            for (k in 0 until gpsArray.length()) {
                                val gpsObj = gpsArray.optJSONObject(k) ?: continue
                                // Without a fallback, optDouble returns NaN for a missing
                                // latitude, longitude or accuracy, so absent coordinates appear as
                                // NaN rather than 0.
                                gpsInfoList.add(
                                    GpsInfo(
                                        area = gpsObj.optString("area"),
                                        address = gpsObj.optString("address"),
                                        addressComponent = gpsObj.optString("addressComponent"),
                                        latitude = gpsObj.optDouble("latitude"),
                                        inChinaMainLand = gpsObj.optBoolean("inChinaMainLand"),
                                        accuracy = gpsObj.optDouble("accuracy"),
                                        coordinateType = gpsObj.optString("coordinateType"),
                                        longitude = gpsObj.optDouble("longitude")
                                    )
                                )
                            }
                        }
                        locationInfoList.add(
                            LocationInfo(
                                clientUpdateTime = locationObj.optLong("clientUpdateTime"),
                                gpsInfoTransformed = gpsInfoList
                            )
                        )
                    }
                }

                // locationList is null when no locations were parsed, and otherwise a
                // CopyOnWriteArrayList copy, whose iterators work on a snapshot so the list can
                // change during iteration. trustLocationInfo is always null here.
                result.add(
                    ComponentInfo(
                        did = componentObj.optString("did"),
                        componentId = componentObj.optString("componentId"),
                        supportCmds = supportCmdsList,
                        firmwareVersion = componentObj.optString("firmwareVersion"),
                        online = componentObj.optBoolean("online"),
                        noiseInfo = noiseInfo,
                        miEarphonesComponentStatus = miEarphonesInfo,
                        batteryInfo = batteryInfo,
                        locationList = locationInfoList.takeIf { it.isNotEmpty() }?.let { CopyOnWriteArrayList(it) },
                        trustLocationInfo = null
                    )
                )
            }
        }
        return result
    }

    /**
     * String -> DeviceNameAndImageInfo
     */
    @TypeConverter
    fun stringToDeviceNameAndImageInfo(json: String): DeviceNameAndImageInfo {
        // Reads the modelName object of one image entry. Each value is a JSON text holding
        // modelName and deviceName, which go into two maps under the same key, and the entry named
        // defaultName also sets both defaults. Example: defaultName holding
        // {"modelName":"M","deviceName":"D"} gives defaultModelName "M". If modelName is missing
        // or empty, names() fails and the error is logged. Any failure leaves re as created, with
        // padding 0 and empty maps, because the fields are assigned only after the loop.
        fun fillModelNames(currentAppleIfo: JSONObject, re: DeviceNameAndImage) {
            try {
                val modelNameObj = currentAppleIfo.optJSONObject("modelName")
                modelNameObj.run {
                    val deviceNameKeys = modelNameObj.names()!!
                    var defaultModelName = ""
                    var defaultDeviceName = ""
                    val modelNames = hashMapOf<String, String>()
                    val deviceNames = hashMapOf<String, String>()
                    for (i in 0 until deviceNameKeys.length()) {
                        val key = deviceNameKeys.get(i).toString()
                        val value = modelNameObj.getString(key)
                        val valueJson = JSONObject(value)
                        modelNames[key] = valueJson.optString("modelName")
                        deviceNames[key] = valueJson.optString("deviceName")
                        if (key == "defaultName") {
                            defaultModelName = modelNames[key] ?: ""
                            defaultDeviceName = deviceNames[key] ?: ""
                        }
                    }
                    re.defaultModelName = defaultModelName
                    re.defaultDeviceName = defaultDeviceName
                    re.padding = 6
                    re.modelName = modelNames
                    re.deviceName = deviceNames
                }
            } catch (e: Exception) {
                Logger.e("modelName error ${e.message}")
            }
        }

        // The stored JSON is an object whose names are integers written as text, and each value
        // holds offlineImageUrl and imageUrl as JSON text. Any failure, such as a key that is not
        // an integer, drops every entry parsed so far and returns an empty map. The original json
        // is always kept, so deviceNameAndImageInfoToString writes it back unchanged.
        return try {
            val key2DeviceNameAndImage = hashMapOf<Int, DeviceNameAndImage>()
            val currentAppleInfoArray = JSONObject(json)
            val images = currentAppleInfoArray.names()!!
            val len = images.length()
            for (i in 0 until len) {
                val key = images.get(i)
                val imgInfo = currentAppleInfoArray.getString(key.toString())
                val imgInfoJson = JSONObject(imgInfo)
                val offlineImgUrl = imgInfoJson.optString("offlineImageUrl")
                val imgUrl = imgInfoJson.optString("imageUrl")
                val re = DeviceNameAndImage(
                    offlineImageUrl = offlineImgUrl,
                    imageUrl = imgUrl,
                    defaultModelName = "",
                    defaultDeviceName = "",
                    padding = 0,
                    modelName = hashMapOf(),
                    deviceName = hashMapOf()
                )
                // re goes into the map before fillModelNames runs. The map holds that same object,
                // so the names filled in afterwards appear in it. Example: key "3" becomes map key
                // 3.
                key2DeviceNameAndImage[key.toString().toInt()] = re
                fillModelNames(imgInfoJson, re)
            }
            DeviceNameAndImageInfo(map = key2DeviceNameAndImage, json = json)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("stringToNameAndImage error ${e.message}")
            DeviceNameAndImageInfo(map = hashMapOf(), json = json)
        }
    }

    /**
     * DeviceNameAndImageInfo? -> String
     */
    @TypeConverter
    fun deviceNameAndImageInfoToString(info: DeviceNameAndImageInfo?): String {
        // Returns the text kept from parsing, so a value is stored as exactly its source string. A
        // null info is stored as "", which the reader turns into an empty map with json "".
        return info?.json ?: ""
    }

    /**
     * A named TypeToken for List<Int>, which gives Gson the element type at runtime.
     */
    class SupportCommandIdListToken : TypeToken<List<Int>>()

    /**
     * FindMyInfo -> String
     */
    @TypeConverter
    fun findMyInfoToString(findMyInfo: FindMyInfo): String {
        /**
         * Written with Gson but read back by hand with org.json. The two agree only while Gson's
         * output keys match the five names read in stringToFindMyInfo.
         */
        return gson.toJson(findMyInfo)
    }

    /**
     * String -> FindMyInfo
     */
    @TypeConverter
    fun stringToFindMyInfo(json: String): FindMyInfo {
        // An empty column or unparsable text gives FindMyInfo(0, 0, 0, 0, 0) instead of null, and
        // each missing key reads as 0. Example: {"nextEidRoll":5} gives nextEidRoll 5 with every
        // other field 0.
        if (json.isEmpty()) return FindMyInfo(0, 0, 0, 0, 0) // 返回默认值
        return try {
            val jsonObject = JSONObject(json)
            FindMyInfo(
                nextEidRoll = jsonObject.optInt("nextEidRoll"),
                findMyIndexRange = jsonObject.optInt("findMyIndexRange"),
                updateTime = jsonObject.optLong("updateTime"),
                findMySeqno = jsonObject.optLong("findMySeqno"),
                nearbyTotalSecs = jsonObject.optLong("nearbyTotalSecs")
            )
        } catch (e: Exception) {
            FindMyInfo(0, 0, 0, 0, 0) // 解析失败返回默认值
        }
    }

}
