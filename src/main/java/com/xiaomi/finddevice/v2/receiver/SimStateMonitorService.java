/*
 * Tracks each SIM slot across telephony broadcasts. It sends permission-guarded broadcasts when a
 * card is inserted or removed, when its cloud ID changes or is first seen, and when its SIMID
 * becomes readable. All state lives in a JSON array of SIM_INFO, one entry per slot, in
 * device-protected preferences, so a fresh instance per intent is enough. The three checks run in
 * a fixed order: recheckSIMStatus creates or resizes the array and sets simId, and the other two
 * skip slots without a simId.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.finddevice.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;

import miui.cloud.common.XDebugUtils;
import miui.cloud.common.XLogger;
import miui.cloud.common.XSimChangeNotification;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.IccidUtils;
import miui.telephony.TelephonyManager;

/**
 * 收到SIM卡状态变化或无线技术变化时，比较保存的SIM信息，
 * 为FindDevice发送SIM卡插拔、Cloud ID变化以及SIMID就绪的广播。
 */
public class SimStateMonitorService extends ContextWrapper {
    /**
     * A fresh instance means no card is known. Replacing a slot's record with one resets every
     * flag, so the later checks broadcast again for the new card.
     */
    private static class SIM_INFO {

        @SerializedName("version")
        public int version = 1;

        /**
         * Hashed, lowercased ICCID of the card last seen as ready, or null when no card is known
         * in the slot.
         */
        @SerializedName("sim_id")
        public String simId;

        /**
         * Last non-empty hashed cloud ID; it is cleared when the cloud ID cannot be read.
         */
        @SerializedName("last_cloud_id")
        public String lastCloudId;

        @SerializedName("sim_id_ready")
        public boolean simIdReady = false;

        /**
         * Every hashed cloud ID this card has reported. The list only grows until the slot's
         * record is replaced.
         */
        @SerializedName("cloud_ids")
        public ArrayList<String> cloudIds = new ArrayList<String>();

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

    public static void notifyTelephonyStateChange(Context appContext, Intent intent) {
        SimStateMonitorService m = new SimStateMonitorService(appContext);
        m.handleTelephonyStateChange(intent);
    }

    private SharedPreferences mStorage;

    public SimStateMonitorService(Context base) {
        super(base);
        // Device-protected storage can be read before the user unlocks the device, so the
        // comparison with saved state also works at that stage.
        Context device = base.createDeviceProtectedStorageContext();
        mStorage = device.getSharedPreferences("sim_info_file", MODE_PRIVATE);
    }

