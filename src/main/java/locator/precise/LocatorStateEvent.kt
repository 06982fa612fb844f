package locator.precise

/**
 * One locator update: the state and, for RSSI readings, the smoothed RSSI in dBm (null for the
 * connection-phase events).
 */
data class LocatorStateEvent(
    val state: LocatorState,
    val rssi: Int? = null,
)
