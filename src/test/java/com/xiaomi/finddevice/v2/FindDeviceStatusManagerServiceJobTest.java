package com.xiaomi.finddevice.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import findcloud.FindCloudServer;
import miui.cloud.finddevice.FindDeviceInfo;
import miui.cloud.finddevice.FindDeviceOperationResult;
import miui.cloud.finddevice.IFindDeviceInfoCallback;
import miui.cloud.finddevice.IFindDeviceOperationResultCallback;
import miui.cloud.finddevice.IFindDeviceStatusManagerAsync;

/**
 * The Find Device status AIDL that the system's settings call: a caller without the
 * manage permission is refused; with it, open binds this phone on the cloud and close unbinds it,
 * and getFindDeviceInfo reports each state.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceStatusManagerServiceJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private final List<FindDeviceOperationResult> results = new CopyOnWriteArrayList<>();
    private final List<FindDeviceInfo> infos = new CopyOnWriteArrayList<>();

    private final IFindDeviceOperationResultCallback resultCallback = new IFindDeviceOperationResultCallback.Stub() {
        @Override
        public void onData(FindDeviceOperationResult result) {
            results.add(result);
        }
    };

    private final IFindDeviceInfoCallback infoCallback = new IFindDeviceInfoCallback.Stub() {
        @Override
        public void onData(FindDeviceInfo info) {
            infos.add(info);
        }
    };

    @Test
    public void openAndCloseThroughTheBoundService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        android.accounts.Account account = HostServices.addAccount(app);
        Intent intent = new Intent().setClassName(app, FindDeviceStatusManagerService.class.getName());
        IFindDeviceStatusManagerAsync service = IFindDeviceStatusManagerAsync.Stub.asInterface(
                Robolectric.buildService(FindDeviceStatusManagerService.class, intent).create().get().onBind(intent));
        FindCloudServer server = cloud.server();

        // A caller without miui.cloud.finddevice.ManageFindDevice is refused; nothing reaches the cloud.
        service.open(true, resultCallback);
        assertEquals(FindDeviceOperationResult.TYPE_ACCESS_DENIED, results.get(0).type);
        assertTrue(server.requests("/mic/find/v6.2/identified/device/bind").isEmpty());

        shadowOf(app).grantPermissions("miui.cloud.finddevice.ManageFindDevice");
        service.open(true, resultCallback);
        JobRun.until("answered", () -> results.size() == 2);
        assertTrue(FindDeviceOperationResult.getDebugString(results.get(1)), results.get(1).isSuccess());
        String fid = server.boundDevices(account.name).get(0).fid;
        service.getFindDeviceInfo(infoCallback);
        JobRun.until("answered", () -> infos.size() == 1);
        assertTrue(infos.get(0).isOpen);
        assertEquals(fid, infos.get(0).fid);

        service.close(resultCallback);
        JobRun.until("answered", () -> results.size() == 3);
        assertTrue(FindDeviceOperationResult.getDebugString(results.get(2)), results.get(2).isSuccess());
        assertTrue(server.boundDevices(account.name).isEmpty());
        service.getFindDeviceInfo(infoCallback);
        JobRun.until("answered", () -> infos.size() == 2);
        assertFalse(infos.get(1).isOpen);
    }
}
