package com.xiaomi.finddevice.ui.preciselocation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.belsadex.UwbErrorCode
import app.proxy.Logger
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexInitAnimView
import com.xiaomi.finddevice.ui.preciselocation.uwb.UwbManager2
import com.xiaomi.finddevice.ui.preciselocation.uwb.UwbManagerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import locator.precise.BluetoothLocatorManager
import locator.precise.LocatorState
import locator.precise.LocatorStateEvent
import locator.precise.PreciseLocatorListener

/**
 * Precise finding screen: opened over the activity content from the device detail card or the
 * tracking card, it grows out of the precise-find icon (start x/y and size on screen), runs the
 * BLE signal locating through [BluetoothLocatorManager] and, where the phone and device support
 * it, UWB ranging through [UwbManagerFactory]; the state is shown on the init animation view and
 * the tip line. The restart coroutines of this package run in [getFragmentScope].
 */
class BelsaDexFragment : Fragment(), PreciseLocatorListener {

    private lateinit var deviceWithComponent: DeviceWithComponent

    private var startX = 0

    private var startY = 0

    private var startSize = 0

    private var isNoising = false

    private var bluetoothLocatorManager: BluetoothLocatorManager? = null

    private var uwbManager: UwbManager2? = null

    /** Cancelled in onDestroy, so every coroutine launched for this screen ends with it. */
    private val fragmentScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var noiseJob: Job? = null

    private var mmaCheckJob: Job? = null

    private var initAnimView: BelsaDexInitAnimView? = null

    private var tipView: TextView? = null

    private var receiverRegistered = false

    /**
     * Bluetooth turned back on restarts the locating through the listener-state coroutine; a new
     * ACL link to the device restarts it through the BLE-state coroutine.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    if (state == BluetoothAdapter.STATE_ON) {
                        fragmentScope.launch { BluetoothListenerStateChangeCoroutine() }
                    }
                }

                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    fragmentScope.launch { BleStateChangedCoroutine() }
                }
            }
        }
    }

    private val uwbDataListener = UwbManager2.OnDataReceiveListener { errorCode, distance, direction ->
        // Ranging results arrive on the UWB callback thread; the views are touched on main only.
        fragmentScope.launch { onUwbData(errorCode, distance, direction) }
    }

    fun getBluetoothLocatorManager(): BluetoothLocatorManager {
        return bluetoothLocatorManager
            ?: BluetoothLocatorManager(deviceWithComponent, this).also { bluetoothLocatorManager = it }
    }

    fun getFragmentScope(): CoroutineScope = fragmentScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        deviceWithComponent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable(KEY_DEVICE, DeviceWithComponent::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable(KEY_DEVICE)!!
        }
        startX = args.getInt(KEY_START_X)
        startY = args.getInt(KEY_START_Y)
        startSize = args.getInt(KEY_START_SIZE)
        isNoising = args.getBoolean(KEY_IS_NOISING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(FindDeviceResources.Layout.fragment_precise_find, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tipView = view.findViewById(FindDeviceResources.Id.tv_precise_find_tip)
        val animContainer = view.findViewById<FrameLayout>(FindDeviceResources.Id.precise_find_container)
        val animView = BelsaDexInitAnimView(requireContext())
        animContainer.addView(
            animView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        initAnimView = animView
        playEnterAnimation(view)

        uwbManager = UwbManagerFactory.create(requireActivity(), deviceWithComponent, uwbDataListener).also {
            it.init()
        }

        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        }
        requireContext().registerReceiver(bluetoothReceiver, filter)
        receiverRegistered = true

        // A user-started enable: the connecting state and its "need more time" timer are shown.
        fragmentScope.launch { getBluetoothLocatorManager().controlBelsaDex(true) }

        // Noise that was already playing when the screen opened is ended after its duration.
        if (isNoising) {
            noiseJob = fragmentScope.launch { OnStartNoiseCoroutine(NOISE_DURATION_MS, deviceWithComponent.device.fid) }
        }
    }

    override fun onResume() {
        super.onResume()
        initAnimView?.resume()
        uwbManager?.start()
    }

    override fun onPause() {
        super.onPause()
        initAnimView?.pause()
        uwbManager?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (receiverRegistered) {
            requireContext().unregisterReceiver(bluetoothReceiver)
            receiverRegistered = false
        }
        initAnimView?.stop()
        initAnimView = null
        tipView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        uwbManager?.destroy()
        uwbManager = null
        val manager = bluetoothLocatorManager
        bluetoothLocatorManager = null
        // The locator is switched off and cleaned up outside the fragment scope, which is
        // cancelled right after.
        if (manager != null) {
            CoroutineScope(Dispatchers.Main).launch { manager.stopLocateWhenViewDestory() }
        }
        fragmentScope.cancel()
    }

    /** Ends the noise of the device with this sn; started from [OnStartNoiseCoroutine]. */
    fun onFinishNoise(sn: String) {
        if (sn != deviceWithComponent.device.fid) {
            return
        }
        Logger.i(TAG, "onFinishNoise")
        isNoising = false
        noiseJob = null
    }

