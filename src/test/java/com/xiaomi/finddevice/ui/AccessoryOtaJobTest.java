package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import encoding.Base64Util;
import findcloud.FindCloudServer;
import peripheral.TagPeripheral;
import wearable.protocol.CommandType;

/**
 * Accessory firmware OTA (JOBS.md A.14): the owner's tag, in range, shows a new firmware on its
 * detail card; a tap on it and on the dialog's start opens the tag's MiBeacon over the app's BLE
 * channel, and the smart-home SDK sends the cloud's latest image to the tag, which installs it; the
 * cloud keeps the new version and the card shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoryOtaJobTest {
    private static final String MAC = "C4:7C:8D:6A:21:0E";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void otaEntryInstallsTheLatestFirmwareOnTheTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FindCloudServer server = cloud.server();
        server.bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone").setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 120_000);
        FindCloudServer.Device tag = server.bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Key tag");
        tag.setLocation(39.9, 116.4, 20, System.currentTimeMillis() - 60_000);
        // The keys as the cloud hands them out: the channel reads them as Base64, the EIDs come from the hex form.
        SecureRandom random = new SecureRandom();
        String primaryKey = String.format("%032x", new BigInteger(128, random));
        String secondaryKey = String.format("%032x", new BigInteger(128, random));
        tag.accessory = new JSONObject().put("deviceFindMode", "Full").put("modelName", "tag.v1").put("mac", MAC)
                .put("sessionInfo", new JSONObject().put("primaryKey", primaryKey).put("secondaryKey", secondaryKey))
                .put("findMyInfo", new JSONObject().put("nextEidRoll", 1).put("findMyIndexRange", 365).put("findMySeqno", 5));
        tag.component("0").put("firmwareVersion", "1.2.0_0048");
        byte[] image = new byte[3000];
        random.nextBytes(image);
        server.addFirmware("tag.v1", "1.2.0_0052", image);
        TagPeripheral device = new TagPeripheral(MAC, Base64Util.decode(primaryKey), Base64Util.decode(secondaryKey), "1.2.0_0048");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setState(BluetoothAdapter.STATE_ON);

        MainPage page = MainPage.start(server);
        String eid = null;
        for (int i = 0; i < 100 && eid == null; i++) {
            page.idle();
            for (PartsEidInfo info : AppDatabase.Companion.getInstance(app).partsEidDao().getAll()) {
                eid = info.getFid().equals(tag.fid) ? info.getEid() : eid;
            }
        }
        device.comeInRange(app, Base64Util.decode(eid));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        try {
            page.tap("Key tag");
            page.tap(app.getString(R.string.ota_have_new_version));
            page.tap(app.getString(R.string.ota_first_dialog_start));
            for (int i = 0; i < 60 && !"1.2.0_0052".equals(tag.component("0").optString("firmwareVersion")); i++) {
                page.idle();
            }
            assertEquals("1.2.0_0052", device.firmwareVersion);
            assertTrue(device.received.contains(CommandType.MI_BEACON_ENABLE));
            assertEquals("1.2.0_0052", tag.component("0").optString("firmwareVersion"));
            assertEquals(R.id.device_version, page.text(app.getString(R.string.ota_version, "1.2.0_0052")).getId());
            JobRun.draw(page.controller.get(), "accessory-ota");
        } finally {
            device.leave();
        }
    }
}
