package proximity.ranging;

/**
 * Which ranging technology a result was computed from; NONE until a result names one. AlgoEngine
 * uses stateOf for results built straight from one ranging input.
 */
public enum LogUtils {
    NONE,
    BLE_PREDICTED_DISTANCE,
    WIFI_FTM_RESPONDER,
    BLE_PREDICTED_DISTANCE_GATT_S,
    BLE_PREDICTED_DISTANCE_GATT_C,
    BLE_RSSI_GATT_C;

    /**
     * The constant for an AlgoEngine.RangingTechnology code (0 to 4, in that annotation's order);
     * an unknown code gives NONE. The RSSI does not change the answer.
     */
    public static LogUtils stateOf(int technology, int rssi) {
        switch (technology) {
            case 0:
                return BLE_PREDICTED_DISTANCE;
            case 1:
                return WIFI_FTM_RESPONDER;
            case 2:
                return BLE_PREDICTED_DISTANCE_GATT_S;
            case 3:
                return BLE_PREDICTED_DISTANCE_GATT_C;
            case 4:
                return BLE_RSSI_GATT_C;
            default:
                return NONE;
        }
    }
}