    override fun onStateChanged(event: LocatorStateEvent) {
        Logger.d(TAG, "onStateChanged: $event")
        val animView = initAnimView ?: return
        val connecting = event.state == LocatorState.CONNECTING || event.state == LocatorState.CONNECTING_NEED_MORE_TIME
        animView.loadingContainer.visibility = if (connecting) View.VISIBLE else View.GONE
        animView.notFoundContainer.visibility = if (event.state == LocatorState.DISCONNECTED) View.VISIBLE else View.GONE
        val tip = when (event.state) {
            LocatorState.CONNECTING -> FindDeviceResources.StringRes.precise_find_connecting
            LocatorState.CONNECTING_NEED_MORE_TIME -> FindDeviceResources.StringRes.precise_find_connecting_need_more_time
            LocatorState.CONNECTED -> FindDeviceResources.StringRes.precise_find_signal_far
            LocatorState.WEAK -> FindDeviceResources.StringRes.precise_find_signal_weak
            LocatorState.STRONG -> FindDeviceResources.StringRes.precise_find_signal_strong
            LocatorState.HERE -> FindDeviceResources.StringRes.precise_find_signal_very_strong
            LocatorState.DISCONNECTED -> FindDeviceResources.StringRes.precise_find_device_wait_for_reconnect
        }
        tipView?.setText(tip)
        if (event.state == LocatorState.DISCONNECTED) {
            startMmaReconnectCheck()
        }
    }

    /** Watches for the device's reconnect; the loop ends itself after one restart. */
    private fun startMmaReconnectCheck() {
        if (mmaCheckJob?.isActive == true) {
            return
        }
        val fragment = this
        // The loop cancels its own coroutine once the reconnect is seen.
        mmaCheckJob = fragmentScope.launch { MmaReconnectCheckLoopCoroutine(deviceWithComponent, fragment) }
    }

    private fun onUwbData(errorCode: UwbErrorCode, distance: Double?, direction: Double?) {
        if (errorCode != UwbErrorCode.SUCCESS) {
            return
        }
        if (direction != null) {
            initAnimView?.direction = direction.toFloat()
        }
        if (distance != null && distance > 0.0) {
            val text = String.format("%.1f", distance)
            tipView?.text = resources.getQuantityString(
                FindDeviceResources.Plurals.precise_find_distance, distance.toInt(), text
            )
        }
    }

    /** Grows the screen out of the precise-find icon it was opened from. */
    private fun playEnterAnimation(root: View) {
        if (startSize <= 0) {
            return
        }
        root.post {
            val width = root.width
            if (width <= 0) {
                return@post
            }
            val location = IntArray(2)
            root.getLocationOnScreen(location)
            root.pivotX = (startX - location[0] + startSize / 2f)
            root.pivotY = (startY - location[1] + startSize / 2f)
            val startScale = startSize.toFloat() / width
            root.scaleX = startScale
            root.scaleY = startScale
            root.alpha = 0f
            root.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(ENTER_DURATION_MS).start()
        }
    }

    companion object {
        private const val TAG = "PCF_BelsaDexFragment"

        private const val KEY_DEVICE = "device_with_component"

        private const val KEY_START_X = "start_x"

        private const val KEY_START_Y = "start_y"

        private const val KEY_START_SIZE = "start_size"

        private const val KEY_IS_NOISING = "is_noising"

        /** Same length as the detail cards' noise: 60 s. */
        private const val NOISE_DURATION_MS = 60_000L

        private const val ENTER_DURATION_MS = 300L

        fun newInstance(
            deviceWithComponent: DeviceWithComponent,
            startX: Int,
            startY: Int,
            startSize: Int,
            isNoising: Boolean
        ): BelsaDexFragment {
            return BelsaDexFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_DEVICE, deviceWithComponent)
                    putInt(KEY_START_X, startX)
                    putInt(KEY_START_Y, startY)
                    putInt(KEY_START_SIZE, startSize)
                    putBoolean(KEY_IS_NOISING, isNoising)
                }
            }
        }

        fun getInstance(
            deviceWithComponent: DeviceWithComponent,
            startX: Int,
            startY: Int,
            startSize: Int,
            isNoising: Boolean
        ): BelsaDexFragment = newInstance(deviceWithComponent, startX, startY, startSize, isNoising)
    }
}
