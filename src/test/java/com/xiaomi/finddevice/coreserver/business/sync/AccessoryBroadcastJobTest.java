package com.xiaomi.finddevice.coreserver.business.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import encoding.Base64Util;
import findcloud.FindCloudServer;

/**
 * Accessory broadcasts: the owner's own tag, heard over Bluetooth under one of its
 * EIDs, gets this phone's location as its near state; once the tag has not been heard for three
 * minutes, the app reports the near states it has not reported yet to the cloud, as the tag's
 * location receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryBroadcastJobTest {
    private static final String REPORT = "/mic/find/v6.1/identified/device/report";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void ownTagHeardNearbyIsReportedWithThisPhonesLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        FindCloudServer.Device tag = server.bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Keys");
        tag.setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 3600_000);
        byte[] sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        tag.accessory = new JSONObject().put("deviceFindMode", "Full")
                .put("sessionInfo", new JSONObject().put("primaryKey", "")
                        .put("secondaryKey", String.format("%032x", new BigInteger(1, sessionKey))))
                .put("findMyInfo", new JSONObject().put("nextEidRoll", 1).put("findMyIndexRange", 365).put("findMySeqno", 5));
        // Turning Find Device on loads the account's devices, which stores the tag's EIDs.
        MissionDriver.turnFindDeviceOn(server);
        String[] eid = new String[1];
        assertTrue(MissionDriver.idleUntil(() -> {
            for (PartsEidInfo info : AppDatabase.Companion.getInstance(app).partsEidDao().getAll()) {
                eid[0] = info.getFid().equals(tag.fid) ? info.getEid() : eid[0];
            }
            return eid[0] != null;
        }));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(12);

        // The tag advertises one of its EIDs (a nearby broadcast, 02 03); the user turns Bluetooth on.
        byte[] advertisement = new byte[31];
        byte[] header = {30, 0x16, 0x2D, (byte) 0xFD, 0x02, 0x03, 0x01, 0, 0, 0, 0};
        System.arraycopy(header, 0, advertisement, 0, header.length);
        byte[] key = Base64Util.decode(eid[0]);
        System.arraycopy(key, 0, advertisement, header.length, key.length);
        int reports = server.requests(REPORT).size();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("C4:7C:8D:6A:11:03"),
                ScanRecord.parseFromBytes(advertisement), -58, System.nanoTime()));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        assertTrue(MissionDriver.idleUntil(() -> {
            shadowOf(locations).simulateLocation(fix);
            return AppDatabase.Companion.getInstance(app).findMyBroadcastDao().getLatestByFid(tag.fid) != null;
        }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        JSONObject[] gps = new JSONObject[1];
        assertTrue(MissionDriver.idleUntil(() -> {
            gps[0] = reportedLocation(server.requests(REPORT), reports, tag.fid);
            return gps[0] != null;
        }));
        assertEquals(39.9087, gps[0].optDouble("latitude"), 1e-2);
        assertEquals(116.3975, gps[0].optDouble("longitude"), 1e-2);
    }

    /** The location that a receipt among the reports from the given one on gave the device, or null. */
    private static JSONObject reportedLocation(List<FindCloudServer.Request> sent, int from, String fid) {
        for (FindCloudServer.Request request : sent.subList(from, sent.size())) {
            // the cloud-control mission reports the phone's name on the same path, with no receipts
            if (request.param("cloudsp_receiptInfos") == null) {
                continue;
            }
            JSONArray receipts;
            try {
                receipts = new JSONObject(request.param("cloudsp_receiptInfos")).optJSONArray("receiptContent");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            for (int i = 0; receipts != null && i < receipts.length(); i++) {
                JSONObject receipt = receipts.optJSONObject(i);
                if (fid.equals(receipt.optString("fid"))) {
                    return receipt.optJSONArray("componentList").optJSONObject(0).optJSONObject("gpsInfo");
                }
            }
        }
        return null;
    }
}
