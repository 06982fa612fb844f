/*
 * Chooses the UWB controller for the precise-location screen. It returns a UwbDeviceManager when
 * the platform is API 36 or newer and the UWB policy switch is on, and a NoOpUwbController
 * otherwise. The switch is read from NativePolicy and forced on for debuggable builds, so those
 * builds get the real controller on API 36+ even when the policy is off.
 */
package com.xiaomi.finddevice.ui.preciselocation.uwb

import android.app.Activity
import android.os.Build
import app.bluetooth.NativePolicy
import app.proxy.Logger
import com.xiaomi.finddevice.common.util.MiuiBuild
import com.xiaomi.finddevice.protocol.DeviceWithComponent

/**
 * UWB 管理器工厂类，负责根据系统版本和云策略创建对应的 UWB 控制器
 */
class UwbManagerFactory {
    companion object {
        private const val TAG = "MiUwbManagerFactory"
        
        /**
         * 根据系统版本和云策略创建 UWB 控制器
         * 
         * @param activity Activity 上下文
         * @param device 设备及组件信息
         * @param listener 数据接收监听器
         * @return UwbManager2 实例，如果系统版本 < 36 或云开关关闭则返回 NoOpUwbController，否则返回 UwbDeviceManager
         */
        @JvmStatic
        fun create(
            activity: Activity,
            device: DeviceWithComponent,
            listener: UwbManager2.OnDataReceiveListener
        ): UwbManager2 {
            // The SDK check runs first, so isCloudEnableUwb and its log lines are only reached on
            // API 36+, the level UwbStateChecker requires.
            return if (Build.VERSION.SDK_INT >= 36 && 
                       isCloudEnableUwb()) {
                UwbDeviceManager(activity, device, listener)
            } else {
                NoOpUwbController()
            }
        }
        
        /**
         * 从原生策略管理器获取 UWB 开关状态
         * 
         * @return true 如果云端开启超宽带或系统可调试，false 否则
         */
        @JvmStatic
        fun isCloudEnableUwb(): Boolean {
            var enableUwb = NativePolicy.getInstance().enableUwb
            
            // Only the false-and-debuggable case is overridden; a true policy value is returned
            // unchanged whatever the build type.
            if (!enableUwb && MiuiBuild.IS_DEBUGGABLE) {
                Logger.debug(TAG, "#isCloudEnableUwb: enableUwb=false, but os is debuggable")
                // 调试模式下强制启用 UWB
                enableUwb = true
            } else {
                Logger.debug(TAG, "#isCloudEnableUwb: enableUwb=$enableUwb")
            }
            
            return enableUwb
        }
    }
}
