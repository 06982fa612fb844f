/*
 * Serves as the process-wide gateway to a per-device property store (a StateHolder) obtained from
 * ProcessDataShareManager, where entries are keyed by did and key. Construction registers this
 * object as a listener; accept then receives the store, attaches a relay that repeats store
 * changes to the local listeners, refreshes the store on a worker and releases callers queued by
 * whenReady. Subscription pushes arrive in onSubscribedValueChanged, are unwrapped and written
 * back through setPropValue. Every store call is wrapped so that failures are logged and callers
 * get null or 0. When the app process stops, the store's clear is called.
 */
package com.xiaomi.smarthome.state

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.state.StateChangedListener
import app.state.StateHolder
import callback.CallbackQueue
import app.util4.ValueWatcher
import threading.ThreadUtils
import deviceutil.DeviceUtils
import com.xiaomi.process.CacheData
import com.xiaomi.process.ProcessDataShareManager
import com.xiaomi.smarthome.device.Device
import subscription.PropSubscriber
import logging.LogCategory
import logging.Logger2
import org.json.JSONArray
import org.json.JSONException
import runtime.AppRuntime
import propsource.PropSource
import kotlin.jvm.JvmStatic

class SmartHomePropManager private constructor() : PropSubscriber, PropSource, ValueWatcher<CacheData> {

    companion object {

        /**
         * The default lazy mode is synchronized, so only one instance is built even under
         * concurrent first access, and building it registers with ProcessDataShareManager.
         */
        private val instanceLazy = lazy { SmartHomePropManager() }

        val instance: SmartHomePropManager by instanceLazy

        @JvmStatic
        fun getInstance2(): SmartHomePropManager = instance

        @JvmField
        val TAG: String = "SmartHomePropManager"

        /**
         * These bytes are passed to the store unchanged as the entry type; subscription pushes use
         * TYPE_FOUR, and toPropType falls back to TYPE_THREE.
         */
        @JvmField
        val TYPE_ONE = 1.toByte()

        @JvmField
        val TYPE_TWO = 2.toByte()

        @JvmField
        val TYPE_THREE = 3.toByte()

        @JvmField
        val TYPE_FOUR = 4.toByte()

        @JvmField
        val TYPE_FIVE = 5.toByte()

        @JvmField
        val TYPE_MINUS_ONE = (-1).toByte()

        @JvmField
        val TYPE_MINUS_TWO = (-2).toByte()

        @JvmField
        val TYPE_MINUS_THREE = (-3).toByte()

        @JvmField
        val TYPE_MINUS_FOUR = (-4).toByte()

        @JvmField
        val TYPE_MINUS_FIVE = (-5).toByte()

        // Maps known result codes to negative prop types, anything else to TYPE_THREE
        @JvmStatic
        fun toPropType(type: Int): Byte {
            // For example, -704042011 gives -1, both -704030023 and -704030013 give -5, and 0 or
            // any other unlisted code gives 3.
            return when (type) {
                -704083036 -> TYPE_MINUS_TWO
                -704042011 -> TYPE_MINUS_ONE
                -704042001 -> TYPE_MINUS_THREE
                -704030023, -704030013 -> TYPE_MINUS_FIVE
                -704002000 -> TYPE_MINUS_FOUR
                else -> TYPE_THREE
            }
        }

    }

    /**
     * Stays null until accept runs. Every accessor goes through ?., so calls made earlier do
     * nothing and return null or 0.
     */
    private var propStore: StateHolder? = null
    /**
     * Holds whenReady callbacks that arrive before the store exists; the worker task in accept
     * dispatches 0 to them after the refresh.
     */
    private val pendingCallbacks = CallbackQueue<Int>()
    /**
     * Both notify paths walk this list from the end, so the most recently added listener hears
     * each change first.
     */
    private val stateListeners = ArrayList<StateChangedListener>()

