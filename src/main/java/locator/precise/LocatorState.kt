package locator.precise

/**
 * Bluetooth locator state: the connection phase (CONNECTING, CONNECTING_NEED_MORE_TIME,
 * CONNECTED, DISCONNECTED), then the RSSI tiers WEAK, STRONG and HERE that
 * BluetoothLocatorManager moves between with hysteresis.
 */
enum class LocatorState {
    CONNECTING,
    CONNECTING_NEED_MORE_TIME,
    CONNECTED,
    WEAK,
    STRONG,
    HERE,
    DISCONNECTED,
}
