/*
 * Caches device property values, keyed by device id and then property name, and checks each
 * incoming report or set request against the cached entry before telling the registered listeners.
 * The main entry point is callMethod. It first resolves a timestamp and creates any missing map or
 * entry. Then, depending on the report's type, it overwrites the entry, stashes the report in
 * flag/extra/expireTime while a set request is pending, or restores a stashed value after a
 * failure. The state byte tracks the cache's lifecycle: refresh loads the cache file once,
 * starting from INIT; every notification marks the cache MODIFY; and clear writes it back on the
 * app handler only when it is in MODIFY. Listeners live in a list that is locked on every access,
 * copied before each notification, and dropped when their binder dies.
 */
package app.state

import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import util.NumberUtils
import com.xiaomi.smarthome.state.ValueEntry
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import logging.LogCategory
import logging.Logger2
import util.ParcelHelper
import files.FileUtils
import runtime.AppRuntime
import androidx.collection.ArrayMap
import app.bluetooth.util.AppContext

/**
 * Implements StateHolder.Stub; the overridden methods below are the calls it answers, and every
 * one of them takes nullable ids.
 */
class DevicePropCache : StateHolder.Stub() {

    /**
     * The outer map is a ConcurrentHashMap, which rejects null keys, so a lookup with a null
     * deviceId throws NullPointerException. The inner per-device maps are always built as
     * synchronized ArrayMaps, both in readPropMap and in callMethod.
     */
    val propCache: MutableMap<String, MutableMap<String, ValueEntry>> = ConcurrentHashMap()
    /**
     * Lifecycle byte that starts at INIT. refresh moves it to LOADED, either notify method moves
     * it to MODIFY, and clear moves it from MODIFY to SAVED.
     */
    private var state: Byte = STATE_INIT
    /**
     * Every read and write of this list synchronizes on the list itself.
     */
    private val listeners = ArrayList<StateChangedListener>()
    /**
     * Appends the instance hash in base 36, so log lines from separate instances can be told
     * apart.
     */
    private val tag = "$TAG${hashCode().toString(36)}"

    private object StateHolderHelper {

        /**
         * Turns lifecycle bytes into padded log labels; an unknown value such as 7 gives " type
         * 7".
         */
        fun stateToString(state: Byte): String {
            if (state == (-1).toByte()) {
                return " invalid "
            }
            if (state == 0.toByte()) {
                return " init "
            }
            if (state == 1.toByte()) {
                return " loaded "
            }
            if (state == 2.toByte()) {
                return " check "
            }
            if (state == 3.toByte()) {
                return " modify "
            }
            if (state == 4.toByte()) {
                return " saved "
            }
            return " type $state"
        }

        /**
         * Branch order matters. Types 4, 5, 2 and 1 get their own labels, while 3 and every
         * negative code (cancel, reset, expire, unknown, none) collapse into "set_fail". Only 0
         * and values above 5 reach the else branch, for example "TYPE_SET_FAIL(0)".
         */
        fun typeToString(type: Byte): String {
            return when {
                type == 4.toByte() -> "type_push"
                type == 5.toByte() -> "type_get"
                type == 2.toByte() -> "set_success"
                type == 1.toByte() -> "set_request"
                type == 3.toByte() || type < 0 -> "set_fail"
                else -> "TYPE_SET_FAIL($type)"
            }
        }

        /**
         * Builds the path as the files dir plus the separator plus "_StateHolder". If the file is
         * missing, it creates the parent dir (one level only) and an empty file. A creation
         * failure is logged, not thrown, so the File is returned either way and the reader or
         * writer has to cope with its absence.
         */
        fun ensureCacheFile(): File {
            var file = File(FileUtils.getFilesDirPath(AppContext.get()) + File.separator + "_$TAG")
            if (!file.exists()) {
                file.parentFile?.mkdir()
                try {
                    file.createNewFile()
                } catch (e: Throwable) {
                    Logger2.log(LogCategory.DEVICE_CONTROL, TAG, Log.getStackTraceString(e))
                }
            }
            return file
        }
    }

