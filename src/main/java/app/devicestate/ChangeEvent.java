/*
 * Lists the kinds of device-state change a field can be bound to, with CHANGE_NO for fields that
 * have no binding.
 */
package app.devicestate;

public enum ChangeEvent {
    CHANGE_NO,

    CHANGE_BATTERY,
    CHANGE_IN_BOX,
    CHANGE_IS_WEARING,
    CHANGE_IS_MMA_CONNECTED,
    CHANGE_IS_AIRPODS_CONNECTED,
    ADD,
    CHANGE_LOCATION,
    CHANGE_IOS_APP_RUNNING,
    CHANGE_BIND_OR_CONNECT;

    /**
     * Each call builds a new array of all ten constants in declaration order, so a caller may
     * change it without affecting other callers.
     */
    public static ChangeEvent[] getAll() {
        return new ChangeEvent[]{CHANGE_NO, CHANGE_BATTERY, CHANGE_IN_BOX, CHANGE_IS_WEARING, CHANGE_IS_MMA_CONNECTED, CHANGE_IS_AIRPODS_CONNECTED, ADD, CHANGE_LOCATION, CHANGE_IOS_APP_RUNNING, CHANGE_BIND_OR_CONNECT};
    }
}
