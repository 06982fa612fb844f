/*
 * Maps a SIM slot index to a subscription id through a chain of strategies. getSubIdForSlot hands
 * off to getSubIdWithoutPermission, which first calls the hidden SubscriptionManager.getSubId by
 * reflection. If that yields INVALID_ID, it matches default subscriptions to the slot on API 29
 * and above, or uses the single-ready-SIM fallback on older releases. getActiveSubIdForSlot and
 * getSubIdUnavailable are separate options outside that chain.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;

public class SubIdHelper {

    /** Log tag. */
    public static final String TAG = "SubId";

    /** Invalid subscription ID. */
    public static final int INVALID_ID = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

    /** Invalid SIM slot index. */
    public static final int INVALID_SLOT_ID = SubscriptionManager.INVALID_SIM_SLOT_INDEX;

    public static int getSubIdForSlot(Context context, int slotIndex) {
        Log.e(TAG, "get sub id with slotIndex=" + slotIndex);
        return getSubIdWithoutPermission(context, slotIndex);
    }

    public static int getSlotIndexForSubId(int subId) {
        // A null reflective result maps to INVALID_SLOT_ID; any other result is unboxed as an
        // Integer.
        final Object obj = ReflectUtils.invokeStatic("android.telephony.SubscriptionManager",
                "getSlotIndex", subId);
        if (obj == null) {
            return INVALID_SLOT_ID;
        } else {
            return (Integer) obj;
        }
    }

    /** Always reports an invalid subscription ID. */
    public static int getSubIdUnavailable(TelephonyManager tm, int slotIndex) {
        return INVALID_ID;
    }

    /**
     * Get subscription ID on single-SIM device.
     *
     * @param tm Telephony manager
     * @param slotIndex index of SIM slot to check
     * @return subscription ID
     */
    public static int getSubIdFallback(TelephonyManager tm, int slotIndex) {
        // Counts READY slots across all phone slots. The requested slot must be ready and be the
        // only ready one: with two slots where only slot 0 is ready, slotIndex 0 passes, but if
        // both are ready the count is 2 and INVALID_ID is returned.
        int phoneCount = tm.getPhoneCount();
        boolean isSimReady = false;
        int insertedSimCount = 0;
        for (int i = 0; i < phoneCount; i++) {
            int simState = tm.getSimState(i);
            if (simState == TelephonyManager.SIM_STATE_READY) {
                insertedSimCount++;
                if (i == slotIndex) {
                    isSimReady = true;
                }
            }
        }
        if (!isSimReady) {
            Log.e(TAG, "slotIndex=" + slotIndex + " sim not ready");
            return INVALID_ID;
        }
        if (insertedSimCount != 1) {
            Log.e(TAG, "insertedSimCount=" + insertedSimCount);
            return INVALID_ID;
        }

        // With exactly one ready SIM, the first valid default is taken to belong to it, checked in
        // the order data, SMS, voice, general.
        int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (dataSubId != INVALID_ID) {
            return dataSubId;
        }

        int smsSubId = SubscriptionManager.getDefaultSmsSubscriptionId();
        if (smsSubId != INVALID_ID) {
            return smsSubId;
        }

        int voiceSubId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        if (voiceSubId != INVALID_ID) {
            return voiceSubId;
        }

        int defaultSubId = SubscriptionManager.getDefaultSubscriptionId();
        if (defaultSubId != INVALID_ID) {
            return defaultSubId;
        }
        return INVALID_ID;
    }

    /**
     * Get subscription ID from the default subscriptions whose slot matches (API 29+).
     */
    public static int getDefaultSubIdForSlot(TelephonyManager tm, int slotIndex) {
        // getSubIdWithoutPermission only reaches this method on Q or later, so the throw guards
        // direct callers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new IllegalStateException("sdk int not satisfied");
        }
        int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        // Same order as the fallback, but each default is accepted only when its slot equals the
        // requested one.
        if (getSlotIndexForSubId(dataSubId) == slotIndex) {
            return dataSubId;
        }

        int smsSubId = SubscriptionManager.getDefaultSmsSubscriptionId();
        if (getSlotIndexForSubId(smsSubId) == slotIndex) {
            return smsSubId;
        }

        int voiceSubId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        if (getSlotIndexForSubId(voiceSubId) == slotIndex) {
            return voiceSubId;
        }

        int defaultSubId = SubscriptionManager.getDefaultSubscriptionId();
        if (getSlotIndexForSubId(defaultSubId) == slotIndex) {
            return defaultSubId;
        }
        return INVALID_ID;
    }

    /**
     * Use reflection to obtain sub ID.
     */
    public static int getSubIdByReflection(TelephonyManager tm, int slotIndex) {
        // Both long[] and int[] results are accepted. Only a one-element array gives an id; an
        // empty or multi-id result gives INVALID_ID.
        final Object obj = ReflectUtils.invokeStatic("android.telephony.SubscriptionManager",
                "getSubId", slotIndex);
        if (obj == null) {
            Log.e(TAG, "SubIdReflection ret=null");
            return INVALID_ID;
        } else if (obj instanceof long[]) {
            long[] arr = (long[]) obj;
            Log.e(TAG, "SubIdReflection ret=" + Arrays.toString(arr));
            if (arr.length != 1) {
                return INVALID_ID;
            }
            // The narrowing cast keeps the low 32 bits of the long id.
            return (int) (arr[0]);
        } else if (obj instanceof int[]) {
            int[] arr = (int[]) obj;
            Log.e(TAG, "SubIdReflection ret=" + Arrays.toString(arr));
            if (arr.length != 1) {
                return INVALID_ID;
            }
            return arr[0];
        } else {
            return INVALID_ID;
        }
    }

    /**
     * The platform guards this lookup with a permission; the annotation only silences the lint
     * check.
     */
    @SuppressLint("MissingPermission")
    public static int getActiveSubIdForSlot(Context context, int slotIndex) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (subscriptionInfo != null) {
            return subscriptionInfo.getSubscriptionId();
        }
        return INVALID_ID;
    }

    /**
     * Get sub ID without permissions.
     */
    public static int getSubIdWithoutPermission(Context context, int slotIndex) {
        Log.i(TAG, "get sub id without permission slotIndex=" + slotIndex);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int subId = INVALID_ID;
        int sdkInt = Build.VERSION.SDK_INT;

        // The reflective result wins whenever it is valid, and the version-specific strategies run
        // only after it fails.
        int subIdReflection = getSubIdByReflection(tm, slotIndex);
        Log.i(TAG, "reflection subId=" + subIdReflection);
        if (subIdReflection != INVALID_ID) {
            return subIdReflection;
        }

        // The release version picks the strategy: slot matching of defaults on Q and later, the
        // single-SIM fallback before that.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            subId = getDefaultSubIdForSlot(tm, slotIndex);
        } else {
            subId = getSubIdFallback(tm, slotIndex);
        }
        Log.i(TAG, "sdkInt=" + sdkInt + ", subId=" + subId);
        return subId;
    }
}
