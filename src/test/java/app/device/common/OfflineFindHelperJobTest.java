package app.device.common;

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
import android.os.BatteryManager;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.bluetooth.EidGenerator;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import encoding.Base64Util;
import findcloud.FindCloudServer;

/**
 * Crowd-sourced offline finding, helper role: once the user turns Bluetooth on, the
 * app scans for find-my advertisements; another owner's tag heard there is stored with this
 * phone's location, and the repeating WorkManager upload sends that location to the cloud,
 * encrypted so that only the holder of the tag's key reads it. WorkManager's classes are instrumented
 * so that its clock is the host's (which idleFor moves on), as a phone's WorkManager follows the phone's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class OfflineFindHelperJobTest {
    private static final String UPLOAD = "/mic/find/v5.0/identified/fcsn/location/upload";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void anotherOwnersTagIsLocatedAndUploaded() throws Exception {
        locateAndUpload(39.9087, 116.3975);
    }

    // Outside China the map SDK leaves the fix in WGS-84; the upload carries it unshifted.
    @Test
    public void aFixOutsideChinaIsUploadedAsItIs() throws Exception {
        locateAndUpload(48.8584, 2.2945);
    }

    private void locateAndUpload(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        MissionDriver.turnFindDeviceOn(server);
        com.xiaomi.finddevice.v2.command.LostPhone.gpsOn();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12);

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // A tag of another owner nearby advertises its rotating key: a point of secp160r1, sent as its 20-byte
        // x coordinate.
        X9ECParameters curve = CustomNamedCurves.getByName("secp160r1");
        BigInteger tagPrivateKey = new BigInteger(159, new SecureRandom()).add(BigInteger.ONE);
        byte[] key = curve.getG().multiply(tagPrivateKey).normalize().getAffineXCoord().getEncoded();
        byte[] advertisement = new byte[31];
        byte[] header = {30, 0x16, 0x2D, (byte) 0xFD, 0x02, 0x02, 0x01, 0, 0, 0, 0};
        System.arraycopy(header, 0, advertisement, 0, header.length);
        System.arraycopy(key, 0, advertisement, header.length, key.length);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("C4:7C:8D:6A:11:02"),
                ScanRecord.parseFromBytes(advertisement), -67, System.nanoTime()));
        // The user turns Bluetooth on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));

        String eid = Base64Util.encode(key);
        assertTrue(MissionDriver.idleUntil(() -> {
            shadowOf(locations).simulateLocation(fix);
            return AppDatabase.Companion.getInstance(app).findMyBroadcastDao().hasCoordinate(eid);
        }));
        int uploads = server.requests(UPLOAD).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(MissionDriver.idleUntil(() -> server.requests(UPLOAD).size() > uploads));

        String keyHash = Base64Util.encode(MessageDigest.getInstance("SHA-256").digest(key));
        List<FindCloudServer.Request> sent = server.requests(UPLOAD);
        JSONArray assists = new JSONArray(sent.get(sent.size() - 1).param("cloudsp_assistInfoList"));
        JSONObject assist = null;
        for (int i = 0; i < assists.length(); i++) {
            if (keyHash.equals(assists.getJSONObject(i).getString("ePubKeyHash"))) {
                assist = assists.getJSONObject(i);
            }
        }
        assertEquals(67, assist.getInt("rssi"));
        // The owner's side reads it with the tag's key.
        EidGenerator.privateKeyCache.put(keyHash, tagPrivateKey);
        try {
            JSONObject location = new JSONObject(new EidGenerator().decryptLocations(app,
                    Collections.singletonList(FcsnAssistInfo.create(assist))).get(0));
            assertEquals(latitude, location.getDouble("latitude"), 1e-4);
            assertEquals(longitude, location.getDouble("longitude"), 1e-4);
        } finally {
            EidGenerator.privateKeyCache.remove(keyHash);
        }
    }
}
