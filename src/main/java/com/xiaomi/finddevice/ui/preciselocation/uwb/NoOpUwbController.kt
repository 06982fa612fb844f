package com.xiaomi.finddevice.ui.preciselocation.uwb

/**
 * Stands in when UWB is unsupported: every call does nothing and availability and ranging both
 * report false.
 */
class NoOpUwbController : UwbManager2 {

    override fun init() {
        // Unsupported path: no-op
    }

    override fun onProximityUpdate(listener: MiProximityManager.StateListener) {
        // Unsupported path: no-op
    }

    override fun start() {
        // Unsupported path: no-op
    }

    /**
     * Always false, so callers see that ranging was not switched.
     */
    override fun enableRanging(enabled: Boolean): Boolean {
        // Unsupported path: no-op
        return false
    }

    override fun isAvailable(): Boolean {
        return false
    }

    override fun stop() {
        // Unsupported path: no-op
    }

    override fun release() {
        // Unsupported path: no-op
    }

    override fun destroy() {
        // Unsupported path: no-op
    }
}
