package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.smarthome.core.modelconfig.PluginDeviceInfo;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.bluetooth.OfflineFindSettings;
import findcloud.FindCloudServer;
import peripheral.TagPeripheral;
import plugin.PluginStateManager;
import wearable.protocol.CommandType;

/**
 * Add device: a tag not yet registered advertises nearby; the Items tab's add button
 * starts the pairing flow, which scans and shows the tag it found; Connect binds the tag to the
 * account over Bluetooth (the smart-home cloud keeps it), Continue twice turns finding on for it
 * (the find cloud's bind, the tag's BIND and offline finding), Done, and the Items tab lists it.
 * With nothing in range the scan ends the flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceJobTest {
    private static final String MAC = "C4:7C:8D:6A:30:5B";

    @Rule
    public CloudRule cloud = new CloudRule();

    private MainPage page;

    @Test
    public void addsTheTagFoundNearbyToTheItemsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FindCloudServer server = cloud.server();
        TagPeripheral tag = new TagPeripheral(MAC, null, null, "1.0.2_0010")
                .comeInRangeToRegister(11371, "xiaomi.tag.v1", 4108837261L, "T0A2B3C4");
        try {
            ActivityController<? extends Activity> flow = openFlow(app, server);
            page.text(app.getString(R.string.finddevice_iot_discover_xiaomi_iot_custom, "Xiaomi Tag"));
            MainPage.draw("add-device");

            page.tap(app.getString(R.string.finddevice_iot_connect));
            page.text(app.getString(R.string.finddevice_iot_linked_to_mi_account));
            page.text(app.getString(R.string.finddevice_iot_finddevice_tip));
            JSONObject bound = new JSONObject(server.requests("/findapp/v2/device/bind").get(0).param("data"));
            assertEquals("4108837261", bound.getString("did"));
            assertEquals(MAC, bound.getString("mac"));
            assertEquals("xiaomi.tag.v1", bound.getString("model"));
            assertTrue(tag.registered);

            page.tap(app.getString(R.string.finddevice_iot_continue));
            page.tap(app.getString(R.string.finddevice_iot_continue));
            page.text(app.getString(R.string.finddevice_iot_added_to_find));
            page.text(app.getString(R.string.finddevice_iot_success_msg_precise_find_desc_normal));
            FindCloudServer.Request findBind = server.requests("/mic/find/v6.1/identified/accessory/bind").get(0);
            assertEquals("mi_tag", findBind.param("cloudsp_deviceType"));
            assertEquals("T0A2B3C4", findBind.param("cloudsp_sn"));
            FindCloudServer.Device device = server.device(server.requests("/mic/find/v6.1/identified/accessory/offline-find/enable")
                    .get(0).param("cloudsp_targetFid"));
            assertEquals(MAC, device.accessory.getString("mac"));
            assertEquals(2, device.accessory.getInt("stage"));
            assertTrue(device.offlineFind && tag.offlineFindEnabled);
            assertEquals(Arrays.asList(CommandType.GET_BIND_INFO, CommandType.BIND, CommandType.CHANNEL_GET_NONCE,
                    CommandType.CHANNEL_VERIFY_SIGN, CommandType.OFFLINE_ENABLE), tag.received.subList(0, 5));
            MainPage.draw("add-device-done");

            page.tap(app.getString(R.string.finddevice_iot_done));
            assertTrue(flow.get().isFinishing());
            flow.pause().stop().destroy();
            assertEquals(FindDeviceResources.Id.deviceNameTextView, page.text("Xiaomi Tag").getId());
            MainPage.draw("add-device-listed");
        } finally {
            tag.leave();
        }
    }

    @Test
    public void aScanThatFindsNothingEndsTheFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity flow = openFlow(app, cloud.server()).get();
        for (int i = 0; i < 30 && !flow.isFinishing(); i++) {
            page.idle();
        }
        assertTrue(flow.isFinishing());
        assertEquals(app.getString(R.string.finddevice_iot_device_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The Items tab's add button, with the phone's Bluetooth and offline finding on, its smart-home
     * configs knowing the tag's product and the cloud offering tag finding.
     */
    private ActivityController<? extends Activity> openFlow(Application app, FindCloudServer server) throws Exception {
        PluginDeviceInfo config = new PluginDeviceInfo();
        config.setModel("xiaomi.tag.v1");
        config.setProductId(11371);
        config.setName("Xiaomi Tag");
        PluginStateManager.getInstance().putPluginInfo(config);
        server.enableFind("mi_tag");
        HostServices.addMasterKey();
        android.provider.Settings.Global.putInt(app.getContentResolver(), OfflineFindSettings.KEY_OFFLINE_FIND_ENABLED, 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setState(BluetoothAdapter.STATE_ON);

        page = MainPage.start(server);
        // The account's user name, as the phone's account app keeps it (the flow shows it once the tag is linked).
        AccountManager.get(app).setUserData(AccountManager.get(app).getAccountsByType("com.xiaomi")[0], "acc_user_name", "Mi User");
        page.tapTab(FindDeviceResources.Id.thing_list);
        while (shadowOf(page.controller.get()).getNextStartedActivity() != null) {
            // Pages started before the tap (the permission request) are not the flow.
        }
        page.tap(FindDeviceResources.Id.image_add);
        Intent started = shadowOf(page.controller.get()).getNextStartedActivity();
        assertEquals("com.xiaomi.finddevice.bluetooth.miconnect", started.getAction());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(started, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        ActivityController<? extends Activity> flow = Robolectric.buildActivity(type, started).setup();
        page.idle();
        return flow;
    }
}
