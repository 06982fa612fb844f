/*
 * Lazily builds one Bluetooth engine per process from the application context and routes the
 * channel calls through it. getEngine creates the engine, addChannelListener adapts a
 * ChannelListener to the engine's event interface, and createCommand and sendCommand build and
 * send commands on it. Every call goes through getEngine, so while no context is available they
 * yield false or null, or do nothing. The single holder is reached through instance.
 */
package engine

import android.bluetooth.BluetoothDevice
import app.bluetooth.util.AppContext
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothConfig
import com.xiaomi.aivsbluetoothsdk.impl.BluetoothEngine
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase
import listener.ChannelListener

/**
 * Holds the process-wide Bluetooth engine of the earphone (MMA) channel: one BluetoothEngine built
 * on first use from the Application, plus the channel calls MmaCommandManager makes through it.
 */
class EngineHolder private constructor() {

    /**
     * Null until getEngine first finds an application context; after that the same engine is
     * reused for the life of the process.
     */
    private var engine: BluetoothEngine? = null

    @Synchronized
    fun getEngine(): BluetoothEngine? {
        if (engine == null) {
            // Without a context nothing is cached, so a later call tries again.
            val context = AppContext.getContext() ?: return null
            engine = BluetoothEngine(context, BluetoothConfig())
        }
        return engine
    }

    fun addChannelListener(listener: ChannelListener): Boolean {
        // Each call wraps the listener in a new adapter; the result is the engine's answer, or
        // false when there is no engine.
        return getEngine()?.addEventListener(ChannelEventAdapter(listener)) ?: false
    }

    fun createCommand(deviceExt: BluetoothDeviceExt?, opCode: Int, param: BaseParam?): CommandBase? {
        return getEngine()?.createCmdByType(deviceExt, opCode, param)
    }

    fun sendCommand(deviceExt: BluetoothDeviceExt?, command: CommandBase?, timeout: Int, callback: CommandCallback?) {
        getEngine()?.sendCmdAsync(deviceExt, command, timeout, callback)
    }

    /** Passes connection changes and device commands of the engine on to a channel listener. */
    private class ChannelEventAdapter(private val listener: ChannelListener) : IBluetoothEventListener {
        /**
         * Only connection changes and device commands are forwarded; every other engine event is
         * ignored here.
         */
        override fun onAdapterStatus(enable: Boolean, isProcessing: Boolean) {}
        override fun onDiscoveryStatus(start: Boolean, isProcessing: Boolean) {}
        override fun onDiscovery(bluetoothDeviceExt: BluetoothDeviceExt?) {}
        override fun onConnection(bluetoothDeviceExt: BluetoothDeviceExt?, state: Int) {
            // The third argument names the engine callback that the change came from.
            listener.onConnectionStateChanged(bluetoothDeviceExt, state, "onConnection")
        }
        override fun onBleStatus(bluetoothDeviceExt: BluetoothDeviceExt?, status: Int) {}
        override fun onA2dpStatus(bluetoothDeviceExt: BluetoothDeviceExt?, status: Int) {}
        override fun onSystemA2dpStatus(bluetoothDevice: BluetoothDevice?, status: Int) {}
        override fun onHfpStatus(bluetoothDeviceExt: BluetoothDeviceExt?, status: Int) {}
        override fun onSystemHfpStatus(bluetoothDevice: BluetoothDevice?, status: Int) {}
        override fun onSppStatus(bluetoothDeviceExt: BluetoothDeviceExt?, status: Int) {}
        override fun onBondStatus(bluetoothDeviceExt: BluetoothDeviceExt?, status: Int) {}
        override fun onPowerMode(bluetoothDeviceExt: BluetoothDeviceExt?, powerMode: Int) {}
        override fun onDeviceData(bluetoothDeviceExt: BluetoothDeviceExt?, data: ByteArray?) {}
        override fun onDeviceVoiceData(bluetoothDeviceExt: BluetoothDeviceExt?, data: ByteArray?) {}
        override fun onDeviceCommand(bluetoothDeviceExt: BluetoothDeviceExt?, commandBase: CommandBase?) {
            // Null commands are dropped, so the listener is only called with an actual command.
            if (commandBase != null) {
                listener.onCommandReceived(bluetoothDeviceExt, commandBase)
            }
        }
        override fun onError(bluetoothDeviceExt: BluetoothDeviceExt?, baseError: BaseError?) {}
        override fun onActiveDeviceChanged(activeDevice: BluetoothDevice?) {}
        override fun onServiceConnectionStatus(systemId: Int, status: Int) {}
    }

    companion object {
        @JvmStatic
        val instance: EngineHolder by lazy { EngineHolder() }
    }
}
