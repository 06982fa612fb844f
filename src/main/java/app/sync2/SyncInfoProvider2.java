package app.sync2;

import android.content.Context;

/**
 * SyncInfoProvider's defaults return INVALID_VALUE (-1) for the subscription id and the sim slot
 * index.
 */
public interface SyncInfoProvider2 {
    /**
     * Get the subscription id.
     */
    public int getSubscriptionId(Context context);

    /**
     * Get the sim slot index.
     */
    public int getSimSlotIndex(Context context);

    /**
     * Get the current phone type.
     */
    public int getPhoneType(Context context);

    /**
     * Get the network type.
     */
    public int getNetworkType(Context context);
}
