/*
 * Instance wrapper over a TelephonyManager that forwards device-id, operator, phone-type,
 * subscriber-id, serial-number, sim-state, line-number and card-count queries unchanged. Most
 * queries take a slot id; some take a subscription id instead. Static accessors return fixed
 * strings and counts for sim handling and need no instance.
 */
package telephony;

import java.util.List;

import miui.telephony.TelephonyManager;

public class SimManager {
    public final TelephonyManager telephonyManager;

    public SimManager(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    /**
     * Not cached: every call wraps TelephonyManager.getDefault() anew, so two calls return
     * distinct SimManager objects.
     */
    public static SimManager getInstance() {
        return new SimManager(TelephonyManager.getDefault());
    }

    public static String getLogTag() {
        return "ss";
    }

    public static String getImsiKey() {
        return "IMSI";
    }

    public static String getLoadedState() {
        return "LOADED";
    }

    /**
     * Counts are plain ints, 2 and 1, to compare against getIccCardCount or getPhoneCount results.
     */
    public static int getSimCardCountTwo() {
        return 2;
    }

    public static int getSimCardCountOne() {
        return 1;
    }

    public static int getSingleSlotId() {
        return 1;
    }

    /**
     * Standard Android broadcast action for sim state changes, usable when registering a receiver.
     */
    public static String getSimStateChangedAction() {
        return "android.intent.action.SIM_STATE_CHANGED";
    }

    public List<String> getDeviceIds() {
        return this.telephonyManager.getDeviceIdList();
    }

    public String getSimOperatorForSlot(int slotId) {
        return this.telephonyManager.getSimOperatorForSlot(slotId);
    }

    public String getSimOperatorNameForSlot(int slotId) {
        return this.telephonyManager.getSimOperatorNameForSlot(slotId);
    }

    public int getPhoneTypeForSlot(int slotId) {
        return this.telephonyManager.getPhoneTypeForSlot(slotId);
    }

    /**
     * Takes a subscription id, not a slot id. SimIndexResolver converts between the two.
     */
    public int getPhoneTypeForSubscription(int subIndex) {
        return this.telephonyManager.getPhoneTypeForSubscription(subIndex);
    }

    public boolean hasIccCard(int slotId) {
        return this.telephonyManager.hasIccCard(slotId);
    }

    public int getIccCardCount() {
        return this.telephonyManager.getIccCardCount();
    }

    public int getPhoneCount() {
        return this.telephonyManager.getPhoneCount();
    }

    /**
     * Forwards to getLine1NumberForSlot, so the argument is a slot id even though the method name
     * omits it.
     */
    public String getLine1Number(int slotId) {
        return this.telephonyManager.getLine1NumberForSlot(slotId);
    }

    public String getMiuiDeviceId() {
        return this.telephonyManager.getMiuiDeviceId();
    }

    public String getSubscriberIdForSlot(int slotId) {
        return this.telephonyManager.getSubscriberIdForSlot(slotId);
    }

    /**
     * Subscription-keyed twin of getSubscriberIdForSlot; passing a slot id here queries a
     * different index space.
     */
    public String getSubscriberIdForSubscription(int subIndex) {
        return this.telephonyManager.getSubscriberIdForSubscription(subIndex);
    }

    public int getSimStateForSlot(int slotId) {
        return this.telephonyManager.getSimStateForSlot(slotId);
    }

    public boolean isMultiSimEnabled() {
        return this.telephonyManager.isMultiSimEnabled();
    }

    public String getSimSerialNumberForSlot(int slotId) {
        return this.telephonyManager.getSimSerialNumberForSlot(slotId);
    }

    public String getSimSerialNumberForSubscription(int subIndex) {
        return this.telephonyManager.getSimSerialNumberForSubscription(subIndex);
    }
}
