// Stand-in for miui.cloud.telephony.SubscriptionManager of the OS vendor's cloud framework (the host
// on a real phone): slot-to-subscription lookup answered from android.telephony.SubscriptionManager.
package miui.cloud.telephony;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;

public class SubscriptionManager {
    public static final int INVALID_SUBSCRIPTION_ID = android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID;

    private static final SubscriptionManager sInstance = new SubscriptionManager();

    public static SubscriptionManager getDefault() {
        return sInstance;
    }

    @SuppressLint("MissingPermission")
    public int getSubscriptionIdForSlot(int slotId) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return INVALID_SUBSCRIPTION_ID;
        }
        android.telephony.SubscriptionManager sm = (android.telephony.SubscriptionManager)
                app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null ? INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
        } catch (SecurityException e) {
            return INVALID_SUBSCRIPTION_ID;
        }
    }
}
