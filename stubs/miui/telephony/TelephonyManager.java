// Stand-in for miui.telephony.TelephonyManager of the OS vendor's framework (the host on a real
// phone): per-slot telephony facts, answered from the Android host's android.telephony managers
// (TelephonyManager narrowed to the slot's subscription). Unreadable values (no SIM, no permission)
// come back as null / SIM_STATE_UNKNOWN.
package miui.telephony;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyManager {
    public static final int SIM_STATE_UNKNOWN = android.telephony.TelephonyManager.SIM_STATE_UNKNOWN;
    public static final int SIM_STATE_ABSENT = android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    public static final int SIM_STATE_READY = android.telephony.TelephonyManager.SIM_STATE_READY;
    public static final int CALL_STATE_IDLE = android.telephony.TelephonyManager.CALL_STATE_IDLE;
    public static final int PHONE_TYPE_NONE = android.telephony.TelephonyManager.PHONE_TYPE_NONE;
    public static final int PHONE_TYPE_GSM = android.telephony.TelephonyManager.PHONE_TYPE_GSM;
    public static final int PHONE_TYPE_CDMA = android.telephony.TelephonyManager.PHONE_TYPE_CDMA;
    public static final String ACTION_PHONE_STATE_CHANGED = android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED;

    private static final TelephonyManager sInstance = new TelephonyManager();

    protected TelephonyManager() {
    }

    public static TelephonyManager getDefault() {
        return sInstance;
    }

    static Context context() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("no application yet");
        }
        return app;
    }

    static android.telephony.TelephonyManager host() {
        return (android.telephony.TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static int subIdForSlot(int slotId) {
        return miui.telephony.SubscriptionManager.getDefault().getSubscriptionIdForSlot(slotId);
    }

    static android.telephony.TelephonyManager forSubscription(int subId) {
        android.telephony.TelephonyManager tm = host();
        if (tm == null) {
            return null;
        }
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return tm;
        }
        return tm.createForSubscriptionId(subId);
    }

    static android.telephony.TelephonyManager forSlot(int slotId) {
        int subId = subIdForSlot(slotId);
        return subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? null : forSubscription(subId);
    }

    public int getPhoneCount() {
        android.telephony.TelephonyManager tm = host();
        return tm == null ? 0 : tm.getActiveModemCount();
    }

    public boolean isMultiSimEnabled() {
        return getPhoneCount() > 1;
    }

    public List<String> getDeviceIdList() {
        List<String> ids = new ArrayList<>();
        android.telephony.TelephonyManager tm = host();
        for (int i = 0; tm != null && i < getPhoneCount(); i++) {
            try {
                String id = tm.getImei(i);
                if (id != null) {
                    ids.add(id);
                }
            } catch (SecurityException | UnsupportedOperationException e) {
                // not readable on this host
            }
        }
        return ids;
    }

    public String getMiuiDeviceId() {
        List<String> ids = getDeviceIdList();
        return ids.isEmpty() ? null : ids.get(0);
    }

    public int getSimStateForSlot(int slotId) {
        android.telephony.TelephonyManager tm = host();
        return tm == null ? SIM_STATE_UNKNOWN : tm.getSimState(slotId);
    }

    public boolean hasIccCard(int slotId) {
        int state = getSimStateForSlot(slotId);
        return state != SIM_STATE_ABSENT && state != SIM_STATE_UNKNOWN;
    }

    public int getIccCardCount() {
        int n = 0;
        for (int i = 0; i < getPhoneCount(); i++) {
            if (hasIccCard(i)) {
                n++;
            }
        }
        return n;
    }

    public int getPhoneTypeForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? PHONE_TYPE_NONE : tm.getPhoneType();
    }

    public int getPhoneTypeForSubscription(int subId) {
        android.telephony.TelephonyManager tm = forSubscription(subId);
        return tm == null ? PHONE_TYPE_NONE : tm.getPhoneType();
    }

    public String getSimOperatorForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSimOperator();
    }

    public String getSimOperatorForSubscription(int subId) {
        android.telephony.TelephonyManager tm = forSubscription(subId);
        return tm == null ? null : tm.getSimOperator();
    }

    public String getSimOperatorNameForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSimOperatorName();
    }

    public String getNetworkOperatorForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getNetworkOperator();
    }

    public String getLine1NumberForSlot(int slotId) {
        try {
            android.telephony.TelephonyManager tm = forSlot(slotId);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getSubscriberIdForSlot(int slotId) {
        return getSubscriberIdForSubscription(subIdForSlot(slotId));
    }

    public String getSubscriberIdForSubscription(int subId) {
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return null;
        }
        try {
            android.telephony.TelephonyManager tm = forSubscription(subId);
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getSimSerialNumberForSlot(int slotId) {
        return getSimSerialNumberForSubscription(subIdForSlot(slotId));
    }

    public String getSimSerialNumberForSubscription(int subId) {
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return null;
        }
        try {
            android.telephony.SubscriptionManager sm = (android.telephony.SubscriptionManager)
                    context().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfo(subId);
            return info == null ? null : info.getIccId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
