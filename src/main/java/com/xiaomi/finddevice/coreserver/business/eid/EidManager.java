/*
 * Derives, caches, persists and uploads the per-component EID lists of accessory devices, and
 * resolves a single EID or key hash back to its stored record. Three concurrent maps mirror the
 * database rows. They are filled lazily by init() the first time any public lookup runs. A list
 * that is missing or not yet complete is generated under the instance lock, written to the maps
 * and the database, and, for offline lists, sent to the cloud as hashes. clearInvalidNearInfo
 * deletes rows whose sequence number no longer matches any current accessory and then rebuilds the
 * maps from the database.
 */
package com.xiaomi.finddevice.coreserver.business.eid;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.PartsEidDao;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.OfflineFindInfo;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import androidx.annotation.WorkerThread;

import account.auth.CloudApi;

import app.bluetooth.DigestUtils;

import app.proxy.Logger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import encoding.Base64Util;

public class EidManager {
    public static final String TAG = "EidManager";
    /**
     * Static and set from the current Application only when one exists; otherwise the previous
     * value stays and is handed to the database lookup.
     */
    public static Context context;
    private final PartsEidDao eidDao;
    /**
     * A cached list counts as complete only when it holds exactly this many EIDs; any other size
     * triggers regeneration.
     */
    private static final int PARTS_EID_COUNT = 365;
    /**
     * Keyed by fid, componentId and the online flag concatenated, so fid "F1", component "C2",
     * offline gives "F1C2false".
     */
    private ConcurrentHashMap<String, List<String>> fidToEidMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, PartsEidInfo> eidToFidMap = new ConcurrentHashMap<>();
    /**
     * Keyed by each record's getEPriKeyKeyStr() value, which is what getEidByHash looks up.
     */
    private ConcurrentHashMap<String, PartsEidInfo> hashToEidMap = new ConcurrentHashMap<>();
    /**
     * Volatile so the unsynchronized first check in init() sees a completed load from another
     * thread.
     */
    private volatile boolean hasInit = false;

    private EidManager() {
        if (Application.getCurrent() != null) {
            context = Application.getCurrent();
        }
        eidDao = AppDatabase.Companion.getInstance(context).partsEidDao();
    }

    public static EidManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * Only devices that are not pads or phones and whose accessory info is in full mode contribute
     * valid sequence numbers; stored rows whose seqno matches none of them are deleted.
     */
    public synchronized void clearInvalidNearInfo(List<FDevice> deviceList) {
        if (!hasInit) {
            init();
        }
        List<PartsEidInfo> needRemoveEidList = new ArrayList<>();
        Set<Long> seqList = new HashSet<>();
        // Each qualifying device adds its find-my seqno and, when offline info exists, its
        // offline-find seq, so rows generated in either mode stay valid.
        deviceList.stream().filter(d -> !d.isPadOrPhone() && d.getAccessoryDeviceInfo() != null && d.getAccessoryDeviceInfo().isFullMode()).forEach(d -> {
            OfflineFindInfo offline = d.getOffLineFindInfo();
            if (offline != null) {
                seqList.add(offline.getOpenOfflineFindSeq());
            }
            seqList.add(d.getFindMyInfo().getFindMySeqno());

        });
        Logger.debug(TAG, "seqList: " + seqList);
        // Iterates a snapshot so the map can be changed by other calls without disturbing this
        // scan.
        HashMap<String, PartsEidInfo> eidToFidMapCopy = new HashMap<>(eidToFidMap);
        eidToFidMapCopy.forEach((s, eidInfo) -> {
            if (!seqList.contains(eidInfo.getSeqno())) {
                needRemoveEidList.add(eidInfo);
            }
        });
        Logger.debug(TAG, "need remove eidInfo size " + needRemoveEidList.size());
        if (!needRemoveEidList.isEmpty()) {
            eidDao.deleteParts(needRemoveEidList);
            // hasInit must be reset before init(), otherwise init() returns at once and the
            // cleared maps would stay empty.
            hasInit = false;
            eidToFidMap.clear();
            hashToEidMap.clear();
            fidToEidMap.clear();
            init();
        }
    }

