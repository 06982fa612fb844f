package com.xiaomi.finddevice.v2.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import findcloud.FindCloudServer;
import sdk.log.DumpFileUtils;

/**
 * Log collection (JOBS.md E.17): the system's dump-log broadcast makes the phone collect the logs
 * of the owner's accessories that take the log-collection command, one file per accessory in the
 * dump folder. The tag here has no offline-finding keys, so no broadcast of it can be matched and
 * the file holds the error the BLE link gave (the code's own path when the tag can't be reached).
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectionJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void dumpBroadcastWritesALogFileForTheTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The tag is the owner's before the phone signs in, so every list the phone loads holds it
        // (a load of the turn-on fetched without it rewrites the table without the tag's row when it lands).
        FindCloudServer.Device tag = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Key tag");
        String key = Base64.getEncoder().encodeToString(new byte[16]);
        tag.accessory = new JSONObject().put("mac", "C0:FF:EE:00:00:01").put("didModel", "miwls.tag.t1")
                .put("customInfo", new JSONObject().put("name", "Key tag"))
                .put("sessionInfo", new JSONObject().put("primaryKey", key).put("secondaryKey", key));
        tag.showInPage = "Thing";
        tag.setSupportedCommands(0x11);
        JobRun.signInAndTurnOn(app);
        JobRun.device(tag.fid);
        assertTrue(MissionDriver.idleUntil(() -> stored(tag.fid)));

        app.sendBroadcast(new Intent().setClassName(app, MIUIDumpCacheLogReceiver.class.getName()));

        File dumps = DumpFileUtils.getDumpDir(app);
        assertTrue(MissionDriver.idleUntil(() -> logOf(dumps, tag.fid) != null));
        File log = logOf(dumps, tag.fid);
        assertTrue(log.getName(), log.getName().startsWith("mi_tag_miwls.tag.t1_" + tag.fid + "_"));
        assertEquals("-6013 eidSize=0", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    /** Whether the phone's database keeps the device (read off the main thread, as Room wants). */
    private static boolean stored(String fid) {
        FutureTask<Boolean> read = new FutureTask<>(() -> DeviceDataManager.INSTANCE.findThingByFidSync(fid) != null);
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static File logOf(File dumps, String fid) {
        File[] logs = dumps.listFiles((dir, name) -> name.contains(fid) && name.endsWith(".bin"));
        return logs == null || logs.length == 0 ? null : logs[0];
    }
}
