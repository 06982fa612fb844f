/*
 * Keeps one process-wide cached Bluetooth on/off flag and passes changes on to registered
 * listeners. register seeds the flag from the default adapter and subscribes to
 * ACTION_STATE_CHANGED broadcasts. onReceive updates the flag and notifies listeners only when the
 * value actually flips. unregister removes the receiver and drops every listener, so listeners
 * must be added again after a later register.
 */
package com.xiaomi.finddevice.v2.utils

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.proxy.Logger
import java.util.concurrent.CopyOnWriteArraySet

class BluetoothStateHelper private constructor() : BroadcastReceiver() {

    companion object {
        /**
         * Lazily created singleton. The private constructor makes callers share this instance, so
         * one receiver and one listener set serve the whole process.
         */
        @JvmStatic
        val instance: BluetoothStateHelper by lazy { BluetoothStateHelper() }
    }

    /**
     * Marked volatile because onReceive writes it while isEnabled may be read from other threads.
     */
    @Volatile
    private var enabled = false

    /**
     * Duplicate listeners are ignored. Iteration works on a snapshot, so a listener can remove
     * itself during a callback.
     */
    private val listeners = CopyOnWriteArraySet<StateListener>()

    fun addListener(listener: StateListener) {
        listeners.add(listener)
    }

    fun register(context: Context) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Without an adapter the flag stays false and no receiver is registered. The catch in
        // unregister then absorbs the resulting error.
        if (bluetoothAdapter == null) {
            enabled = false
        } else {
            // Only STATE_ON counts as enabled, so the turning-on and turning-off states read as
            // false.
            enabled = (bluetoothAdapter.state == BluetoothAdapter.STATE_ON)
            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.registerReceiver(this, filter)
        }
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Pushes the given value to every listener without changing the cached flag.
     */
    fun notifyStateChange(enabled: Boolean) {
        listeners.forEach {
            it.onStateChange(enabled)
        }
    }

    fun unregister(context: Context) {
        try {
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            // ignore "Receiver not registered"
        }
        listeners.clear()
    }

    fun removeListener(listener: StateListener) {
        listeners.remove(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug("action=" + intent.action)
        if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
            Logger.debug("state=" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE))
            // A missing EXTRA_STATE defaults to Int.MIN_VALUE, which is not STATE_ON, so it reads
            // as disabled.
            val b = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    Int.MIN_VALUE
                ) == BluetoothAdapter.STATE_ON
            // For example, TURNING_OFF followed by OFF both map to false, so only the first of the
            // two notifies listeners.
            if (enabled != b) {
                enabled = b
                notifyStateChange(enabled)
            }
        }
    }

    interface StateListener {
        fun onStateChange(enabled: Boolean)
    }
}