    /**
     * Double-checked loading: the fast path skips the lock once loaded, and the second check
     * inside the lock stops two threads from loading the database twice.
     */
    public void init() {
        if (hasInit) {
            return;
        }
        synchronized (this) {
            if (hasInit) {
                return;
            }
            eidToFidMap.clear();
            hashToEidMap.clear();
            eidDao.getAll().forEach(eidInfo -> {
                String fid = eidInfo.getFid();
                String componentId = eidInfo.getComponentId();
                // Rebuilds the list cache with the same key format getPartsEidList uses, so rows
                // loaded from the database can satisfy later requests without regeneration.
                fidToEidMap.computeIfAbsent(fid + componentId + eidInfo.isOnline(), s -> new ArrayList<>()).add(eidInfo.getEid());
                eidToFidMap.put(eidInfo.getEid(), eidInfo);
                hashToEidMap.put(eidInfo.getEPriKeyKeyStr(), eidInfo);
            });
            Map<String, List<String>> fidToEidDataCopy = new HashMap<>();
            eidToFidMap.values().forEach(eidInfo -> fidToEidDataCopy.computeIfAbsent(eidInfo.getFid(), s -> new ArrayList<>()).add(eidInfo.getEid()));
            hasInit = true;
            Logger.debug(TAG, "EidManager init DB data success, load Eid: " + eidToFidMap.size());
        }
    }

    /**
     * Blocks on init() and possibly on EID generation and network upload, so it belongs off the
     * main thread.
     */
    @WorkerThread
    public List<String> getOfflinePartsEidList(FDevice fDevice, String componentId) {
        if (!hasInit) {
            init();
        }
        return getPartsEidList(fDevice, componentId, false);
    }

    @WorkerThread
    public List<String> getOnlinePartsEidList(FDevice fDevice, String componentId) {
        if (!hasInit) {
            init();
        }
        return getPartsEidList(fDevice, componentId, true);
    }

    /**
     * Returns true only when a complete list of PARTS_EID_COUNT EIDs exists or could be produced;
     * an empty list from a failed generation gives false.
     */
    @WorkerThread
    public boolean insertOfflinePartsEidList(FDevice fDevice, String componentId) {
        if (!hasInit) {
            init();
        }
        try {
            return getOfflinePartsEidList(fDevice, componentId).size() == PARTS_EID_COUNT;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(e.getMessage());
        }
        return false;
    }

    @WorkerThread
    public boolean insertOnlinePartsEidList(FDevice fDevice, String componentId) {
        if (!hasInit) {
            init();
        }
        try {
            return getOnlinePartsEidList(fDevice, componentId).size() == PARTS_EID_COUNT;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(e.getMessage());
        }
        return false;
    }

    @WorkerThread
    private List<String> getPartsEidList(FDevice fDevice, String componentId, boolean isOnline) {
        String mapKey = fDevice.getFid() + componentId + isOnline;
        Logger.debug(TAG, "getPartsEidList mapKey=" + mapKey);
        List<String> ediList = fidToEidMap.get(mapKey);
        // The fast path returns a copy so callers cannot alter the cached list.
        if (ediList != null && ediList.size() == PARTS_EID_COUNT) {
            Logger.debug(TAG, "getPartsEidList has computed --");
            return new ArrayList<>(ediList);
        }
        Logger.debug(TAG, "getPartsEidList ediList.size=" + (ediList != null ? ediList.size() : null));

        List<String> copyList;
        // Generation, caching and persistence run under the instance lock, so they are serialized
        // with init() and clearInvalidNearInfo.
        synchronized (this) {
            try {
                List<Pair<String, BigInteger>> partsEidListBlock = ECPointGeneratorUtil.getPartsEidListBlock(fDevice, componentId, Application.getCurrent(), isOnline);
                Logger.debug(TAG, "getPartsEidList getPartsEidListBlock.size=" + partsEidListBlock.size());

                copyList = new ArrayList<>();
                partsEidListBlock.forEach(eid -> copyList.add(eid.first));

                fidToEidMap.put(mapKey, new ArrayList<>(copyList));
                saveEidToDB(fDevice, componentId, partsEidListBlock, isOnline);
                if (!isOnline) {
                    // the upload consumes the list it gets, so hand it a copy
                    saveEidToCloud(fDevice, componentId, new ArrayList<>(copyList));
                }
            } catch (Exception e) {
                Logger.warn(TAG, "eidmanager.getPartsEidList error: " + e);
                // Any failure during generation, database write or upload setup yields an empty
                // list, which the insert methods report as false.
                return new ArrayList<>();
            }
        }
        return copyList;
    }

