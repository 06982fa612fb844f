package com.xiaomi.finddevice.v2.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.BoundTag;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import sdk.log.DumpFileUtils;
import wearable.protocol.CommandType;

/**
 * Log collection: the system's dump-log broadcast makes the phone collect the logs
 * of the owner's accessories that take the log-collection command, one file per accessory in the
 * dump folder. The owner's tag, in range with its keys (its EIDs made when the list loaded after the
 * account came), answers the phone's info request with the firmware it runs and the log-collection
 * command with the log it keeps, in shards; the file, named with that firmware, holds the log, and
 * the dump the bug-report app opens through the app's dump provider carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectionJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void dumpBroadcastWritesTheTagsLogToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The tag is the owner's before the phone signs in, so every list the phone loads holds it
        // (a load of the turn-on fetched without it rewrites the table without the tag's row when it lands).
        BoundTag tag = new BoundTag(cloud.server(), "Key tag", "C0:FF:EE:00:00:01", "1.2.0_0048");
        tag.cloud.accessory.put("didModel", "miwls.tag.t1").put("customInfo", new JSONObject().put("name", "Key tag"));
        tag.cloud.showInPage = "Thing";
        tag.device.firmwareVersion = "1.2.0_0052";
        JobRun.signInAndTurnOn(app);
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED").putExtra("extra_update_type", 2));
        assertTrue(MissionDriver.idleUntil(() -> stored(tag.cloud.fid)));
        tag.comeInRange();
        try {
            app.sendBroadcast(new Intent().setClassName(app, MIUIDumpCacheLogReceiver.class.getName()));

            File dumps = DumpFileUtils.getDumpDir(app);
            // the file is written once no further shard comes within the command's time
            JobRun.until("no log file of the tag", () -> logOf(dumps, tag.cloud.fid) != null);
            File log = logOf(dumps, tag.cloud.fid);
            assertTrue(tag.device.received.contains(CommandType.LOG_COLLECTION));
            assertTrue(log.getName(), log.getName().startsWith("mi_tag_miwls.tag.t1_" + tag.cloud.fid + "_"));
            assertTrue(log.getName(), log.getName().endsWith("_1.2.0_0052.bin"));
            // the tag's log up to the command that collected it
            String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(written, written.endsWith(" LOG_COLLECTION component=0\n"));
            assertTrue(written, tag.device.log().startsWith(written));
            // the bug-report app reads the dump through the app's dump provider: the zip holds the file
            List<String> entries = new ArrayList<>();
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://com.xiaomi.finddevice.dumpfile"));
                    ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    entries.add(e.getName());
                }
            }
            assertTrue(entries.toString(), entries.contains(log.getName()));
        } finally {
            tag.device.leave();
        }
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
