/*
 * Tracks each SIM slot's card and cloud identifiers in a JSON array kept in device-protected
 * shared preferences, and sends permission-guarded broadcasts when they change. handleIntent
 * builds a short-lived tracker, and dispatch, for SIM state or radio technology actions, runs
 * three passes in a fixed order: updateSimSlots rebuilds the per-slot array from telephony state,
 * then updateCloudIds and updateSimIds refine entries that have a simId. Each pass loads the
 * stored array, mutates it and saves it, so later passes see earlier passes' changes. Identifiers
 * are lowercased and hashed by sanitizeId before they are compared, stored, logged or broadcast.
 */
package app.sim;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import com.xiaomi.finddevice.common.util.PermissionUtil;
import app.proxy.Logger;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.util.ArrayList;
import java.util.Arrays;

import miui.cloud.common.XDebugUtils;
import miui.cloud.common.XSimChangeNotification;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.IccidUtils;
import miui.telephony.TelephonyManager;

public class SimStateTracker extends ContextWrapper {
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final String ACTION_RADIO_TECHNOLOGY = "android.intent.action.RADIO_TECHNOLOGY";

    public static final String ACTION_TEST = "action_test";
    public static final String PREFS_FILE_NAME = "sim_info_file";
    public static final String PREFS_KEY_SIM_INFO = "sim_info_key";

    /**
     * Passed to sendBroadcast, so only receivers holding this permission get the change notices.
     */
    public static final String PHONE_STATE_SERVICE_PERMISSION =
            "com.xiaomi.service.X_PHONE_STATE_SERVICE";

    /**
     * Persisted per-slot record; Gson serializes the array of these under PREFS_KEY_SIM_INFO. A
     * fresh instance means no known card: simId null, empty cloudIds, simIdReady false.
     */
    public static class SimInfo {
        // To make Gson produce readable json.
        @SerializedName(value = "version") public int version = 1;
        /**
         * Hashed ICCID of the card last seen in the slot; when empty, updateCloudIds and
         * updateSimIds skip the slot.
         */
        @SerializedName(value = "sim_id") public String simId;
        /**
         * A differing non-empty cloud ID triggers a changed broadcast and replaces this; an empty
         * one clears it without broadcasting.
         */
        @SerializedName(value = "last_cloud_id") public String lastCloudId;
        /**
         * Every cloud ID seen for this card, so each ID triggers the new-ID broadcast once; it is
         * dropped when updateSimSlots replaces the entry.
         */
        @SerializedName(value = "cloud_ids") public ArrayList<String> cloudIds = new ArrayList<>();
        /**
         * True once the ready broadcast was sent; reset to false when the ICCID reads empty, so
         * the broadcast can fire again.
         */
        @SerializedName(value = "sim_id_ready") public boolean simIdReady = false;

        @Override
        public String toString() {
            return "SIM_INFO{" +
                    "version=" + version +
                    ", simId='" + simId + '\'' +
                    ", lastCloudId='" + lastCloudId + '\'' +
                    ", cloudIds=" + cloudIds +
                    ", simIdReady=" + simIdReady +
                    '}';
        }
    }

    public SharedPreferences prefs;