    /**
     * Builds one PartsEidInfo per generated pair, storing the BigInteger as its decimal string,
     * and registers each in both lookup maps before the batch insert.
     */
    private void saveEidToDB(FDevice fDevice, String componentId, List<Pair<String, BigInteger>> eidList, boolean isOnline) {
        List<PartsEidInfo> dbEidList = new ArrayList<>();
        // Online lists are tied to the find-my seqno and offline lists to the offline-find seq;
        // clearInvalidNearInfo later compares against these same values.
        long fSeqno = isOnline ? fDevice.getFindMyInfo().getFindMySeqno() : fDevice.getOffLineFindInfo().getOpenOfflineFindSeq();
        Logger.debug("saveEidToDB fSeqno " + fSeqno);
        eidList.forEach(eidPair -> {
            String eid = eidPair.first;
            // The key hash is the Base64 of the SHA-256 of the Base64-decoded EID.
            String keyHash = Base64Util.encode(DigestUtils.sha256Digest(Base64Util.decode(eid)));

            PartsEidInfo partsEidInfo = new PartsEidInfo(fDevice.getFid(), componentId, isOnline, fSeqno, eidPair.second.toString(), keyHash, eid);
            eidToFidMap.put(eid, partsEidInfo);
            hashToEidMap.put(partsEidInfo.getEPriKeyKeyStr(), partsEidInfo);
            dbEidList.add(partsEidInfo);
        });
        eidDao.insertAll(dbEidList);
    }

    private void saveEidToCloud(FDevice fDevice, String componentId, List<String> eidList) {
        CloudApi api = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
        try {
            long fSeq = fDevice.getOffLineFindInfo().getOpenOfflineFindSeq();
            // 拆分上传，每次上传100个
            while (!eidList.isEmpty()) {
                // A list of 365 EIDs goes out as four calls of 100, 100, 100 and 65 pairs.
                List<Pair<String, String>> uploadList = new ArrayList<>();
                int maxUpload = 100;
                while (maxUpload-- > 0 && !eidList.isEmpty()) {
                    // Removing from the front consumes the given list, which is why the caller
                    // passes a copy.
                    String eid = eidList.remove(0);
                    String hashKey = Base64Util.encode(DigestUtils.sha256Digest(Base64Util.decode(eid)));
                    uploadList.add(new Pair<>(componentId, hashKey));
                }
                // If a call throws, the remaining batches are not sent and the exception is only
                // logged.
                api.updateAccessoryInfo(fSeq, fDevice.getFid(), uploadList);
                Logger.debug("updateAccessoryInfo success" + ", upload " + uploadList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(e);
            Logger.warn(e.getMessage());
        } finally {
            // The API client is released whether the upload finishes or fails.
            api.release();
        }
    }

    @WorkerThread
    public PartsEidInfo getEidInfo(String eid) {
        if (!hasInit) {
            init();
        }

        return eidToFidMap.get(eid);
    }

    @WorkerThread
    public PartsEidInfo getEidByHash(String priKeyHash) {
        if (!hasInit) {
            init();
        }
        return hashToEidMap.get(priKeyHash);
    }

    public EidManager(ConstructorMarker ignoredConstructorMarker) {
        this();
    }

    /**
     * Holds the single instance; it is created when Holder is first used, which the JVM makes
     * thread-safe.
     */
    public static class Holder {

        private static final EidManager INSTANCE = new EidManager(null);

        private Holder() {
        }

        public static EidManager getInstance() {
            return INSTANCE;
        }
    }
}