    companion object {
        const val TAG = "StateHolder"
        const val STATE_INVALID: Byte = -1
        const val STATE_INIT: Byte = 0
        const val STATE_LOADED: Byte = 1
        const val STATE_CHECK: Byte = 2
        const val STATE_MODIFY: Byte = 3
        const val STATE_SAVED: Byte = 4
        /**
         * The entry type codes share numbers with the lifecycle states (set request = 1, set
         * success = 2, set fail = 3, push = 4). They are stored in different fields, so the
         * overlap only shows where a raw number is compared, as in typeToString.
         */
        const val TYPE_NONE = STATE_INVALID
        const val TYPE_SET_REQUEST = STATE_LOADED
        const val TYPE_SET_SUCCESS = STATE_CHECK
        const val TYPE_SET_FAIL = STATE_MODIFY
        const val TYPE_PUSH = STATE_SAVED
        const val TYPE_GET: Byte = 5
        /**
         * Like TYPE_NONE, the codes from -2 to -5 are negative, so callMethod's changed-value
         * branch treats each of them the same way as TYPE_SET_FAIL.
         */
        const val TYPE_CANCEL: Byte = -2
        const val TYPE_RESET: Byte = -3
        const val TYPE_EXPIRE: Byte = -4
        const val TYPE_UNKNOWN: Byte = -5
        private val helper = StateHolderHelper
        /**
         * Reads one device's inner map into a fresh synchronized ArrayMap, reading each value
         * through readValueEntry. It mirrors writePropMap, so the two must keep the same layout
         * for the saved file to load.
         */
        private fun readPropMap(parcel: Parcel?): MutableMap<String, ValueEntry>? {
            return ParcelHelper.readMap(
                parcel,
                Collections.synchronizedMap(ArrayMap<String, ValueEntry>()),
                { readValueEntry(it) }
            )
        }

        /**
         * Uses ValueEntry's class loader so the parcelable class can be resolved when
         * unmarshalling; a null parcel yields null.
         */
        private fun readValueEntry(parcelInner: Parcel?): ValueEntry? {
            return parcelInner?.readParcelable(ValueEntry::class.java.classLoader)
        }

        /**
         * Called from the binder death recipient set up in registerListener, so the removal takes
         * the same lock as every other access to the list.
         */
        private fun removeListener(owner: DevicePropCache, listenerInner: StateChangedListener?) {
            synchronized(owner.listeners) { owner.listeners.remove(listenerInner) }
        }

        /**
         * Writes the whole cache into one Parcel: the outer map through writeMap, with
         * writePropMap for each device and writeParcelable for each value. It then marshalls the
         * Parcel to bytes, overwrites the cache file and recycles the Parcel. Only clear calls it,
         * posted to the app handler.
         */
        private fun saveToLocal(owner: DevicePropCache) {
            val parcel: Parcel = Parcel.obtain()
            ParcelHelper.writeMap(parcel, owner.propCache, {
                    pInner, props -> writePropMap(pInner, props)
            })
            FileUtils.writeBytesToFile(helper.ensureCacheFile(), parcel.marshall())
            parcel.recycle()
        }

        private fun writePropMap(parcel: Parcel, props: Map<String, ValueEntry>?) {
            ParcelHelper.writeMap(
                parcel,
                props,
                { pInner, vInner -> writeValueEntry(pInner, vInner) }
            )
        }

        /**
         * Flag 0 writes the entry with no special parcelable write flags.
         */
        private fun writeValueEntry(pInner: Parcel, entry: ValueEntry?) {
            pInner.writeParcelable(entry, 0)
        }
    }

    /**
     * A positive time is normalized by NumberUtils. With no time, a set request or set success is
     * stamped with the current clock. Every other type gets 0, which callMethod treats as "no
     * timestamp" and lets past its ordering checks. For example, a push with time 0 resolves to 0,
     * while a set request with time 0 resolves to now.
     */
    private fun resolveTime(time: Long, type: Byte): Long {
        return when {
            time > 0 -> NumberUtils.normalizeTime(time)
            type == 2.toByte() || type == 1.toByte() -> System.currentTimeMillis()
            else -> 0L
        }
    }

    /**
     * Loads lazily: if the device is missing and the cache is still INIT, refresh reads the file
     * once and the lookup is retried. Any exception, including the NullPointerException from a
     * null deviceId, is logged with a dump of the whole cache and turned into null.
     */
    override fun getAllStates(deviceId: String?): MutableMap<String, ValueEntry>? {
        return try {
            var props: MutableMap<String, ValueEntry>? = propCache[deviceId]
            if (props == null && state == STATE_INIT) {
                refresh()
                props = propCache[deviceId]
            }
            props
        } catch (e: Exception) {
            Logger2.log(LogCategory.CARD, tag, propCache.toString()
                    + Log.getStackTraceString(e))
            null
        }
    }

