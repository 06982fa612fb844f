// Stand-in for miui.cloud.common.XSimChangeNotification of the OS vendor's cloud framework (the host
// on a real phone): builds the broadcasts that tell other apps about SIM changes.
package miui.cloud.common;

import android.content.Intent;

public final class XSimChangeNotification {
    public static final String ACTION_SIM_REMOVED = "miui.cloud.common.SIM_REMOVED";
    public static final String ACTION_SIM_INSERTED = "miui.cloud.common.SIM_INSERTED";
    public static final String ACTION_SIM_ID_READY = "miui.cloud.common.SIM_ID_READY";
    public static final String ACTION_NEW_CLOUD_ID = "miui.cloud.common.NEW_CLOUD_ID";
    public static final String ACTION_CLOUD_ID_CHANGED = "miui.cloud.common.CLOUD_ID_CHANGED";
    public static final String EXTRA_SIM_INDEX = "extra_sim_index";
    public static final String EXTRA_SIM_ID = "extra_sim_id";
    public static final String EXTRA_CLOUD_ID = "extra_cloud_id";

    private XSimChangeNotification() {
    }

    public static Intent getBroadcastSIMRemovedIntent(int simIndex) {
        return new Intent(ACTION_SIM_REMOVED).putExtra(EXTRA_SIM_INDEX, simIndex);
    }

    public static Intent getBroadcastSIMInsertedIntent(int simIndex, String simId) {
        return new Intent(ACTION_SIM_INSERTED).putExtra(EXTRA_SIM_INDEX, simIndex).putExtra(EXTRA_SIM_ID, simId);
    }

    public static Intent getBroadcastSIMIdReadyIntent(int simIndex, String simId) {
        return new Intent(ACTION_SIM_ID_READY).putExtra(EXTRA_SIM_INDEX, simIndex).putExtra(EXTRA_SIM_ID, simId);
    }

    public static Intent getBroadcastNewCloudIdIntent(int simIndex, String cloudId) {
        return new Intent(ACTION_NEW_CLOUD_ID).putExtra(EXTRA_SIM_INDEX, simIndex).putExtra(EXTRA_CLOUD_ID, cloudId);
    }

    public static Intent getBroadcastCloudIdChangedIntent(int simIndex, String cloudId) {
        return new Intent(ACTION_CLOUD_ID_CHANGED).putExtra(EXTRA_SIM_INDEX, simIndex).putExtra(EXTRA_CLOUD_ID, cloudId);
    }
}
