package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import encoding.Base64Util;
import findcloud.FindCloudServer;

/**
 * EID management: when the main page loads the account's devices, the app derives the
 * rotating identifiers (EIDs) of each tag from the session key the cloud keeps for it, one per
 * find-my index, and stores each with its private key in Room (parts_eid), so that the tag's
 * advertisements are recognised later.
 */
@RunWith(RobolectricTestRunner.class)
public class EidJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void loadingTheDeviceListStoresTheTagsEids() throws Exception {
        FindCloudServer.Device tag = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "mi_tag", "Keys");
        tag.setLocation(39.9, 116.3, 20, System.currentTimeMillis() - 60_000);
        byte[] sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        tag.accessory = new JSONObject().put("deviceFindMode", "Full")
                .put("sessionInfo", new JSONObject().put("primaryKey", "")
                        .put("secondaryKey", String.format("%032x", new BigInteger(1, sessionKey))))
                .put("findMyInfo", new JSONObject().put("nextEidRoll", 3).put("findMyIndexRange", 365).put("findMySeqno", 12));

        MainPageRun.turnFindDeviceOn(cloud.server());
        MainPageRun.start(true);

        List<PartsEidInfo> eids = new ArrayList<>();
        for (int i = 0; i < 200 && eids.size() < 365; i++) {
            MainPageRun.idle(50);
            eids.clear();
            for (PartsEidInfo eid : AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).partsEidDao().getAll()) {
                if (eid.getFid().equals(tag.fid)) {
                    eids.add(eid);
                }
            }
        }
        assertEquals(365, eids.size());
        HashSet<String> distinct = new HashSet<>();
        for (PartsEidInfo eid : eids) {
            assertTrue(eid.isOnline());
            assertEquals("0", eid.getComponentId());
            assertEquals(12, eid.getSeqno());
            distinct.add(eid.getEid());
        }
        assertEquals(365, distinct.size());
        // Each EID is the x coordinate of the public key of the private key kept with it.
        PartsEidInfo first = eids.get(0);
        byte[] x = CustomNamedCurves.getByName("secp160r1").getG().multiply(new BigInteger(first.getEPriKey()))
                .normalize().getAffineXCoord().getEncoded();
        assertEquals(Base64Util.encode(x), first.getEid());
    }
}
