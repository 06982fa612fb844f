/*
 * Wraps a SubscriptionManager to convert between sim slot ids and subscription ids. It also
 * exposes the default slot and the invalid-slot and slot-key constants.
 */
package telephony;

import miui.telephony.SubscriptionManager;

public class SimIndexResolver {
    public final SubscriptionManager manager;

    public SimIndexResolver(SubscriptionManager manager) {
        this.manager = manager;
    }

    /**
     * Not cached: each call wraps SubscriptionManager.getDefault() in a new resolver.
     */
    public static SimIndexResolver getInstance() {
        return new SimIndexResolver(SubscriptionManager.getDefault());
    }

    public static int getInvalidSlotId() {
        return SubscriptionManager.INVALID_SLOT_ID;
    }

    public static String getSlotKey() {
        return SubscriptionManager.SLOT_KEY;
    }

    public int getSlotIdForSubscription(int subId) {
        return this.manager.getSlotIdForSubscription(subId);
    }

    public int getDefaultSlotId() {
        return this.manager.getDefaultSlotId();
    }

    public int getSubscriptionIdForSlot(int slotId) {
        return this.manager.getSubscriptionIdForSlot(slotId);
    }
}
