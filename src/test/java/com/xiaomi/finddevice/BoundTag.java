package com.xiaomi.finddevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.devicestate.NearDeviceInfo;
import app.devicestate.StateCache;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import encoding.Base64Util;
import findcloud.FindCloudServer;
import peripheral.TagPeripheral;
import wearable.protocol.CommandType;

/**
 * The owner's tag: bound and set up (stage 2) on the cloud with the keys the cloud hands out (the
 * channel reads them as Base64, the EIDs come from the hex form) and its offline-finding seed, and the tag itself
 * (TagPeripheral) holding the same keys; the phone's Bluetooth on, with the permissions the app
 * asks for. Once the app has made the tag's EID, the tag comes into range advertising it.
 */
public final class BoundTag {
    public final FindCloudServer.Device cloud;
    public final TagPeripheral device;

    public BoundTag(FindCloudServer server, String name, String mac, String firmwareVersion) throws Exception {
        cloud = server.bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", name);
        cloud.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        SecureRandom random = new SecureRandom();
        String primaryKey = String.format("%032x", new BigInteger(128, random));
        String secondaryKey = String.format("%032x", new BigInteger(128, random));
        cloud.accessory = new JSONObject().put("deviceFindMode", "Full").put("modelName", "tag.v1").put("mac", mac).put("stage", 2)
                .put("sessionInfo", new JSONObject().put("primaryKey", primaryKey).put("secondaryKey", secondaryKey))
                .put("findMyInfo", new JSONObject().put("nextEidRoll", 1).put("findMyIndexRange", 365).put("findMySeqno", 5));
        cloud.component("0").put("firmwareVersion", firmwareVersion);
        // the commands the tag takes, as the maker lists them
        cloud.setSupportedCommands(CommandType.NOISE.getCode(), CommandType.STOP_NOISE.getCode(), CommandType.GET_DEVICE_INFO.getCode(),
                CommandType.CHANNEL_GET_NONCE.getCode(), CommandType.CHANNEL_VERIFY_SIGN.getCode(), CommandType.MI_BEACON_ENABLE.getCode(),
                CommandType.LOG_COLLECTION.getCode());
        device = new TagPeripheral(mac, Base64Util.decode(primaryKey), Base64Util.decode(secondaryKey), firmwareVersion);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    /** Idles until the app keeps the tag's EID, then the tag comes into range advertising it, until the app hears it near. */
    public void comeInRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.until("the app made no EID for the tag", () -> eid(app) != null);
        device.comeInRange(app, Base64Util.decode(eid(app)));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        JobRun.until("the app does not hear the tag near", () -> {
            NearDeviceInfo near = StateCache.getInstance().getInfo(cloud.fid, "0");
            return near != null && near.isNear();
        });
    }

    private String eid(Application app) {
        String eid = null;
        for (PartsEidInfo info : AppDatabase.Companion.getInstance(app).partsEidDao().getAll()) {
            eid = info.getFid().equals(cloud.fid) ? info.getEid() : eid;
        }
        return eid;
    }
}