    public void handleTelephonyStateChange(Intent intent) {
        XLogger.log(String.format("Handle %s. ", intent.getAction()));
        // Any other action is ignored. Order matters here, because the later checks act only on
        // slots where recheckSIMStatus has stored a simId.
        if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())
                || "android.intent.action.RADIO_TECHNOLOGY".equals(intent.getAction())) {
            recheckSIMStatus();
            recheckCloudId();
            recheckSimId();
        }
    }


    private void recheckSIMStatus() {
        if (!PermissionUtil.hasReadPhoneStatePermission(this)) {
            XLogger.log("no permission. ");
            return;
        }
        TelephonyManager tm = TelephonyManager.getDefault();
        int phoneCount = tm.getPhoneCount();
        if (phoneCount == 0) {
            XLogger.log("No phone. ");
            return;
        }
        SIM_INFO[] saved = loadSavedSIMInfo();
        // A saved array whose length no longer matches the slot count is discarded. With one
        // stored entry and two slots now, both slots start blank, so every ready card is broadcast
        // as inserted.
        if (saved == null || saved.length != phoneCount) {
            saved = new SIM_INFO[phoneCount];
        }
        for (int i = 0; i < phoneCount; ++i) {
            if (saved[i] == null) {
                saved[i] = new SIM_INFO();
            }
        }
        XLogger.log(String.format("Old SIM info: %s. ", Arrays.toString(saved)));
        for (int i = 0; i < phoneCount; ++i) {
            int state = tm.getSimStateForSlot(i);
            // hashID passes null or empty input through unhashed, so the empty test below still
            // catches an unreadable ICCID.
            String simId = hashID(IccidUtils.iccidToLowerCase(tm.getSimSerialNumberForSlot(i)));
            XLogger.log(String.format("SIM %s: state: %s, id: %s. ", i, state, simId));
            // States other than absent and ready leave the slot's record untouched.
            switch (state) {
                case android.telephony.TelephonyManager.SIM_STATE_ABSENT: {
                    // 没插卡，如果原来有卡，发送remove广播。
                    if (saved[i].simId != null) {
                        XLogger.log("Broadcast removed. ");
                        sendNotification(this, XSimChangeNotification.getBroadcastSIMRemovedIntent(i));
                        // Removal is broadcast once: after this reset simId is null, so later
                        // absent states do nothing.
                        saved[i] = new SIM_INFO();
                    }
                } break;
                case android.telephony.TelephonyManager.SIM_STATE_READY: {
                    if (TextUtils.isEmpty(simId)) {
                        // 插了卡，但是读不到ID，静观其变
                        XLogger.log("See ya later. ");
                    } else if (saved[i].simId == null || !saved[i].simId.equals(simId)){
                        // 原来没有卡，或者卡有了变化，发送inserted广播。
                        XLogger.log("Broadcast inserted. ");
                        sendNotification(this, XSimChangeNotification.getBroadcastSIMInsertedIntent(i, simId));
                        // Replacing the whole record clears lastCloudId, cloudIds and simIdReady,
                        // so the new card gets its own cloud ID and SIMID-ready broadcasts.
                        saved[i] = new SIM_INFO();
                        saved[i].simId = simId;
                    }
                } break;
            }
        }
        // Saved even when nothing changed, which also stores the blank records created above.
        saveSIMInfo(saved);
    }

    private void recheckCloudId() {
        // Null, from missing or unparsable storage, skips the whole check.
        SIM_INFO[] saved = loadSavedSIMInfo();
        if (saved == null) {
            XLogger.log("Null sim info. ");
            return;
        }
        for (int i = 0; i < saved.length; ++i) {
            SIM_INFO sim_info = saved[i];
            XLogger.log(i, sim_info);
            if (!TextUtils.isEmpty(sim_info.simId)) {
                String cloudId = hashID(IccidUtils.cloudIdToLowerCase(CloudTelephonyManager.getSimId(this, i)));
                XLogger.log(String.format("Cloud ID(SIM %s): %s. ", i, cloudId));
                if (TextUtils.isEmpty(cloudId)) {
                    // Clearing lastCloudId means the same ID reappearing later is reported as
                    // changed again.
                    sim_info.lastCloudId = null;
                    continue;
                }
                // The two tests differ. With lastCloudId X and cloudIds [X], reading Y sends both
                // the changed and the new broadcast; going back to X then sends only changed,
                // because X is already in the list.
                if (!cloudId.equals(sim_info.lastCloudId)) {
                    XLogger.log("Broadcast cloud ID changed. ");
                    sendNotification(this, XSimChangeNotification.getBroadcastCloudIdChangedIntent(i, cloudId));
                    sim_info.lastCloudId = cloudId;
                }
                if (!sim_info.cloudIds.contains(cloudId)) {
                    XLogger.log("Broadcast new cloud ID. ");
                    sendNotification(this, XSimChangeNotification.getBroadcastNewCloudIdIntent(i, cloudId));
                    sim_info.cloudIds.add(cloudId);
                }
            }
        }
        saveSIMInfo(saved);
    }

    private void recheckSimId() {
        if (!PermissionUtil.hasReadPhoneStatePermission(this)) {
            XLogger.log("no permission. ");
            return;
        }
        TelephonyManager tm = TelephonyManager.getDefault();
        SIM_INFO[] saved = loadSavedSIMInfo();
        if (saved == null) {
            XLogger.log("Null sim info. ");
            return;
        }
        for (int i = 0; i < saved.length; ++i) {
            SIM_INFO sim_info = saved[i];
            XLogger.log(i, sim_info);
            if (!TextUtils.isEmpty(sim_info.simId)) {
                String simId = hashID(IccidUtils.iccidToLowerCase(tm.getSimSerialNumberForSlot(i)));
                XLogger.log(String.format("SIMID(%s): %s. ", i, simId));
                // An unreadable SIMID resets the flag, so the ready broadcast repeats once the ID
                // can be read again. A readable ID on a slot already marked ready sends nothing.
                if (TextUtils.isEmpty(simId)) {
                    sim_info.simIdReady = false;
                    continue;
                }
                if (!sim_info.simIdReady) {
                    // 原来SimIdReady为false， 现在有ID了。
                    XLogger.log("Broadcast SIMID ready. ");
                    sendNotification(this, XSimChangeNotification.getBroadcastSIMIdReadyIntent(i, simId));
                    sim_info.simIdReady = true;
                }
            }
        }
        saveSIMInfo(saved);
    }

    private SIM_INFO[] loadSavedSIMInfo() {
        // Returns null both when nothing is stored and when the JSON cannot be parsed, and callers
        // treat the two cases alike.
        String json = mStorage.getString("sim_info_key", null);
        if (json == null) return null;
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, SIM_INFO[].class);
        } catch (JsonSyntaxException e) {
            XLogger.loge("We got a corrupted storage. ");
            return null;
        }
    }

    private void saveSIMInfo(SIM_INFO[] saved) {
        Gson gson = new Gson();
        String json = gson.toJson(saved);
        // Each check reloads from these preferences, so this write is what hands its results to
        // the next check.
        mStorage.edit().putString("sim_info_key", json).commit();
    }

    private void sendNotification(Context context, Intent intent) {
        XLogger.log(XDebugUtils.intent2string(intent));
        // Only receivers that hold this permission get the broadcast.
        context.sendBroadcast(intent, "com.xiaomi.service.X_PHONE_STATE_SERVICE");
    }

    private static String hashID(String simId) {
        if (TextUtils.isEmpty(simId)) return simId;
        return CloudCoder.hashDeviceInfo(simId);
    }
}