    init {
        // Registering here makes accept the callback through which the store binder is delivered.
        ProcessDataShareManager.instance.registerListener(this)
        // When ProcessLifecycleOwner reports onStop, meaning the whole app went to the background,
        // savePropsCache runs and clears the store.
        ThreadUtils.post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStop(owner: LifecycleOwner) {
                    savePropsCache()
                }
            })
        }
    }

    fun addStateListener(listener: StateChangedListener?) {
        synchronized(this) {
            // A null listener is ignored, and so is one already present, so a listener is never
            // notified twice per change.
            if (listener != null && !stateListeners.contains(listener)) {
                stateListeners.add(listener)
            }
        }
    }

    fun removePropMap(did: String?) {
        try {
            // A missing store makes this a no-op, and any exception from the store is logged and
            // swallowed.
            propStore?.removeState(did)
        } catch (err: Exception) {
            Logger2.log(LogCategory.CARD, "SmartHomePropManager.removePropMap",
                    Log.getStackTraceString(err))
        }
    }

    fun savePropsCache() {
        try {
            propStore?.clear()
        } catch (err: Exception) {
            Logger2.log(LogCategory.CARD, "SmartHomePropManager.savePropsCache",
                    Log.getStackTraceString(err))
        }
    }

    fun removeStateListener(listener: StateChangedListener?) {
        synchronized(this) {
            if (listener != null) {
                stateListeners.remove(listener)
            }
        }
    }

    override fun onSubscribedValueChanged(did: String?, siid: String?, prop: JSONArray) {
        for (i in 0 until prop.length()) {
            // Array items that are not objects, or that lack "key" or hold null under it, are
            // skipped.
            prop.optJSONObject(i)?.takeIf { !it.isNull("key") }?.let {
                var value = it.opt("value")
                val key = it.optString("key")
                val time = it.optLong("time")
                try {
                    // Non-event values sent as a one-element array are unwrapped: key "p.1" with
                    // [true] stores true. Keys starting with "event." keep the whole array, and an
                    // empty array is stored as it is.
                    if (!key.startsWith("event.") && value is JSONArray && value.length() > 0) {
                        value = value.get(0)
                    }
                } catch (e: JSONException) {
                    Logger2.log(LogCategory.CARD, TAG,
                            "onSubscribedValueChanged error：" + Log.getStackTraceString(e))
                }
                // A missing "time" becomes 0 through optLong.
                setPropValue(did, key, value, time, TYPE_FOUR)
            }
        }
    }

    /**
     * The callback gets 0 at once as soon as the store is set, which can happen before the refresh
     * in accept has finished; otherwise it is queued.
     */
    override fun whenReady(dataRequest: Boolean, callback: ValueWatcher<Int>) {
        if (propStore == null) {
            pendingCallbacks.add(callback)
        } else {
            callback.accept(0)
        }
    }

    override fun accept(data: CacheData?) {
        propStore = ProcessDataShareManager.instance.getBinderFor(StateHolder::class.java)
        propStore?.let { holder ->
            try {
                // The relay stands between the store and the local listeners, so store-side
                // changes reach every StateChangedListener added here.
                holder.registerListener(object : StateChangedListener.Stub() {
                    override fun onStateChanged(did: String?, key: String?, value: Any?, time: Long,
                                                type: Byte) {
                        // The call is handed to ThreadUtils.post rather than run inside the binder
                        // callback.
                        ThreadUtils.post {
                            notifyStateChanged(did, key, value, time, type)
                        }
                    }

                    override fun onStateChangedAsync(did: String?, key: String?, value: Any?,
                                                     time: Long, type: Byte) {
                        ThreadUtils.post {
                            // The async variant skips notifyStateChanged but keeps the same
                            // reverse order.
                            var i = stateListeners.size - 1
                            while (i >= 0) {
                                val stateListener = stateListeners[i]
                                stateListener.onStateChangedAsync(did, key, value, time, type)
                                i--
                            }
                        }
                    }
                })
            } catch (err: Exception) {
                Logger2.log(LogCategory.CARD,
                        "SmartHomePropManager.registerStateChangedListener",
                        Log.getStackTraceString(err))
            }
        }
        // The refresh runs on the app worker. Pending callbacks are dispatched even if the refresh
        // throws, so whenReady waiters are always released once a store arrives.
        ThreadUtils.postOn(AppRuntime.getInstance().getWorker()) {
            try {
                propStore?.refresh()
            } catch (err: Exception) {
                Logger2.log(LogCategory.CARD, "SmartHomePropManager.loadPropsFromLocal",
                        Log.getStackTraceString(err))
            }
            pendingCallbacks.dispatch(0)
        }
        Logger2.log(LogCategory.CARD, TAG, "SmartHomePropManager.accept " + propStore.toString())
    }

    fun notifyStateChanged(did: String?, key: String?, value: Any?, time: Long, type: Byte) {
        for (i in stateListeners.size - 1 downTo 0) {
            stateListeners[i].onStateChanged(did, key, value, time, type)
        }
    }

    fun getPropEntry(device: Device?, key: String?): ValueEntry? {
        return getPropEntry(DeviceUtils.getDid(device), key)
    }

    fun getPropEntry(did: String?, key: String?): ValueEntry? {
        var value: ValueEntry? = null
        try {
            // The result is null when the store is absent, has no entry, or throws.
            value = propStore?.getState(did, key)
        } catch (err: Exception) {
            Logger2.log(LogCategory.CARD, "SmartHomePropManager.getProp",
                    Log.getStackTraceString(err))
        }
        return value
    }

    fun getPropValueLong(device: Device?, key: String?): Long {
        return getPropValueLong(DeviceUtils.getDid(device), key)
    }

    /**
     * Because toLong truncates, a Double of 3.7 yields 3.
     */
    fun getPropValueLong(did: String?, key: String?): Long {
        // Returns the entry's numeric value as a Long; 0 when the entry, the holder or the lookup
        // is missing, or the value is not a number.
        return (getPropEntry(did, key)?.value as? Number)?.toLong() ?: 0L
    }

    fun getPropValue(device: Device?, key: String?): Any? {
        return getPropEntry(device, key)?.value
    }

    fun getPropValue(did: String?, key: String?): Any? {
        return getPropEntry(did, key)?.value
    }

    fun getPropsMap(device: Device?): Map<String, ValueEntry>? {
        return getPropsMap(DeviceUtils.getDid(device))
    }

    fun getPropsMap(did: String?): Map<String, ValueEntry>? {
        var map: Map<String, ValueEntry>? = null
        try {
            // A null result means no store, a failed lookup, or nothing stored for that did.
            map = propStore?.getAllStates(did)
        } catch (err: Exception) {
            Logger2.log(LogCategory.CARD, "SmartHomePropManager.getPropsMap",
                    Log.getStackTraceString(err))
        }
        return map
    }

    fun getPropTimestamp(device: Device?, key: String?): Long {
        return getPropTimestamp(DeviceUtils.getDid(device), key)
    }

    fun getPropTimestamp(did: String?, key: String?): Long {
        // The result is 0 when no entry exists, the same value used for writes made without a
        // time.
        return getPropEntry(did, key)?.updateTime ?: 0L
    }

    fun setPropValue(device: Device?, key: String?, value: Any?, type: Byte): Any? {
        return setPropValue(DeviceUtils.getDid(device), key, value, type)
    }

    fun setPropValue(device: Device?, key: String?, value: Any?, time: Long, type: Byte): Any? {
        return setPropValue(DeviceUtils.getDid(device), key, value, time, type)
    }

    fun setPropValue(did: String?, key: String?, value: Any?, type: Byte): Any? {
        // Writes made without a time pass 0 as the timestamp.
        return setPropValue(did, key, value, 0L, type)
    }

    fun setPropValue(did: String?, key: String?, value: Any?, time: Long, type: Byte): Any? {
        var r: Any? = null
        try {
            // The store's callMethod result is returned as it is, or null if the store is absent
            // or the call throws.
            r = propStore?.callMethod(did, key, value, time, type)
        } catch (err: Exception) {
            Logger2.log(LogCategory.CARD, "SmartHomePropManager.notifyPropChangedListener",
                    Log.getStackTraceString(err))
        }
        return r
    }
}
