package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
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
import java.util.List;

import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.device.common.ForegroundNotifications;
import encoding.Base64Util;
import findcloud.FindCloudServer;

/**
 * Unknown-tracker detection, its screen: the tracking alert's intent (as the app
 * puts it in its notification) opens the main page on the tracking detail of the alert's tag, over
 * the device list, with its record, sound, precise-find and reminder actions. No broadcast of the
 * tag was kept, so its record reads "--". WorkManager's classes are instrumented so that its clock is
 * the host's (which idleFor moves on), as in OfflineFindHelperJobTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", instrumentedPackages = "androidx.work")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingDetailJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void trackingAlertOpensTheTagsTrackingDetail() throws Exception {
        Intent alert = ForegroundNotifications.createTrackingNotifyIntent(RuntimeEnvironment.getApplication(),
                FindMainActivity.class, "a1b2c3d4", "0", "source_channel_tracking");
        MainPage page = MainPage.start(cloud.server(), alert);

        page.text("Someone else's ");
        page.text("Last seen:  --");
        page.text("Play sound");
        page.text("Precise find");
        page.text("Don't remind me again");
        page.text("How to turn off this tag");
        JobRun.draw(page.controller.get(), "tracking-detail");
    }

    /**
     * The detection: the cloud has told the phone (push trackingNotify) of a tag that follows its user; the tag's
     * advertisement, heard in a Bluetooth scan with a location fix, is matched to that tag through the cloud's source
     * of eid, and the tracking alert is posted, opening the tag's tracking detail. The repeating WorkManager upload,
     * its delay met, reports the heard advertisement for tracking detection; back on the device list, its banner
     * tells of the tag and opens its detail.
     */
    @Test
    public void followingTagHeardInScanPostsTrackingAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        MissionDriver.turnFindDeviceOn(server);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);

        // The tag's current key (a point of secp160r1, advertised as in OfflineFindHelperJobTest) and the source of eid
        // the cloud names it by.
        byte[] key = CustomNamedCurves.getByName("secp160r1").getG().multiply(new BigInteger(159, new SecureRandom()).add(BigInteger.ONE))
                .normalize().getAffineXCoord().getEncoded();
        String keyHash = Base64Util.encode(MessageDigest.getInstance("SHA-256").digest(key));
        String sourceOfEid = "source-" + keyHash.substring(0, 8);
        server.addSourceOfEid(keyHash, sourceOfEid);
        MiPushMessage notice = new MiPushMessage();
        notice.setContent(new JSONObject().put("type", "notice").put("name", "trackingNotify")
                .put("ePubKeyHash", sourceOfEid).put("deviceName", "Xiaomi Tag").put("deviceType", "mi_tag").toString());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", notice));

        byte[] advertisement = new byte[31];
        byte[] header = {30, 0x16, 0x2D, (byte) 0xFD, 0x02, 0x02, 0x01, 0, 0, 0, 0};
        System.arraycopy(header, 0, advertisement, 0, header.length);
        System.arraycopy(key, 0, advertisement, header.length, key.length);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("C4:7C:8D:6A:11:03"),
                ScanRecord.parseFromBytes(advertisement), -60, System.nanoTime()));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));

        assertTrue(MissionDriver.idleUntil(() -> {
            shadowOf(locations).simulateLocation(fix);
            return alert(app) != null;
        }));
        List<FindCloudServer.Request> asked = server.requests("/mic/find/v6.1/identified/fcsn/tracking-detect/source-of-eid");
        assertEquals(keyHash, new JSONArray(asked.get(0).param("cloudsp_ePubKeyHashList")).getJSONObject(0)
                .getString("ePubKeyHash"));
        Notification alert = alert(app);
        assertEquals("Its owner can see its location. Tap to see details.", alert.extras.getString(Notification.EXTRA_TEXT));

        String report = "/mic/find/v6.1/identified/fcsn/tracking-detect/adv";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(MissionDriver.idleUntil(() -> !server.requests(report).isEmpty()));
        JSONObject heard = new JSONArray(server.requests(report).get(0).param("cloudsp_advList")).getJSONObject(0);
        assertEquals(keyHash, heard.getString("ePubKeyHash"));
        assertEquals(sourceOfEid, heard.getString("sourceOfEidHash"));

        MainPage page = MainPage.start(server, shadowOf(alert.contentIntent).getSavedIntent());
        page.text("Someone else's Xiaomi Tag");
        page.tap(FindDeviceResources.Id.close_button);
        page.tap("A tag that isn't yours is moving with you");
        page.text("Someone else's Xiaomi Tag");
    }

    private static Notification alert(Application app) {
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Xiaomi Tag is moving with you"
                    .equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }
}
