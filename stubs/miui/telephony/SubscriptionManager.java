// Stand-in for miui.telephony.SubscriptionManager of the OS vendor's framework (the host on a real
// phone): slot/subscription mapping answered from android.telephony.SubscriptionManager.
package miui.telephony;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;

@SuppressLint("MissingPermission")
public class SubscriptionManager {
    public static final int INVALID_SUBSCRIPTION_ID = android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    public static final int INVALID_SLOT_ID = android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
    public static final int INVALID_SIM_SLOT_INDEX = android.telephony.SubscriptionManager.INVALID_SIM_SLOT_INDEX;
    public static final String SLOT_KEY = "slot";

    private static final SubscriptionManager sInstance = new SubscriptionManager();

    public static SubscriptionManager getDefault() {
        return sInstance;
    }

    public static SubscriptionManager from(Context context) {
        return sInstance;
    }

    public static int getDefaultSubscriptionId() {
        return android.telephony.SubscriptionManager.getDefaultSubscriptionId();
    }

    public static int getDefaultVoiceSubscriptionId() {
        return android.telephony.SubscriptionManager.getDefaultVoiceSubscriptionId();
    }

    public static int getDefaultSmsSubscriptionId() {
        return android.telephony.SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    public static int getDefaultDataSubscriptionId() {
        return android.telephony.SubscriptionManager.getDefaultDataSubscriptionId();
    }

    private static android.telephony.SubscriptionManager host() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null
                : (android.telephony.SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    public int getSubscriptionIdForSlot(int slotId) {
        try {
            android.telephony.SubscriptionManager sm = host();
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null ? INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
        } catch (SecurityException e) {
            return INVALID_SUBSCRIPTION_ID;
        }
    }

    public int getSlotIdForSubscription(int subId) {
        int slot = android.telephony.SubscriptionManager.getSlotIndex(subId);
        return slot < 0 ? INVALID_SLOT_ID : slot;
    }

    public int getDefaultSlotId() {
        return getSlotIdForSubscription(getDefaultSubscriptionId());
    }

    public int getDefaultSmsSlotId() {
        return getSlotIdForSubscription(getDefaultSmsSubscriptionId());
    }

    public int getDefaultDataSlotId() {
        return getSlotIdForSubscription(getDefaultDataSubscriptionId());
    }

    public int getDefaultVoiceSlotId() {
        return getSlotIdForSubscription(getDefaultVoiceSubscriptionId());
    }
}