    /**
     * Sets MODIFY so the next clear saves the cache. It copies the list under the lock, so
     * callbacks run without holding the lock and may register or remove listeners safely. It then
     * calls them from the last registered to the first.
     */
    private fun notifyStateListeners(
        deviceId: String?,
        propName: String?,
        value: Any?,
        time: Long,
        type: Byte
    ) {
        state = STATE_MODIFY
        val snapshot = synchronized(listeners) { ArrayList(listeners) }
        var index = snapshot.size - 1
        while (index >= 0) {
            snapshot[index].onStateChanged(deviceId, propName, value, time, type)
            index--
        }
    }

    /**
     * Returns the previous cached value only when the entry already existed. It returns null for
     * an empty propName and for a newly created device or property.
     */
    override fun callMethod(
        deviceId: String?,
        propName: String?,
        value: Any?,
        time: Long,
        type: Byte
    ): Any? {
        val timeStamp: Long = resolveTime(time, type)
        // With no property name the cache is left untouched: listeners get a broadcast, after the
        // file is loaded first if the cache is still INIT.
        if (TextUtils.isEmpty(propName)) {
            if (state == STATE_INIT) {
                refresh()
            }
            notifyStateListeners(deviceId, propName, value, timeStamp, type)
            Logger2.log(
                LogCategory.DEVICE_CONTROL,
                tag,
                "notifyPropChangedListener no prop ${helper.typeToString(type)} $deviceId:$propName:$value"
            )
            return null
        }
        // getAllStates may load the cache file, so a device saved earlier is found here rather
        // than created anew.
        val props: MutableMap<String, ValueEntry>? = getAllStates(deviceId)
        // Creates the device's map and stores the entry whatever its value. A non-null value goes
        // to the state listeners; a null value with a timestamp goes to the time listeners. If
        // there is neither a value nor a timestamp, nobody is notified, but the entry stays
        // stored.
        if (props == null) {
            val deviceProps: MutableMap<String, ValueEntry> =
                Collections.synchronizedMap(ArrayMap<String, ValueEntry>())
            propCache[deviceId!!] = deviceProps
            deviceProps[propName!!] = ValueEntry.create(type, value, timeStamp)
            if (value != null) {
                notifyStateListeners(deviceId, propName, value, timeStamp, type)
                Logger2.log(
                    LogCategory.DEVICE_CONTROL,
                    tag,
                    "notifyPropChangedListener state no cache device ${helper.typeToString(type)} $deviceId:$propName:$value"
                )
            } else if (timeStamp > 0) {
                notifyTimeListeners(deviceId, propName, value, timeStamp, type)
                Logger2.log(
                    LogCategory.DEVICE_CONTROL,
                    tag,
                    "notifyPropChangedListener time no cache device ${helper.typeToString(type)} $deviceId:$propName:$value"
                )
            }
            return null
        }
        // The device is known but the property is new: the entry is created with the same
        // three-way notify rule as a new device, and the case with neither value nor timestamp is
        // logged as an error.
        val prop: ValueEntry? = props[propName]
        if (prop == null) {
            props[propName!!] = ValueEntry.create(type, value, timeStamp)
            if (value != null) {
                notifyStateListeners(deviceId, propName, value, timeStamp, type)
                Logger2.log(
                    LogCategory.DEVICE_CONTROL,
                    tag,
                    "notifyPropChangedListener state no cache prop ${helper.typeToString(type)} $deviceId:$propName:$value"
                )
            } else if (timeStamp > 0) {
                notifyTimeListeners(deviceId, propName, value, timeStamp, type)
                Logger2.log(
                    LogCategory.DEVICE_CONTROL,
                    tag,
                    "notifyPropChangedListener time no cache prop ${helper.typeToString(type)} $deviceId:$propName:$value"
                )
            } else {
                Logger2.log(
                    LogCategory.DEVICE_CONTROL,
                    tag,
                    "notifyPropChangedListener error ${helper.typeToString(
                        type
                    )} $deviceId:$propName:$value"
                )
            }
            return null
        }
        val oldValue: Any? = prop.value
        // sequence holds the entry's timestamp, and every ordering check below compares against
        // it.
        val oldTime: Long = prop.sequence
        if (oldValue != value) {
            when {
                // While a set request is pending, reports within 10 s are stashed instead of applied.
                type == TYPE_GET || type == TYPE_PUSH -> if (prop.type == TYPE_SET_REQUEST) {
                    // The pending set request's timestamp is compared with the wall clock. If the
                    // request was stamped at 1000 and the clock reads 12000, 11000 ms have passed,
                    // so the report is applied and the stash cleared; at 9000 it would be stashed
                    // instead.
                    if (System.currentTimeMillis() - oldTime > 10000) {
                        prop.type = type
                        prop.value = value
                        prop.sequence = timeStamp
                        prop.flag = 0
                        prop.extra = null
                        prop.expireTime = 0
                        notifyStateListeners(deviceId, propName, value, timeStamp, type)
                        Logger2.log(
                            LogCategory.DEVICE_CONTROL,
                            tag,
                            "notifyPropChangedListener state error ${helper.typeToString(
                                type
                            )} $deviceId:$propName:$value/$timeStamp old=$oldValue/$oldTime"
                        )
                    } else {
                        // Keeps the report's type, value and time in flag, extra and expireTime
                        // without notifying anyone; a later set fail restores them.
                        prop.flag = type
                        prop.extra = value
                        prop.expireTime = timeStamp
                        Logger2.log(
                            LogCategory.DEVICE_CONTROL,
                            tag,
                            "notifyPropChangedListener state ignore ${helper.typeToString(
                                type
                            )} $deviceId:$propName:$value/$timeStamp old=$oldValue/$oldTime"
                        )
                    }
                } else if (timeStamp == 0.toLong() || oldTime <= timeStamp) {
                    // A get or push with no pending set is applied when it has no timestamp or is
                    // not older than the cache. For example, with the cache at 2000, a push
                    // stamped 1500 is dropped, while one stamped 2000 is applied.
                    prop.type = type
                    prop.value = value
                    prop.sequence = timeStamp
                    prop.flag = 0
                    prop.extra = null
                    prop.expireTime = 0
                    notifyStateListeners(deviceId, propName, value, timeStamp, type)
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag,
                        "notifyPropChangedListener state ${helper.typeToString(
                            type
                        )} $deviceId:$propName:$value/$timeStamp old=$oldValue/$oldTime"
                    )
                } else {
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag, "notifyPropChangedListener state ignore value because cache bigger ${helper.typeToString(
                            type
                        )} $deviceId:$propName:$value/$timeStamp old=$oldValue/$oldTime"
                    )
                }
                // A failed set falls back to the stashed value, if any.
                type == TYPE_SET_FAIL || type < 0 -> {
                    // The incoming type is recorded first. If nothing is stashed, the new value
                    // and time are applied and listeners are notified.
                    prop.type = type
                    val oldExtra: Any? = prop.extra
                    if (oldExtra == null) {
                        if (oldValue != value) {
                            prop.type = type
                            prop.value = value
                            prop.sequence = timeStamp
                            notifyStateListeners(deviceId, propName, value, timeStamp, type)
                            Logger2.log(
                                LogCategory.DEVICE_CONTROL,
                                tag,
                                "notifyPropChangedListener state old=null ${helper.typeToString(
                                    type
                                )} $deviceId:$propName:$value"
                            )
                        } else {
                            Logger2.log(
                                LogCategory.DEVICE_CONTROL,
                                tag,
                                "notifyPropChangedListener state ignore old null ${helper.typeToString(
                                    type
                                )} $deviceId:$propName:$value"
                            )
                        }
                    } else if (oldValue != oldExtra) {
                        // Restores the stashed type, value and time. Listeners receive the
                        // restored value with the incoming timestamp and type, and flag, extra and
                        // expireTime are left as they were.
                        prop.type = prop.flag
                        prop.value = prop.extra
                        prop.sequence = prop.expireTime
                        notifyStateListeners(deviceId, propName, prop.value, timeStamp, type)
                        Logger2.log(
                            LogCategory.DEVICE_CONTROL,
                            tag,
                            "notifyPropChangedListener state use old=${prop.extra} ${helper.typeToString(
                                type
                            )} $deviceId:$propName:$oldValue"
                        )
                    } else {
                        Logger2.log(
                            LogCategory.DEVICE_CONTROL,
                            tag,
                            "notifyPropChangedListener state ignore same ${helper.typeToString(
                                type
                            )} $deviceId:$propName:$value"
                        )
                    }
                }
                // A set request remembers the previous value so a failure can restore it.
                type == TYPE_SET_REQUEST -> {
                    // Saves the current type, value and time into flag, extra and expireTime
                    // before overwriting them, so that a failure of this set can roll back to
                    // them.
                    val lastType: Int = prop.type.toInt()
                    prop.flag = lastType.toByte()
                    prop.extra = oldValue
                    prop.expireTime = oldTime
                    prop.type = type
                    prop.value = value
                    prop.sequence = timeStamp
                    if (lastType >= 0 && lastType != TYPE_SET_FAIL.toInt()) {
                        prop.type = type
                    }
                    notifyStateListeners(deviceId, propName, value, timeStamp, type)
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag,
                        "notifyPropChangedListener state cur=${helper.typeToString(type)} old=${helper.typeToString(
                            lastType.toByte()
                        )} $deviceId:$propName:$value/$timeStamp old=$oldValue/$oldTime"
                    )
                }
                else -> {
                    // Covers set success, type 0 and any value above 5. The type and time are
                    // recorded and the stash is cleared, but a null or unchanged value keeps the
                    // old value and notifies nobody.
                    val lastType: Byte = prop.type
                    prop.type = type
                    prop.sequence = timeStamp
                    prop.flag = 0
                    prop.extra = null
                    prop.expireTime = 0
                    if (value == null || value == oldValue) {
                        Logger2.log(
                            LogCategory.DEVICE_CONTROL,
                            tag,
                            "notifyPropChangedListener state ignore cur=${helper.typeToString(
                                type
                            )} old=${helper.typeToString(lastType)} $deviceId:$propName:$value"
                        )
                    } else {
                        prop.value = value
                        notifyStateListeners(deviceId, propName, value, timeStamp, type)
                        Logger2.log(
                            LogCategory.DEVICE_CONTROL,
                            tag,
                            "notifyPropChangedListener state cur=${helper.typeToString(
                                type
                            )} old=${helper.typeToString(lastType)} $deviceId:$propName:$value"
                        )
                    }
                }
            }
        } else if (timeStamp == 0.toLong() || oldTime == timeStamp) {
            // The value is unchanged and there is either no timestamp or the same one, so only the
            // type is recorded, logged at verbose level.
            prop.type = type
            Logger2.verbose(
                LogCategory.DEVICE_CONTROL,
                tag,
                "notifyPropChangedListener ignore same ${helper.typeToString(
                    type
                )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
            )
        } else if (type == TYPE_GET || type == TYPE_PUSH) {
            // The value is unchanged and a get or push arrives while a set is pending. The same 10
            // s rule applies as above, but an applied report goes to the time listeners, and
            // inside the window the report is stashed.
            if (prop.type == TYPE_SET_REQUEST) {
                if (System.currentTimeMillis() - oldTime > 10000) {
                    prop.type = type
                    prop.sequence = timeStamp
                    prop.flag = 0
                    prop.extra = null
                    prop.expireTime = 0
                    notifyTimeListeners(deviceId, propName, value, timeStamp, type)
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag,
                        "notifyPropChangedListener time error ${helper.typeToString(
                            type
                        )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
                    )
                } else {
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag,
                        "notifyPropChangedListener time ignore ${helper.typeToString(
                            type
                        )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
                    )
                    prop.flag = type
                    prop.extra = value
                    prop.expireTime = timeStamp
                }
            } else if (oldTime > timeStamp) {
                // The value is unchanged but older than the cache, so the entry is not touched at
                // all.
                Logger2.log(
                    LogCategory.DEVICE_CONTROL,
                    tag,
                    "notifyPropChangedListener time ignore value because cache bigger ${helper.typeToString(
                        type
                    )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
                )
            } else {
                // The value is unchanged but newer, so the type and time are updated and any stash
                // is cleared before the echo check.
                val oldType: Int = prop.type.toInt()
                prop.type = type
                prop.sequence = timeStamp
                prop.flag = 0
                prop.extra = null
                prop.expireTime = 0
                // A push within 5 s of a successful set only echoes that set.
                if (oldType != TYPE_SET_SUCCESS.toInt() || type != TYPE_PUSH || timeStamp - oldTime >= 5000) {
                    // For example, a set success stamped at 1000 followed by a same-value push at
                    // 3000 is only 2000 ms apart, so nobody is notified, even though the type and
                    // time were already updated.
                    notifyTimeListeners(deviceId, propName, value, timeStamp, type)
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag,
                        "notifyPropChangedListener time ${helper.typeToString(type)} $deviceId:$propName:$value/$timeStamp old=$oldTime"
                    )
                } else {
                    Logger2.log(
                        LogCategory.DEVICE_CONTROL,
                        tag,
                        "notifyPropChangedListener time ignore set-push ${helper.typeToString(
                            type
                        )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
                    )
                }
            }
        } else if (type == TYPE_SET_SUCCESS) {
            // The value is unchanged and the set succeeded, so the timestamp and type are
            // refreshed without notifying anyone.
            prop.sequence = timeStamp
            prop.type = type
            Logger2.log(
                LogCategory.DEVICE_CONTROL,
                tag,
                "notifyPropChangedListener time update ${helper.typeToString(
                    type
                )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
            )
        } else {
            // Any other type with an unchanged value only records the type.
            prop.type = type
            Logger2.log(
                LogCategory.DEVICE_CONTROL,
                tag,
                "notifyPropChangedListener time ignore ${helper.typeToString(
                    type
                )} $deviceId:$propName:$value/$timeStamp old=$oldTime"
            )
        }
        return oldValue
    }

    /**
     * Works like notifyStateListeners, also setting MODIFY, but calls onStateChangedAsync. It is
     * used where only the timestamp changed or the value is null.
     */
    private fun notifyTimeListeners(
        deviceId: String?,
        propName: String?,
        value: Any?,
        time: Long,
        type: Byte
    ) {
        state = STATE_MODIFY
        val snapshot = synchronized(listeners) { ArrayList(listeners) }
        var index = snapshot.size - 1
        while (index >= 0) {
            snapshot[index].onStateChangedAsync(deviceId, propName, value, time, type)
            index--
        }
    }

    /**
     * Does not change the state byte, so this removal is written to disk only if something else
     * has set MODIFY.
     */
    override fun removeState(deviceId: String?) {
        propCache.remove(deviceId)
    }

    /**
     * Despite its name, it never empties the cache; it only saves it. The state is set to SAVED
     * before the post, so repeated calls queue one save until a new change sets MODIFY again. The
     * handler reads the live propCache when it runs, so changes made after the post are included.
     */
    override fun clear() {
        if (state == STATE_MODIFY) {
            Logger2.log(
                LogCategory.DEVICE_CONTROL,
                tag,
                "savePropsCache size:${propCache.size} state:${StateHolderHelper.stateToString(state)}"
            )
            state = STATE_SAVED
            AppRuntime.getInstance().getHandler().post {
                saveToLocal(this@DevicePropCache)
            }
            return
        }
        Logger2.log(
            LogCategory.DEVICE_CONTROL, tag, "savePropsCache not modify size:" + propCache.size +
                    " state " + StateHolderHelper.stateToString(state)
        )
    }

    /**
     * Runs only from INIT or INVALID, the two states below LOADED. The state is set to LOADED
     * before reading, so a missing or unreadable file is not retried. The parsed maps go straight
     * into the live propCache, and the Parcel is recycled in finally even if parsing throws.
     */
    override fun refresh() {
        if (state < STATE_LOADED) {
            state = STATE_LOADED
            val file = StateHolderHelper.ensureCacheFile()
            val propMap: Parcel? = FileUtils.readParcelFile(file)
            if (propMap != null) {
                try {
                    ParcelHelper.readMap(propMap, propCache, {
                            parcel -> readPropMap(parcel)
                    })
                } finally {
                    propMap.recycle()
                }
                Logger2.info(tag, "loadPropsFromLocal refresh propSize:" + propCache.size + " file:" + file)
                return
            }
            Logger2.println(Log.ERROR, tag, "loadPropsFromLocal file:" + file)
            return
        }
        Logger2.log(
            LogCategory.DEVICE_CONTROL,
            tag,
            "loadPropsFromLocal skip state " + StateHolderHelper.stateToString(state)
        )
    }

    /**
     * Returns null at once for an empty device or property name; otherwise the lookup goes through
     * getAllStates, so the lazy file load still applies.
     */
    override fun getState(deviceId: String?, propName: String?): ValueEntry? {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(propName)) {
            return null
        }
        return getAllStates(deviceId)?.get(propName)
    }

    /**
     * The contains check and the add run in one synchronized block, so a duplicate registration is
     * ignored and linkToDeath is called only once for each listener. When the listener's process
     * dies, it is removed; a RemoteException from linkToDeath propagates to the caller.
     */
    @Throws(RemoteException::class)
    override fun registerListener(listener: StateChangedListener?) {
        if (listener != null && synchronized(listeners) { !listeners.contains(listener) && listeners.add(listener) }) {
            listener.asBinder()?.linkToDeath({
                removeListener(this@DevicePropCache, listener)
            }, 0)
        }
    }
}