    public SimStateTracker(Context base) {
        super(base);
        // Just in case we shall operate on file before user unlocks the screen.
        Context context = base.createDeviceProtectedStorageContext();
        prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null and empty inputs return unchanged, so callers' TextUtils.isEmpty checks still detect a
     * missing ID; any other value is replaced by its hash.
     */
    public static String sanitizeId(String id) {
        if (TextUtils.isEmpty(id)) {
            return id;
        } else {
            return CloudCoder.hashDeviceInfo(id);
        }
    }

    /**
     * A new tracker per intent; all state lives in the preference file, so nothing is kept in
     * memory between calls.
     */
    public static void handleIntent(final Context context, final Intent intent) {
        new SimStateTracker(context).dispatch(intent);
    }

    /**
     * updateSimSlots must run first: the other passes return early when no array is stored and
     * only touch slots whose simId it set. Other actions are only logged.
     */
    public void dispatch(Intent intent) {
        Logger.info(String.format("Handle %s. ", intent.getAction()));

        if (ACTION_SIM_STATE_CHANGED.equals(intent.getAction())
                || ACTION_RADIO_TECHNOLOGY.equals(intent.getAction())) {
            updateSimSlots();
            updateCloudIds();
            updateSimIds();
        }
    }

    /**
     * Load info from preference file.
     *
     * @return Return info, null if nothing is stored or the stored json is corrupted.
     */
    public final SimInfo[] loadSimInfo() {
        String json = prefs.getString(PREFS_KEY_SIM_INFO, null);
        if (json == null) {
            return null;
        }
        SimInfo[] simInfos;
        Gson gson = new Gson();
        try {
            simInfos = gson.fromJson(json, SimInfo[].class);
        } catch (JsonSyntaxException e) {
            Logger.warn("We got a corrupted storage. ");
            // We got corrupted json.
            return null;
        }
        return simInfos;
    }

    /**
     * For each slot with a known simId, reads and hashes the slot's cloud ID. A changed value
     * sends a changed broadcast and a never-seen value a new-ID broadcast, so both can fire
     * together. Example: lastCloudId h1, cloudIds [h1], reading h2 sends both and leaves
     * lastCloudId h2, cloudIds [h1, h2]; reading h1 afterwards sends only the changed broadcast.
     */
    public final void updateCloudIds() {
        SimInfo[] simInfos = loadSimInfo();
        if (simInfos == null) {
            Logger.info("Null sim info. ");
            return;
        }
        for (int i = 0; i < simInfos.length; i++) {
            Logger.info(i, simInfos[i]);
            // Update cloud info
            if (!TextUtils.isEmpty(simInfos[i].simId)) {
                String cloudId = sanitizeId(IccidUtils.cloudIdToLowerCase(
                        CloudTelephonyManager.getSimId(this, i)));
                Logger.info(String.format("Cloud ID(SIM %s): %s. ", i, cloudId));
                if (TextUtils.isEmpty(cloudId)) {
                    simInfos[i].lastCloudId = null;
                } else {
                    if (!cloudId.equals(simInfos[i].lastCloudId)) {
                        Logger.info("Broadcast cloud ID changed. ");
                        sendNotification(this, XSimChangeNotification.getBroadcastCloudIdChangedIntent(i, cloudId));
                        simInfos[i].lastCloudId = cloudId;
                    }

                    if (!simInfos[i].cloudIds.contains(cloudId)) {
                        Logger.info("Broadcast new cloud ID. ");
                        sendNotification(this, XSimChangeNotification.getBroadcastNewCloudIdIntent(i, cloudId));
                        simInfos[i].cloudIds.add(cloudId);
                    }
                }
            }
        }
        // Always saves, so a cleared lastCloudId is persisted too.
        saveSimInfo(simInfos);
    }

    public final void updateSimSlots() {
        // Without the permission the pass returns before reading or writing storage.
        if (!PermissionUtil.hasReadPhoneStatePermission(this)) {
            Logger.info("no permission. ");
            return;
        }

        TelephonyManager tm = TelephonyManager.getDefault();
        int numSlots = tm.getPhoneCount();
        if (numSlots == 0) {
            Logger.info("No phone. ");
            return;
        }

        SimInfo[] simInfos = loadSimInfo();
        // A missing or corrupted store, or a changed slot count, discards every stored entry; e.g.
        // one stored entry on a two-slot phone becomes two fresh entries, so no removal is
        // broadcast for the old data and any present card is reported as inserted.
        if (simInfos == null || simInfos.length != numSlots) {
            simInfos = new SimInfo[numSlots];
        }

        // Fills the gaps of a newly created array so the state loop can dereference every slot.
        for (int i = 0; i < numSlots; i++) {
            if (simInfos[i] == null) {
                simInfos[i] = new SimInfo();
            }
        }

        Logger.info(String.format("Old SIM info: %s. ", Arrays.toString(simInfos)));
        for (int i = 0; i < numSlots; i++) {
            int state = tm.getSimStateForSlot(i);
            String simId = sanitizeId(IccidUtils.iccidToLowerCase(tm.getSimSerialNumberForSlot(i)));
            Logger.info(String.format("SIM %s: state: %s, id: %s. ", i, state, simId));

            // Only the two states handled below change anything; any other state keeps the stored
            // entry as it is.
            if (state == 1) {
                // SIM SLOT is empty.
                if (simInfos[i].simId != null) {
                    // Sent once per removal, since the entry is reset to a fresh one whose simId
                    // is null.
                    Logger.info("Broadcast removed. ");
                    sendNotification(this, XSimChangeNotification.getBroadcastSIMRemovedIntent(i));
                    simInfos[i] = new SimInfo();
                }
            } else if (state == 5) {
                // We have SIM in the slot.
                if (TextUtils.isEmpty(simId)) {
                    // An unreadable ICCID leaves the entry untouched until a later event reads it.
                    Logger.info("See ya later. ");
                } else {
                    // A different hashed ICCID replaces the whole entry, dropping the old card's
                    // cloud IDs and ready flag; an unchanged ICCID keeps the entry and sends
                    // nothing.
                    if (simInfos[i].simId == null || !simInfos[i].simId.equals(simId)) {
                        // We find a new SIM.
                        Logger.info("Broadcast inserted. ");
                        sendNotification(this, XSimChangeNotification.getBroadcastSIMInsertedIntent(i, simId));
                        simInfos[i] = new SimInfo();
                        simInfos[i].simId = simId;
                    }
                }
            }
        }

        saveSimInfo(simInfos);
    }

    /**
     * Sends a one-time ready broadcast per known card once its ICCID reads non-empty, re-arming
     * whenever it reads empty. Example: simIdReady false and a readable ICCID send the broadcast
     * and set it true; the next event with the same reading sends nothing.
     */
    public final void updateSimIds() {
        if (!PermissionUtil.hasReadPhoneStatePermission(this)) {
            Logger.info("no permission. ");
            return;
        }

        TelephonyManager tm = TelephonyManager.getDefault();

        SimInfo[] simInfos = loadSimInfo();
        if (simInfos == null) {
            Logger.info("Null sim info. ");
            return;
        }
        for (int i = 0; i < simInfos.length; i++) {
            Logger.info(i, simInfos[i]);
            // Update simId_ready
            if (!TextUtils.isEmpty(simInfos[i].simId)) {
                String simId = sanitizeId(IccidUtils.iccidToLowerCase(tm.getSimSerialNumberForSlot(i)));
                Logger.info(String.format("SIMID(%s): %s. ", i, simId));
                if (TextUtils.isEmpty(simId)) {
                    simInfos[i].simIdReady = false;
                } else {
                    if (!simInfos[i].simIdReady) {
                        Logger.info("Broadcast SIMID ready. ");
                        sendNotification(this, XSimChangeNotification.getBroadcastSIMIdReadyIntent(i, simId));
                        simInfos[i].simIdReady = true;
                    }
                }
            }
        }
        saveSimInfo(simInfos);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the next pass's loadSimInfo already sees this array.
     */
    public final void saveSimInfo(SimInfo[] simInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(simInfo);
        prefs.edit().putString(PREFS_KEY_SIM_INFO, json).apply();
    }

    /**
     * Every caller shown passes this tracker as the context.
     */
    public final void sendNotification(final Context context, Intent broadcastIntent) {
        Logger.info(XDebugUtils.intent2string(broadcastIntent));
        context.sendBroadcast(broadcastIntent, PHONE_STATE_SERVICE_PERMISSION);
    }
}
