package app.cloud.device;

import android.content.Context;

import miui.telephony.TelephonyManager;
import sim.info.SimCardInfo;

/**
 * Reads the card in a SIM slot from the telephony manager on each call; nothing is cached.
 */
public class SimManager {
    public final Context context;
    public final TelephonyManager telephonyManager;

    public SimManager(Context context, TelephonyManager telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
    }

    public static SimManager getInstance(Context context) {
        return new SimManager(context, TelephonyManager.getDefault());
    }

    /**
     * The card in the slot; an empty slot gives a SimCardInfo whose values are null.
     */
    public SimCardInfo getSimInfo(int slot) {
        return new SimCardInfo(telephonyManager.getSimSerialNumberForSlot(slot),
                telephonyManager.getSubscriberIdForSlot(slot),
                telephonyManager.getSimOperatorForSlot(slot),
                telephonyManager.getLine1NumberForSlot(slot));
    }
}
