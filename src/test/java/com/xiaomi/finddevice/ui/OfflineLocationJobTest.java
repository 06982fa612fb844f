package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.bluetooth.EidGenerator;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import com.xiaomi.finddevice.v2.fcsn.UserLocationInfo;
import encoding.Base64Util;
import findcloud.FindCloudServer;

/**
 * Offline (crowd-sourced) locations of my accessories: a tag out of its owner's reach
 * was heard by another owner's phone, which uploaded where, encrypted to the tag's key. The main page
 * asks the cloud for such reports on its first list load and every ten minutes, decrypts them with
 * the tag's stored keys, names the place and shows it as the tag's place in the Items list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineLocationJobTest {
    private static final String SYNC = "/mic/find/v6.0/identified/accessory/offline-find/location/sync";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void aFindersReportShowsAsTheTagsPlace() throws Exception {
        FindCloudServer server = cloud.server();
        FindCloudServer.Device tag = server.bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Key tag");
        tag.showInPage = "Thing";
        tag.offline = true;
        // Last seen by its owner's phone three hours ago, elsewhere.
        tag.setLocation(31.2304, 121.4737, 20, System.currentTimeMillis() - 3 * 3600_000);
        byte[] sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        tag.accessory = new JSONObject().put("deviceFindMode", "Full")
                .put("sessionInfo", new JSONObject().put("primaryKey", "")
                        .put("secondaryKey", String.format("%032x", new BigInteger(1, sessionKey))))
                .put("findMyInfo", new JSONObject().put("nextEidRoll", 3).put("findMyIndexRange", 365).put("findMySeqno", 12));
        tag.offlineFindInfo = new JSONObject().put("status", "enable").put("openOfflineFindSeq", 12);
        server.addPlace(39.9087, 116.3975, "Tiananmen Square, Beijing", "Beijing", "Dongcheng");

        MainPage page = MainPage.start(server);
        // The first list load keeps the tag's rotating identifiers (EIDs) and asks for finders' reports.
        Application app = RuntimeEnvironment.getApplication();
        PartsEidInfo eid = null;
        for (int i = 0; i < 200 && (eid == null || server.requests(SYNC).isEmpty()); i++) {
            page.idle();
            List<PartsEidInfo> stored = AppDatabase.Companion.getInstance(app).partsEidDao().getAll();
            eid = stored.stream().filter(e -> e.getFid().equals(tag.fid)).findFirst().orElse(null);
        }
        assertNotNull(eid);
        int asked = server.requests(SYNC).size();

        // Another owner's phone heard the tag advertise that identifier five minutes ago and uploaded
        // where it was, as its app builds such a report.
        long heardAt = System.currentTimeMillis() - 5 * 60_000;
        String advertisement = "1e162d" + "02020100" + java.util.HexFormat.of().formatHex(Base64Util.decode(eid.getEid()));
        tag.finderReports.add(new EidGenerator().buildAssistInfo(app, new UserLocationInfo(advertisement, heardAt, heardAt,
                116.3975, 39.9087, 45, 15, -70, "GPS", "gps", "", 0)).toJson());

        // Ten minutes on, the page asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        page.tapTab(FindDeviceResources.Id.thing_list);
        page.text("Tiananmen Square, Beijing");
        MainPage.draw("offline-location");
        List<FindCloudServer.Request> requests = server.requests(SYNC);
        assertEquals(tag.fid, requests.get(requests.size() - 1).param("cloudsp_targetFid"));
        assertTrue(requests.size() > asked);
    }
}
