package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.protocol.AirpodsDeviceStateEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import findcloud.FindCloudServer;

/**
 * Paired device state: the system Bluetooth app reports the owner's AirPods
 * connected, with each part's battery, to the app's headset provider; the AirPods state is kept
 * in the database under the bound device's fid.
 */
@RunWith(RobolectricTestRunner.class)
public class AirpodsStateJobTest {
    private static final String MAC = "A4:C1:38:52:0E:80";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void connectedAirPodsStateIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FindCloudServer server = cloud.server();
        FindCloudServer.Device airpods = server.bindDevice(HostServices.ACCOUNT_USER_ID, "apple_airpods", "Desk AirPods");
        airpods.accessory = new JSONObject().put("mac", MAC);
        HostServices.addConnectedHeadset(app, MAC);
        android.bluetooth.BluetoothDevice headset = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(MAC);
        shadowOf(headset).setName("Desk AirPods");
        shadowOf(app.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED, headset);
        MainPage.start(server);

        JSONArray parts = new JSONArray()
                .put(new JSONObject().put("type", "leftEarPhone").put("batteryLevel", "85").put("isAirpodsConnect", true))
                .put(new JSONObject().put("type", "case").put("batteryLevel", "40").put("isAirpodsConnect", true));
        assertNotNull(HostServices.reportHeadset(app, "airpodsConnect", new JSONObject().put("mac", MAC)
                .put("deviceType", "apple_airpods").put("modelName", "AirPods Pro").put("sn", "HX0452871Q")
                .put("isSupportNewFind", "true").put("devices", parts)));

        AirpodsDeviceStateEntity[] row = new AirpodsDeviceStateEntity[1];
        JobRun.until("no AirPods state stored", () -> (row[0] = AppDatabase.Companion.getInstance(app).airpodsDeviceStateDao().getByMac(MAC)) != null);
        assertEquals(airpods.fid, row[0].getFid());
        assertEquals("leftEarPhone", row[0].getDevices().get(0).type);
        assertEquals("85", row[0].getDevices().get(0).batteryLevel);
        assertTrue(row[0].getDevices().get(0).isAirpodsConnect);
        assertEquals("40", row[0].getDevices().get(1).batteryLevel);
    }
}
