/*
 * Keeps an in-memory table of paired watch records, keyed by device id, and keeps it in step with
 * the device networking service, a local database and registered state listeners. init() posts
 * service registration onto a private handler thread; once registered, the watch and phone
 * listeners feed online and offline events into updateDeviceOnlineState, refreshDevices and the
 * lost-device check. Every change goes through upsertEntity, which merges by timestamp, notifies
 * listeners and the command channel, and schedules a debounced bulk write to the database. The
 * battery and location callbacks from DeviceScheduleManager update the same table, and lookups by
 * fid, device id or unified id scan it.
 */
package devicepair.state;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.device.common.AddressUtil;
import app.device.common.ForegroundNotifications;
import app.device.common.TimeUtils;
import app.bluetooth.DeviceChangeDeduplicator;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.LocationUtils;
import app.bluetooth.util.AppContextUtils;
import app.command.CmdManagerLyrWatch;
import app.devicestate.DeviceStatesManager2;
import app.devicestate.NearDeviceInfo;
import app.devicestate.StateCache;
import app.device.command.CmdSender;
import app.proxy.Logger;
import account.auth.CloudApi;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.NetworkingManager;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.continuity.networking.DiscoveryFilter;
import com.xiaomi.continuity.networking.DeviceServiceListener;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.LyrDeviceDao;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LyrDeviceEntity;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import job.JobEvent;
import util.NotSupportedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class LyrDeviceStateManager implements DeviceStatesManager2, DeviceScheduleManager.DeviceUpdateCallback {
    public final String logTag = "LyrDeviceStateManager";
    /**
     * Keyed by each entity's getLyraDid() value; lookups by fid or unified id have to scan the
     * values because those are not keys.
     */
    public final Map<String, LyrDeviceEntity> entityMap = new ConcurrentHashMap<>();
    public final DeviceScheduleManager serviceMonitor;
    /**
     * Set once by reloadStates and never cleared in this class, so the first load runs at most
     * once per instance.
     */
    public boolean dataLoaded = false;
    /**
     * Filled lazily by ensureNetworkingManager; some methods read it directly and return false
     * while it is still null.
     */
    public NetworkingManager networkingManager;
    /**
     * Ensures the death callback is attached to the networking manager only once, even if
     * ensureNetworkingManager runs many times.
     */
    public boolean deathCallbackRegistered;
    /**
     * registerServices accepts either 0 or this value as a successful return from each of its
     * three registration calls.
     */
    public static final int REGISTER_SUCCESS_CODE = 1301000;
    public LyrDeviceDao lyraDeviceDao;
    public static String serviceName = "findDeviceService";
    public static String watchPackageName = "com.galnero.watch";
    /**
     * Evaluates to 1 and is sent as the second byte of the advertised service data in
     * registerServices.
     */
    public static final byte SUPPORT_FIND_IPHONE_BIT = (byte) (1 << 0);
    public DeviceStateListener stateListener;
    /**
     * A plain HashMap holding plain ArrayLists, unlike the concurrent set below, so access from
     * more than one thread is not guarded here.
     */
    public final Map<String, List<StateListener>> callbacksByFid = new HashMap<>();
    public final Set<StateListener> callbacks = ConcurrentHashMap.newKeySet();
    public volatile boolean initialized = false; // mark set up
    /**
     * Guards only the initialized check in init() and the reset in resetInitialized;
     * registerServices writes the volatile flag without taking it.
     */
    public final Object lock = new Object();
    /**
     * Bound to handlerThread's looper, so the registration task and the debounced save both run on
     * that single background thread.
     */
    public final Handler handler;
    public HandlerThread handlerThread;
    public FindDeviceLocationClient locationClient;

    /**
     * Held as a field so registerServices can remove any pending copies from the handler queue
     * once registration has succeeded.
     */
    public final Runnable initRunnable = LyrDeviceStateManager.this::registerServices;

    public LyrDeviceStateManager() {
        // The DAO must exist before anything else here, because both refreshDevices and the save
        // task read or write through it.
        lyraDeviceDao =
                AppDatabase.Companion.getDatabase(Application.getCurrent())
                        .lyrDeviceDao();
        // The thread has to be started before getLooper() is called; otherwise the Handler below
        // would have no looper to bind to.
        handlerThread = new HandlerThread("lyr-state-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // This instance is passed both as the owner and as the DeviceUpdateCallback, so the
        // monitor's battery and location reports come back to onBatteryUpdated and
        // onLocationUpdated.
        serviceMonitor = new DeviceScheduleManager(this, handler, this);
    }

    public static LyrDeviceStateManager getInstance() {
        // Returns the single instance from the nested holder, which the JVM creates on first use
        // when the holder class is initialised.
        return LyrDeviceStateManager.InstanceHolder.get();
    }

    public static List<StateListener> createCallbackList(String fid) {
        return new ArrayList<>();
    }

    /**
     * Scans the values linearly because the map is keyed by device id rather than fid; it returns
     * the first match, or null when no entry carries that fid.
     */
    public LyrDeviceEntity getEntityByFid(String fid) {
        for (LyrDeviceEntity entry : entityMap.values()) {
            if (fid.equals(entry.getFid())) {
                Logger.d(logTag, "getEntryByFid found fid:" + fid);
                return entry;
            }
        }

        return null;
    }

    /**
     * Matches on each entity's getLyraDid() value instead of using the map key, and returns that
     * entity's fid, which may itself be null.
     */
    public String getFidByLyraDid(String lyraDid) {
        for (LyrDeviceEntity entry : entityMap.values()) {
            if (lyraDid.equals(entry.getLyraDid())) {
                Logger.d(logTag, "getFidByLyraId found lyraId:" + lyraDid +
                        " fid:" + entry.getFid());
                return entry.getFid();
            }
        }

        return null;
    }

    public final LyrDeviceEntity findEntity(String lyraDid) {
        LyrDeviceEntity lyrDeviceEntity = entityMap.get(lyraDid);
        if (lyrDeviceEntity == null) {
            Logger.i("lyrDeviceEntity is null");
        }
        return lyrDeviceEntity;
    }

    /**
     * Reloads from the database and the network before scanning, so the answer reflects the
     * current online list and not only earlier cached entries.
     */
    public final String getLyraDidByUniDid(String uniDid) {
        if (TextUtils.isEmpty(uniDid)) {
            Logger.d(logTag, "getLyraDidByUniDid uniDid is empty");
            return null;
        }

        refreshDevices(false);

        for (LyrDeviceEntity entry : entityMap.values()) {
            if (uniDid.equals(entry.getLyraUniDid())) {
                Logger.d(logTag, "getLyraDidByUniDid found uniDid:" + uniDid +
                        " lyraDid:" + entry.getLyraDid());
                return entry.getLyraDid();
            }
        }

        Logger.d(logTag, "getLyraDidByUniDid not found lyraDid by uniDid:" + uniDid);

        return null;
    }

    /**
     * Tries once, and if nothing is found, waits on a latch for at most five seconds, then looks
     * up again; an interrupt ends the wait early and the interrupt flag is restored.
     */
    public String getLyraDidByUniDidBlocking(String uniDid) {
        // wait 5 seconds
        CountDownLatch latch = new CountDownLatch(1);

        String lyraDid = getLyraDidByUniDid(uniDid);

        if (lyraDid == null) {
            try {
                Logger.d(logTag, "getLyraDidByUniDidBlock wait 5s");
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            Logger.d(logTag, "getLyraDidByUniDidBlock wait 5s done");

            lyraDid = getLyraDidByUniDid(uniDid);

            Logger.d(logTag, "getLyraDidByUniDidBlock lyraDid:" + lyraDid +
                    " uniDid:" + uniDid);
        }

        return lyraDid;
    }

    /**
     * Builds the filter for trusted phones that advertise this app's own service name over either
     * kind of wlan; both getOnlineTrustedDevices and the phone listener registration use it.
     */
    @NonNull
    public final DiscoveryFilter buildPhoneServiceRequest() {
        List<Integer> trustedTypes = new ArrayList<>();

        trustedTypes.add(1);

        List<Integer> deviceTypes = new ArrayList<>();
        deviceTypes.add(1); //手机

        List<Integer> mediumTypes = new ArrayList<>();
        mediumTypes.add(0x80); //wlan
        mediumTypes.add(0x10000); //wlan-r

        final DiscoveryFilter filter = new DiscoveryFilter();
        filter.setServiceName(new ServiceName(Application.getCurrent().getPackageName(),
                serviceName));
        filter.setTrustedTypes(trustedTypes);
        filter.setDeviceTypes(deviceTypes);
        filter.setMediumTypes(mediumTypes);
        return filter;
    }

    // 收集在线的手表：已绑定的直接加入，否则要求其配对手机在线、支持双核且有 wlan
    public final List<TrustedDeviceInfo> getOnlineTrustedDevices() {
        // The result is only ever added to, so each early return below yields an empty list and
        // never null.
        List<TrustedDeviceInfo> onlineMiBandDevices =
                new ArrayList<>();
        if (!ensureNetworkingManager()) {
            return onlineMiBandDevices;
        }

        List<TrustedDeviceInfo> phoneDevices;
        List<TrustedDeviceInfo> watchDevices;
        try {
            // Both queries must succeed together; a NotSupportedException from either one makes
            // the whole method return the empty list.
            phoneDevices = networkingManager.getTrustedDeviceInfosChecked(buildPhoneServiceRequest());
            watchDevices = networkingManager.getTrustedDeviceInfosChecked(buildWatchServiceRequest());
        } catch (NotSupportedException e) {
            Logger.e(logTag, "getOnlineLyraDevice error", e);
            return onlineMiBandDevices;
        }

        if (watchDevices != null && !watchDevices.isEmpty()) {
            Logger.d(logTag, "trustedDeviceInfos - device names: " +
                    watchDevices.stream()
                            .map(TrustedDeviceInfo::getDeviceName)
                            .filter(Objects::nonNull)
                            .collect(Collectors.joining(", ")));
        }

        TrustedDeviceInfo localDeviceInfo = networkingManager.getLocalDeviceInfo();
        if (localDeviceInfo == null) {
            Logger.d(logTag, "localDeviceInfo is null");
            return onlineMiBandDevices;
        }

        // A local device that lacks dual-core support rules out every watch, bound ones included,
        // because this check comes before the loop.
        if (!isDeviceDualCoreSupported(localDeviceInfo.getDeviceId())) {
            Logger.d(logTag, "local device not support dual core wear");
            return onlineMiBandDevices;
        }

        if (watchDevices != null) {
            for (TrustedDeviceInfo watchDeviceInfo : watchDevices) {
                if (isBoundDevice(watchDeviceInfo.getDeviceId())) {
                    onlineMiBandDevices.add(watchDeviceInfo);
                } else {
                    // 遍历查找手表配对的手机
                    String masterDeviceId = networkingManager.getProperty(watchDeviceInfo.getDeviceId(),
                            DeviceProp.PropGetMasterDeviceId.getValue());
                    Logger.d(logTag, "masterDeviceId:" + masterDeviceId);
                    if (TextUtils.isEmpty(masterDeviceId)) {
                        Logger.d(logTag, "masterDeviceId is empty");
                        continue;
                    }

                    TrustedDeviceInfo masterDeviceInfo = null;
                    for (TrustedDeviceInfo phoneDeviceInfo : phoneDevices) {
                        Logger.d(logTag, "phoneDeviceInfo: " + phoneDeviceInfo);
                        // 找到手表配对的手机
                        if (phoneDeviceInfo.getDeviceId().equals(masterDeviceId)) {
                            masterDeviceInfo = phoneDeviceInfo;
                            break;
                        }
                    }
                    if (masterDeviceInfo == null) {
                        // 手机未找到
                        Logger.d(logTag, "masterDeviceInfo is null");
                        continue;
                    } else if (!isDeviceDualCoreSupported(masterDeviceId)) {
                        Logger.d(logTag, "masterDeviceInfo not support dual core " +
                                "wear masterDeviceInfo " + masterDeviceInfo);
                        continue;
                    } else if (!masterDeviceInfo.hasMediumFlag128()
                            && !masterDeviceInfo.hasMediumFlag65536()) {
                        Logger.d(logTag, "masterDeviceInfo has no wlan and restricted " +
                                "wlan masterDeviceInfo " + masterDeviceInfo);
                        continue;
                    } else {
                        Logger.d(logTag, "masterDeviceInfo online " + masterDeviceInfo);
                        onlineMiBandDevices.add(watchDeviceInfo);
                    }
                }
            }
        }
        return onlineMiBandDevices;
    }

    /**
     * Matches trusted watches that advertise the watch package's copy of the service on bluetooth,
     * wlan or wlan-r, across all four watch device types labelled below.
     */
    @NonNull
    public final DiscoveryFilter buildWatchServiceRequest() {
        List<Integer> trustedTypes = new ArrayList<>();
        trustedTypes.add(1);

        List<Integer> deviceTypes = new ArrayList<>();
        deviceTypes.add(16777217); //小核手表 蓝牙
        deviceTypes.add(16777218); //大核手表 蓝牙
        deviceTypes.add(16777219); //小核手表 蓝牙和wifi
        deviceTypes.add(16777220); //大核手表 蓝牙和wifi

        List<Integer> mediumTypes = new ArrayList<>();
        mediumTypes.add(0x2); //bt
        mediumTypes.add(0x80); //wlan
        mediumTypes.add(0x10000); //wlan-r


        final DiscoveryFilter filter = new DiscoveryFilter();
        filter.setServiceName(new ServiceName(watchPackageName, serviceName));
        filter.setTrustedTypes(trustedTypes);
        filter.setDeviceTypes(deviceTypes);
        filter.setMediumTypes(mediumTypes);
        return filter;
    }

    /**
     * Reacts only to service online and offline events; device and service change events are
     * logged and nothing else.
     */
    public final DeviceServiceListener wearListener = new DeviceServiceListener() {
        @Override
        public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
            Logger.d(logTag, "onDeviceChanged wear deviceInfo:" + trustedDeviceInfo);
        }

        @Override
        public void onServiceChanged(BusinessServiceInfo businessServiceInfo,
                                     TrustedDeviceInfo trustedDeviceInfo) {
            Logger.d(logTag, "onServiceChanged wear serviceInfo:" +
                    businessServiceInfo + " deviceInfo:" + trustedDeviceInfo);
        }

        // The order is: save the offline state, drop the session key, check whether to warn that
        // the watch was left behind, stop monitoring, then tell the outside listener.
        @Override
        public void onServiceOffline(BusinessServiceInfo businessServiceInfo,
                                     TrustedDeviceInfo trustedDeviceInfo, int reason) {
            Logger.d(logTag, "onServiceOffline wear serviceInfo:" +
                    businessServiceInfo + " deviceInfo:" + trustedDeviceInfo + " reason:" + reason);

            updateDeviceOnlineState(businessServiceInfo.getServiceName(), trustedDeviceInfo, false);
            handleServiceOffline(businessServiceInfo.getServiceName(), trustedDeviceInfo);

            handleDeviceLost(trustedDeviceInfo);

            serviceMonitor.stopIfNeed(trustedDeviceInfo);

            if (stateListener != null) {
                stateListener.onDeviceOffline(trustedDeviceInfo);
            }
        }

        // Saves the online state before asking the monitor to start, so the monitor's battery and
        // location callbacks find an entity to update.
        @Override
        public void onServiceOnline(BusinessServiceInfo serviceInfo,
                                    TrustedDeviceInfo trustedDeviceInfo) {
            Logger.d(logTag, "onServiceOnline wear serviceInfo:" +
                    serviceInfo + " deviceInfo:" + trustedDeviceInfo);

            updateDeviceOnlineState(serviceInfo.getServiceName(), trustedDeviceInfo, true);

            serviceMonitor.startIfNeed(trustedDeviceInfo);

            if (stateListener != null) {
                stateListener.onDeviceOnline(trustedDeviceInfo);
            }
        }
    };

    /**
     * A phone going online or offline can change which unbound watches count as online, so both
     * events rebuild the whole device list and notify listeners.
     */
    public final DeviceServiceListener phoneListener = new DeviceServiceListener() {
        @Override
        public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
            Logger.d(logTag, "onDeviceChanged phone deviceInfo:" + trustedDeviceInfo);
        }

        @Override
        public void onServiceChanged(BusinessServiceInfo businessServiceInfo,
                                     TrustedDeviceInfo trustedDeviceInfo) {
            Logger.d(logTag, "onServiceChanged phone serviceInfo:" +
                    businessServiceInfo + " deviceInfo:" + trustedDeviceInfo);
        }

        @Override
        public void onServiceOffline(BusinessServiceInfo businessServiceInfo,
                                     TrustedDeviceInfo trustedDeviceInfo, int reason) {
            Logger.d(logTag, "onServiceOffline phone serviceInfo:" +
                    businessServiceInfo + " deviceInfo:" + trustedDeviceInfo + " reason:" + reason);
            refreshDevices(true);
        }

        @Override
        public void onServiceOnline(BusinessServiceInfo businessServiceInfo,
                                    TrustedDeviceInfo trustedDeviceInfo) {
            Logger.d(logTag, "onServiceOnline phone serviceInfo:" +
                    businessServiceInfo + " deviceInfo:" + trustedDeviceInfo);

            refreshDevices(true);
        }
    };

    /**
     * Ignores events for other service names and for devices that shouldHandleDevice rejects. A
     * device not yet in the database gets a new record; a record without a fid is updated at once;
     * a record with a fid is saved only after a location attempt finishes, succeeds or fails.
     */
    public final void updateDeviceOnlineState(String registeredServiceName,
                                              TrustedDeviceInfo deviceInfo,
                                              boolean isOnline) {
        if (!serviceName.equals(registeredServiceName) || !shouldHandleDevice(deviceInfo)) {
            return;
        }

        String deviceId = deviceInfo.getDeviceId();
        // A missing unified id falls back to the device id itself, so the field is never left
        // empty for later lookups.
        String uniDid =
                networkingManager.getProperty(deviceId, DeviceProp.PropUniDid.getValue());

        if (TextUtils.isEmpty(uniDid)) {
            uniDid = deviceId;
        }

        LyrDeviceEntity lyrDevice = lyraDeviceDao.getById(deviceId);
        if (lyrDevice == null) {
            LyrDeviceEntity lyrDeviceEntity = new LyrDeviceEntity(deviceId);
            lyrDeviceEntity.setDeviceLryType(deviceInfo.getDeviceType());
            lyrDeviceEntity.setLyraUniDid(uniDid);
            lyrDeviceEntity.setIsConnect(isOnline);
            lyrDeviceEntity.setLryDeviceName(deviceInfo.getDeviceName());
            lyrDeviceEntity.setUpdateTimestamps(TimeUtils.currentServerTime());
            upsertEntity(lyrDeviceEntity, true);
            return;
        }

        if (TextUtils.isEmpty(lyrDevice.getFid())) {
            lyrDevice.setLyraUniDid(uniDid);
            lyrDevice.setIsConnect(isOnline);
            lyrDevice.setUpdateTimestamps(TimeUtils.currentServerTime());
            upsertEntity(lyrDevice, true);
            return;
        }

        lyrDevice.setLyraUniDid(uniDid);
        lyrDevice.setIsConnect(isOnline);
        // The timestamp moves on both online and offline events, so in upsertEntity the new
        // connect state outranks the stored entry.
        lyrDevice.setUpdateTimestamps(TimeUtils.currentServerTime());

        // The location client is created lazily and kept in the field, so every later online or
        // offline event reuses it.
        try {
            if (null == locationClient) {
                locationClient = LocationBusiness.getInstance().getLocationClient(Application.getCurrent());
            }
            // Each listener unregisters itself after its first error or its first non-null result,
            // so one request yields at most one location update.
            locationClient.registerListenerAndStartLocation(
                    new FindDeviceLocationListener() {
                        @Override
                        public void onLocationError(String errorMsg) {
                            // On error the record is still saved, so the new connect state reaches
                            // the map and the UI even without a fresh location.
                            super.onLocationError(errorMsg);
                            if (null != locationClient) {
                                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), null, "Lyra状态定位", false, errorMsg, null);
                                locationClient.unRegisterListener(this);
                            }
                            upsertEntity(lyrDevice, true); // 更新状态到DB，触发UI更新
                        }

                        @Override
                        public void onReceiveLocation(LocationResult loc) {
                            if (null == locationClient) {
                                return;
                            }
                            if (null == loc) {
                                return;
                            }

                            // 上报定位结果的埋点相关数据，缓存结果不上报
                            if (!loc.isFromCache()) {
                                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), loc, "Lyra状态定位", true, "", null);
                            }

                            locationClient.unRegisterListener(this);

                            Logger.i(logTag, loc.toString());

                            // 保存定位信息，并更新UI
                            lyrDevice.setLatitude(loc.lat);
                            lyrDevice.setLongitude(loc.lng);
                            lyrDevice.setAccuracy((long) loc.accuracy);
                            lyrDevice.setCoordinateType(loc.coordinate);
                            lyrDevice.setLocationTimestamp(TimeUtils.currentServerTime());

                            upsertEntity(lyrDevice, true); // 更新状态到DB，触发UI更新
                        }
                    });
        } catch (Exception e) {
            Logger.e("init location client failed: " + e);
            upsertEntity(lyrDevice, true); // 更新状态到DB，触发UI更新
        }
    }

    /**
     * Looks up the in-memory entry by device id and clears the command session key stored under
     * its fid; nothing happens without an entry or a fid.
     */
    public final void handleServiceOffline(String registeredServiceName, TrustedDeviceInfo deviceInfo) {
        if (!serviceName.equals(registeredServiceName) || !shouldHandleDevice(deviceInfo)) {
            return;
        }
        final LyrDeviceEntity lyrDeviceEntity = findEntity(deviceInfo.getDeviceId());
        if (lyrDeviceEntity == null) {
            Logger.d(logTag, "handleOfflineSessionKey. lyrDeviceEntity is null");
            return;
        }

        final String fid = lyrDeviceEntity.getFid();
        if (fid == null) {
            Logger.d(logTag, "handleOfflineSessionKey. fid is null");
            return;
        }

        Logger.d(logTag, "handleOfflineSessionKey. fid:" + fid);

        CmdManagerLyrWatch.getInstance().removeSessionKey(fid);
    }

    /**
     * Shows the left-behind notification only if all of these hold: the entity is known, bluetooth
     * is on, the cached near-device state under this fid and component "0" exists, its lost-notify
     * flag is non-zero, the device list knows the fid, and the stored position is outside the
     * fid's trust zone.
     */
    public final void handleDeviceLost(final TrustedDeviceInfo deviceInfo) {
        LyrDeviceEntity lyrDeviceEntity = findEntity(deviceInfo.getDeviceId());

        if (lyrDeviceEntity == null) {
            Logger.d(logTag, "handleDevice. lyrDeviceEntity is null");
            return;
        }

        if (!isBluetoothEnabled()) {
            Logger.d(logTag, "btn is not open.");
            return;
        }

        NearDeviceInfo deviceInfoFromNearDao =
                StateCache.getInstance().getInfo(lyrDeviceEntity.getFid(), "0");

        if (deviceInfoFromNearDao == null) {
            Logger.i("deviceInfoFromNearDao is null. return");
            return;
        }

        if (deviceInfoFromNearDao.lostNotifyStatus == 0) {
            Logger.i("no need to startLostWarnNotification, because The switch is not turned on");
            return;
        }

        if (DeviceListBusiness.getInstance().getDeviceByFid(lyrDeviceEntity.getFid()) == null) {
            Logger.i("no need to startLostWarnNotification, because device is null, return! ");
            return;
        }

        if (LocationUtils.isInTrustZone(lyrDeviceEntity.getFid(), lyrDeviceEntity.getLatitude(), lyrDeviceEntity.getLongitude(), lyrDeviceEntity.getCoordinateType())) {
            Logger.d("no need to startLostWarnNotification, because nearDeviceInfo isInTrustedLocationRange");
            return;
        }

        final NearDeviceInfo nearDeviceInfo = toNearDeviceInfo(lyrDeviceEntity);

        // The API object is released in the finally block, so it is released whether or not the
        // address call throws.
        CloudApi api = CloudApi.create(Application.getCurrent(),
                DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
        Map<String, List<String>> addressMap = new HashMap<>();
        try {
            addressMap.putAll(api.getAddressMap(Collections.singletonList(nearDeviceInfo)));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } finally {
            api.release();
        }

        // An empty result, from a failure or from no match, suppresses the notification entirely
        // instead of showing it with no address.
        if (addressMap.isEmpty()) {
            Logger.e("get address error");
            return;
        }

        String address = "-";
        String addressDetail = "[]";
        String duffyName = "";
        // The key is longitude text followed by latitude text with no separator; for example,
        // longitude 116.3 and latitude 39.9 give the key "116.339.9".
        List<String> data = addressMap.get(nearDeviceInfo.getLongitude().toString() + nearDeviceInfo.getLatitude().toString());
        // Only a two-element answer is used, read as address then detail; anything else leaves the
        // defaults "-" and "[]" and an empty tail name.
        if (null != data && data.size() == 2) {
            address = data.get(0);
            addressDetail = data.get(1);
            duffyName = AddressUtil.getAddressTail(address, addressDetail);
        }
        String deviceName = DeviceNameUtils.getDeviceNameByFid(lyrDeviceEntity.getFid(), "0");
        String notificationMsg = Application.getCurrent().getString(FindDeviceResources.StringRes.device_lost_message, deviceName, address);

        final FDevice device = DeviceListBusiness.getInstance().getDeviceByFidFromDB(lyrDeviceEntity.getFid());
        try {
            Logger.i("startLostWarnNotification");
            ForegroundNotifications.showLeftBehindNotification(Application.getCurrent(),
                    Application.getCurrent().getString(FindDeviceResources.StringRes.lost_reminder), notificationMsg,
                    lyrDeviceEntity.getFid(), nearDeviceInfo.componentId, lyrDeviceEntity.getCoordinateType(),
                    lyrDeviceEntity.getLongitude(), lyrDeviceEntity.getLatitude(),
                    new DeviceWithComponent(nearDeviceInfo.componentId, device),
                    duffyName, addressDetail);
        } catch (Exception e) {
            Logger.e("startLostWarnNotification， Error：", e);
        }
    }

    /**
     * Does not call ensureNetworkingManager, so it reports false until some other call has set up
     * the manager; the switch counts as on only when the property equals 1.
     */
    public boolean isLyraSwitchOn() {
        if (networkingManager == null) {
            Logger.d(logTag, "waiting NetworkingManager init");
            return false;
        }
        TrustedDeviceInfo localDeviceInfo = networkingManager.getLocalDeviceInfo();
        if (localDeviceInfo == null) {
            Logger.d(logTag, "isLyraSwitchOn - localDeviceInfo is null");
            return false;
        }
        String localDid = localDeviceInfo.getDeviceId();
        int lyraServiceStatus = networkingManager
                .getIntProperty(localDid, DeviceProp.PropLyraSwitch.getValue());
        Logger.d(logTag, "PropLyraSwitch: " + lyraServiceStatus);
        return lyraServiceStatus == 1;
    }

    /**
     * True when the local device reports a Lyra version, i.e. the Lyra service is present on it.
     */
    public boolean isLyraSupport() {
        if (!ensureNetworkingManager()) {
            return false;
        }
        TrustedDeviceInfo localDeviceInfo = networkingManager.getLocalDeviceInfo();
        if (null == localDeviceInfo) {
            Logger.d(logTag, "isLyraSupport - localDeviceInfo is null");
            return false;
        }
        int lyraVersion = networkingManager
                .getIntProperty(localDeviceInfo.getDeviceId(), DeviceProp.PropLyraVersion.getValue());
        Logger.d(logTag, "PropLyraVersion: " + lyraVersion);
        return lyraVersion > 0;
    }

    /**
     * A watch counts as bound only when its bind property equals exactly 1; any other value, or no
     * manager, gives false.
     */
    public boolean isBoundDevice(String deviceId) {
        if (!ensureNetworkingManager()) {
            return false;
        }
        return networkingManager.getIntProperty(deviceId,
                DeviceProp.PropIsBindDevice.getValue()) == 1;
    }

    /**
     * Clears the connect flag on every entry, sets it again for each device that is online now,
     * saves without notifying listeners, and then returns the flag for the first entry whose fid
     * matches. The flags are changed on the map's own objects, so they take effect even where
     * upsertEntity keeps the stored entry.
     */
    public boolean refreshConnectionStatus(String fid) {
        List<TrustedDeviceInfo> trustedDeviceInfos = getOnlineTrustedDevices();

        for (LyrDeviceEntity entry : entityMap.values()) {
            entry.setIsConnect(false);
        }

        for (TrustedDeviceInfo trustedDeviceInfo : trustedDeviceInfos) {
            LyrDeviceEntity entry = entityMap.get(trustedDeviceInfo.getDeviceId());
            if (entry != null) {
                entry.setIsConnect(true);
            }
        }

        for (LyrDeviceEntity entry : entityMap.values()) {
            upsertEntity(entry, false);
        }

        for (LyrDeviceEntity entry : entityMap.values()) {
            if (fid.equals(entry.getFid())) {
                DeviceChangeDeduplicator.logOnlineByFid(fid, entry);
                return entry.getIsConnect();
            }
        }

        Logger.d(logTag, "getLocalDevicesByFid not found fid:" + fid);

        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Uses the two type codes that buildWatchServiceRequest labels as small-core watches.
     */
    public final boolean isSingleCoreWear(LyrDeviceEntity lyrDeviceEntity) {
        return lyrDeviceEntity.getDeviceLryType() == 16777217
                || lyrDeviceEntity.getDeviceLryType() == 16777219;
    }

    /**
     * Uses the two type codes that buildWatchServiceRequest labels as large-core watches.
     */
    public final boolean isDualCoreWear(LyrDeviceEntity lyrDeviceEntity) {
        return lyrDeviceEntity.getDeviceLryType() == 16777218 ||
                lyrDeviceEntity.getDeviceLryType() == 16777220;
    }

    /**
     * Returns false early when the manager is null, unlike isDeviceDualCoreSupported, which would
     * try to create it.
     */
    public boolean isSupportDualCoreWear() {
        if (null == networkingManager) {
            Logger.d(logTag, "isSupportDualCoreWear - mNetworkingManager is null");
            return false;
        }
        TrustedDeviceInfo localDeviceInfo = networkingManager.getLocalDeviceInfo();
        if (null == localDeviceInfo) {
            Logger.d(logTag, "isSupportDualCoreWear - localDeviceInfo is null");
            return false;
        }

        return isDeviceDualCoreSupported(localDeviceInfo.getDeviceId());
    }

    public final boolean isDeviceDualCoreSupported(String deviceId) {
        if (!ensureNetworkingManager()) {
            return false;
        }
        return networkingManager.getIntProperty(deviceId,
                DeviceProp.PropSupportDualCoreWear.getValue()) == 1;
    }

    /**
     * Returns false only when the unified id is longer than the device id and starts with it:
     * device id "abc" with unified id "abcX" is skipped, while "abc" with "abc" or with "xyz" is
     * handled. An empty device id or unified id also counts as handled.
     */
    public final boolean shouldHandleDevice(TrustedDeviceInfo deviceInfo) {
        String deviceId = deviceInfo.getDeviceId();
        String uniDid = networkingManager.getProperty(deviceId, DeviceProp.PropUniDid.getValue());
        Logger.d(logTag, "handleDeviceToDB deviceId:" +
                deviceId + " uniDid:" + uniDid);

        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(uniDid)) {
            Logger.d(logTag, "handleDeviceToDB 当前为 vela 手表小核");
            return true;
        }

        if (uniDid.length() > deviceId.length() && uniDid.startsWith(deviceId)) {
            Logger.d(logTag, "handleDeviceToDB 当前为大核");
            return false;
        }

        Logger.d(logTag, "handleDeviceToDB 当前为小核");
        return true;
    }

    public static class InstanceHolder {
        public static final LyrDeviceStateManager INSTANCE = new LyrDeviceStateManager();

        public static LyrDeviceStateManager get() {
            return INSTANCE;
        }
    }

    public final void notifyFidListener(NearDeviceInfo info, StateListener listener) {
        listener.onStatesChanged(this, info.fid, info.componentId, info);
    }

    public final void notifyAllListener(NearDeviceInfo info, StateListener listener) {
        listener.onStatesChanged(this, info.fid, info.componentId, info);
    }

    @Nullable
    @Override
    public NearDeviceInfo getState(String fid, String componentId) {
        return null;
    }

    @Nullable
    @Override
    public List<NearDeviceInfo> getAllStates() {
        // Builds a fresh snapshot from the current entries; changing the returned list does not
        // touch the map.
        List<NearDeviceInfo> states = new ArrayList<>();
        for (LyrDeviceEntity lyrDeviceEntity : entityMap.values()) {
            states.add(toNearDeviceInfo(lyrDeviceEntity));
        }
        return states;
    }

    /**
     * Dual-core types map to the watch template and single-core types to the band template; any
     * other type code also falls back to the watch template.
     */
    public final NearDeviceInfo toNearDeviceInfo(LyrDeviceEntity lyrDevice) {
        NearDeviceInfo nearDeviceInfo = null;

        if (isDualCoreWear(lyrDevice)) {
            nearDeviceInfo = NearDeviceInfo.miWatch();
        } else if (isSingleCoreWear(lyrDevice)) {
            nearDeviceInfo = NearDeviceInfo.miBand();
        } else {
            nearDeviceInfo = NearDeviceInfo.miWatch();
        }

        nearDeviceInfo.lyraDid = lyrDevice.getLyraDid();
        nearDeviceInfo.fid = lyrDevice.getFid();
        nearDeviceInfo.componentId = lyrDevice.getComponentId();
        nearDeviceInfo.inbox = lyrDevice.getCharging();
        nearDeviceInfo.wearing = lyrDevice.getIsWearing();
        nearDeviceInfo.mmaConnected = lyrDevice.getIsConnect();
        nearDeviceInfo.lastUpdateTime = lyrDevice.getUpdateTimestamps();
        nearDeviceInfo.batteryLevel = lyrDevice.getBatteryLevel();
        // This second assignment overrides the one above and turns a null wearing flag into false.
        nearDeviceInfo.wearing = Boolean.TRUE.equals(lyrDevice.getIsWearing());

        nearDeviceInfo.setLatitude(lyrDevice.getLatitude());
        nearDeviceInfo.setLongitude(lyrDevice.getLongitude());
        nearDeviceInfo.accuracy = (float) lyrDevice.getAccuracy();
        nearDeviceInfo.coordinateType = lyrDevice.getCoordinateType();
        nearDeviceInfo.locationTimestamp = lyrDevice.getLocationTimestamp();
        nearDeviceInfo.lostNotifyStatus = lyrDevice.getLostNotifyStatus();
        nearDeviceInfo.lastCheckLostTime = lyrDevice.getLastCheckLostTime();

        return nearDeviceInfo;
    }

    /**
     * Entities without a fid are not reported at all: no listener calls and no channel update.
     */
    public final void notifyEntityChanged(LyrDeviceEntity lyrDeviceEntity) {
        NearDeviceInfo nearDeviceInfo = toNearDeviceInfo(lyrDeviceEntity);
        if (nearDeviceInfo.fid != null) {
            notifyAllListeners(nearDeviceInfo);
            notifyFidListeners(nearDeviceInfo.fid, nearDeviceInfo);

            updateChannelState(lyrDeviceEntity);
        }
    }

    /**
     * Delay that scheduleSave waits after the most recent change before writing the whole table.
     */
    public static final long SAVE_DELAY_MILLIS = 5000;

    /*-----------------------------------------------------------------------------------------------------------*
     -- Persistence
     *-----------------------------------------------------------------------------------------------------------*/

    public final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(logTag, "saveToDB (debounced)");

            // Copies the current values first, so the write uses a fixed list even if other
            // threads change the map during the insert.
            List<LyrDeviceEntity> persist = new ArrayList<>(entityMap.values());

            lyraDeviceDao.insertAll(persist);
        }
    };

    public final void scheduleSave() {
        // 合并多次变更，降低 IO 开销
        handler.removeCallbacks(saveRunnable);
        handler.postDelayed(saveRunnable, SAVE_DELAY_MILLIS);
    }

    public void updateEntity(LyrDeviceEntity rawEntry) {
        upsertEntity(rawEntry, true);
    }

    /**
     * Merges an incoming record into the map by device id: a fid known on only one side is copied
     * to the other, then the record with the later positive update timestamp is kept. For example,
     * a stored 100 against an incoming 200 keeps the incoming one; an incoming 0 against a stored
     * 100 keeps the stored one; equal timestamps also keep the stored one.
     */
    public final void upsertEntity(LyrDeviceEntity entry, boolean isNotifyUI) {
        final String lyraDid = entry.getLyraDid();

        if (entityMap.containsKey(lyraDid)) {
            // device exists
            final LyrDeviceEntity oldEntry = entityMap.get(lyraDid);

            if (TextUtils.isEmpty(oldEntry.getFid()) && !TextUtils.isEmpty(entry.getFid())) {
                oldEntry.setFid(entry.getFid());
            } else if (!TextUtils.isEmpty(oldEntry.getFid()) && TextUtils.isEmpty(entry.getFid())) {
                entry.setFid(oldEntry.getFid());
            }

            final long entryUpdateTimestamps = entry.getUpdateTimestamps();
            final long oldEntryUpdateTimestamps = oldEntry.getUpdateTimestamps();

            if (entryUpdateTimestamps <= 0 || oldEntryUpdateTimestamps <= 0) {
                if (entryUpdateTimestamps > 0) {
                    entityMap.put(lyraDid, entry);
                } else {
                    entityMap.put(lyraDid, oldEntry);
                }
            } else {
                if (entryUpdateTimestamps > oldEntryUpdateTimestamps) {
                    entityMap.put(lyraDid, entry);
                } else {
                    entityMap.put(lyraDid, oldEntry);
                }
            }
        } else {
            entityMap.put(lyraDid, entry);
        }

        // Listeners receive the incoming record even when the merge above kept the stored one.
        if (isNotifyUI) {
            notifyEntityChanged(entry);
        }

        // Every upsert, with or without notification, pushes the pending database write back by
        // another five seconds.
        scheduleSave();
    }

    /*-----------------------------------------------------------------------------------------------------------*
     -- Device Update Callback
     *-----------------------------------------------------------------------------------------------------------*/

    @Override
    public void onLocationUpdated(String fid, LocationResult locationResult) {
        // Both callbacks find the entity by fid and update it in place, then stamp the current
        // server time so upsertEntity keeps the change.
        LyrDeviceEntity lyrDeviceEntity = getEntityByFid(fid);

        if (lyrDeviceEntity == null) {
            Logger.w(logTag, "onDeviceLocationUpdate - entry not found, " +
                    "fid =" + fid);
            return;
        }

        lyrDeviceEntity.setLatitude(locationResult.lat);
        lyrDeviceEntity.setLongitude(locationResult.lng);
        lyrDeviceEntity.setAccuracy((long) locationResult.accuracy);
        lyrDeviceEntity.setCoordinateType(locationResult.coordinate);
        // Unlike updateDeviceOnlineState, this stores the time the location result itself reports.
        lyrDeviceEntity.setLocationTimestamp(locationResult.locationTime);
        lyrDeviceEntity.setUpdateTimestamps(TimeUtils.currentServerTime());

        upsertEntity(lyrDeviceEntity, true);

        Logger.i(logTag, "onDeviceLocationUpdate done!" + lyrDeviceEntity);
    }

    /**
     * A battery report counts as proof the watch is connected, so the connect flag is set to true
     * along with the level and charging state.
     */
    @Override
    public void onBatteryUpdated(String fid, short batteryLevel, boolean charging) {
        LyrDeviceEntity lyrDeviceEntity = getEntityByFid(fid);

        if (lyrDeviceEntity == null) {
            Logger.w(logTag, "onDeviceBatteryUpdate - entry not found, " +
                    "fid =" + fid);
            return;
        }

        lyrDeviceEntity.setIsConnect(true);
        lyrDeviceEntity.setCharging(charging);
        lyrDeviceEntity.setBatteryLevel(batteryLevel);
        lyrDeviceEntity.setUpdateTimestamps(TimeUtils.currentServerTime());

        upsertEntity(lyrDeviceEntity, true);

        Logger.i(logTag, "onDeviceBatteryUpdate done!" + lyrDeviceEntity);
    }

    /*-----------------------------------------------------------------------------------------------------------*
     -- Listener Management
     *-----------------------------------------------------------------------------------------------------------*/

    public final void notifyAllListeners(NearDeviceInfo info) {
        // Null entries are filtered out before each listener receives the same NearDeviceInfo
        // instance.
        callbacks.stream().filter(Objects::nonNull).forEach(l -> notifyAllListener(info, l));
    }

    /**
     * Only listeners registered for this exact fid are called; a fid with no list is skipped.
     */
    public final void notifyFidListeners(String fid, NearDeviceInfo info) {
        List<StateListener> listeners = callbacksByFid.get(fid);
        if (listeners != null) {
            listeners.stream().filter(Objects::nonNull)
                    .forEach(l -> notifyFidListener(info, l));
        }
    }

    /**
     * After this, the next init() call posts registration again.
     */
    public void resetInitialized() {
        synchronized (lock) {
            initialized = false;
        }
    }

    /**
     * Synchronised on the class object rather than on lock, so concurrent callers block until the
     * first load has finished and then skip it.
     */
    @Override
    public void reloadStates() {
        Logger.d(logTag, "loadData");
        synchronized (LyrDeviceStateManager.class) {
            if (!dataLoaded) {
                refreshDevices(false);
                dataLoaded = true; // only executed once
            }
        }
    }

    /**
     * Only checks the flag under the lock; two calls made before registration finishes can both
     * post initRunnable, and registerServices then runs again on the handler thread.
     */
    @Override
    public void init() {
        synchronized (lock) {
            if (isInitialized()) {
                Logger.d(logTag, "init: already initialized, skip");
                return;
            }
        }
        Logger.d(logTag, "begin init: attempting to start initialization work");
        handler.post(initRunnable);
    }

    /**
     * Requires the local continuous-BLE property to equal 1, and then a pairing service entry from
     * the expected package whose first service-data byte has its lowest bit set.
     */
    public boolean isSupportFindIphone() {
        if (networkingManager == null) {
            Logger.d(logTag, "waiting NetworkingManager init");
            return false;
        }
        TrustedDeviceInfo localDeviceInfo = networkingManager.getLocalDeviceInfo();
        if (localDeviceInfo == null) {
            Logger.d(logTag, "localDeviceInfo is null, return!");
            return false;
        }
        String localDid = localDeviceInfo.getDeviceId();
        int supportStatus = networkingManager.getIntProperty(localDid, DeviceProp.PropSupportContinuousBleApple.getValue());
        Logger.d(logTag, "PropSupportContinuousBleApple: " + supportStatus);
        if (supportStatus != 1) {
            return false;
        }
        List<BusinessServiceInfo> serviceInfos = networkingManager.getServiceInfos(localDid);
        if (serviceInfos == null) {
            Logger.e(logTag, "mNetworkingManager.getServiceInfoList return null");
            return false;
        }
        for (BusinessServiceInfo serviceInfo : serviceInfos) {
            Logger.d(logTag, serviceInfo);
            if ("PairService".equals(serviceInfo.getServiceName()) && "com.milink.service".equals(serviceInfo.getPackageName())) {
                byte[] serviceData = serviceInfo.getServiceData();
                // 首字节最低位表示支持查找 iPhone
                if (serviceData != null && serviceData.length != 0 && (serviceData[0] & 1) == 1) {
                    Logger.d(logTag, "mSupportFindIphone:", Boolean.TRUE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges the database list with the current online list in three cases: nothing is online, so
     * every stored device is saved as disconnected; nothing is stored, so a new connected record
     * is made for each online device; otherwise each stored device is marked connected exactly
     * when its id appears online.
     */
    public void refreshDevices(boolean isNotify) {
        List<LyrDeviceEntity> lyrDevices = lyraDeviceDao.getAllDevices();

        List<TrustedDeviceInfo> trustedDeviceInfos = getOnlineTrustedDevices();

        if (trustedDeviceInfos.isEmpty()) {
            for (LyrDeviceEntity lyrDevice : lyrDevices) {
                lyrDevice.setIsConnect(false);
                upsertEntity(lyrDevice, isNotify);
            }
        } else if (lyrDevices == null || lyrDevices.isEmpty()) {
            for (TrustedDeviceInfo trustedDeviceInfo : trustedDeviceInfos) {
                String deviceId = trustedDeviceInfo.getDeviceId();
                String uniDid = networkingManager.getProperty(deviceId,
                        DeviceProp.PropUniDid.getValue());
                if (TextUtils.isEmpty(uniDid)) {
                    uniDid = deviceId;
                }

                // New records get both the constructor id and an explicit lyraDid set to the
                // device id, so upsertEntity keys them by that id.
                LyrDeviceEntity lyrDeviceEntity = new LyrDeviceEntity(trustedDeviceInfo.getDeviceId());
                lyrDeviceEntity.setLyraDid(trustedDeviceInfo.getDeviceId());
                lyrDeviceEntity.setLyraUniDid(uniDid);
                lyrDeviceEntity.setIsConnect(true);
                lyrDeviceEntity.setUpdateTimestamps(TimeUtils.currentServerTime());
                upsertEntity(lyrDeviceEntity, isNotify);
            }
        } else {
            for (LyrDeviceEntity lyrDevice : lyrDevices) {

                boolean found = false;
                for (TrustedDeviceInfo trustedDeviceInfo : trustedDeviceInfos) {
                    if (lyrDevice.getLyraDid().equals(trustedDeviceInfo.getDeviceId())) {
                        String deviceId = trustedDeviceInfo.getDeviceId();
                        String uniDid = networkingManager.getProperty(deviceId,
                                DeviceProp.PropUniDid.getValue());
                        if (TextUtils.isEmpty(uniDid)) {
                            uniDid = deviceId;
                        }
                        lyrDevice.setLyraUniDid(uniDid);
                        found = true;
                        break;
                    }
                }
                lyrDevice.setIsConnect(found);
                // Only devices found online get a fresh timestamp; a device marked disconnected
                // keeps its stored one, so upsertEntity replaces the map entry only if that stored
                // timestamp is newer than the map's.
                if (found) {
                    lyrDevice.setUpdateTimestamps(TimeUtils.currentServerTime());
                }
                upsertEntity(lyrDevice, isNotify);
            }
        }
    }

    public final void updateChannelState(LyrDeviceEntity lyrDeviceEntity) {
        if (lyrDeviceEntity == null) {
            Logger.d(logTag, "handleDevice. entity is null, return!");
            return;
        }

        // Sends connect or disconnect on the command channel with the entity's fid and MAC
        // address, following its current connect flag.
        if (lyrDeviceEntity.getIsConnect()) {
            CmdSender.INSTANCE.notifyConnected("channel_lyr_watch",
                    lyrDeviceEntity.getFid(),
                    lyrDeviceEntity.getMacAddress());
        } else {
            CmdSender.INSTANCE.notifyDisconnected("channel_lyr_watch",
                    lyrDeviceEntity.getFid(),
                    lyrDeviceEntity.getMacAddress(),
                    "CHANNEL_LYR_WATCH OFFLINE");
        }
    }

    /**
     * Returns false on hardware with no default bluetooth adapter as well as when the adapter is
     * turned off.
     */
    public final boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        if (bluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A single outside observer set through setStateListener, told about watch online and offline
     * events after the table has been updated.
     */
    public interface DeviceStateListener {
        void onDeviceOffline(TrustedDeviceInfo deviceInfo);

        void onDeviceOnline(TrustedDeviceInfo deviceInfo);
    }

    @Override
    public void registerListener(StateListener l) {
        callbacks.add(l);
    }

    @Override
    public void unregisterListener(StateListener l) {
        callbacks.remove(l);
    }

    /**
     * The per-fid list is created on first registration; adding the same listener twice stores it
     * twice, so it would be notified twice.
     */
    @Override
    public void registerDeviceListener(String fid, StateListener l) {
        callbacksByFid.computeIfAbsent(fid, LyrDeviceStateManager::createCallbackList).add(l);
    }

    @Override
    public void unregisterDeviceListener(String fid, StateListener l) {
        List<StateListener> listeners = callbacksByFid.get(fid);
        if (listeners != null) {
            listeners.remove(l);
            // Drops the fid's key once its last listener is removed, so the map does not keep
            // empty lists.
            if (listeners.isEmpty()) {
                callbacksByFid.remove(fid);
            }
        }
    }

    public void setStateListener(DeviceStateListener l) {
        this.stateListener = l;
    }

    /**
     * Advertises this app's service, then registers the watch and phone listeners; initialized
     * becomes true only when all three calls return 0 or REGISTER_SUCCESS_CODE, and a failure can
     * be retried through init().
     */
    public final void registerServices() {
        if (!ensureNetworkingManager()) {
            return;
        }

        try {
            BusinessServiceInfo businessServiceInfo = new BusinessServiceInfo();
            businessServiceInfo.setServiceName(serviceName);
            businessServiceInfo.setPackageName(Application.getCurrent().getPackageName());
            // Two bytes of service data: the first is 0 and the second carries
            // SUPPORT_FIND_IPHONE_BIT.
            byte[] serviceData = new byte[2];
            serviceData[0] = 0;
            serviceData[1] = SUPPORT_FIND_IPHONE_BIT;
            businessServiceInfo.setServiceData(serviceData);

            int registerSelf = networkingManager.addServiceInfo(businessServiceInfo);
            int registerWatchListener =
                    networkingManager.addServiceListener(buildWatchServiceRequest(), wearListener);
            int registerPhoneListener =
                    networkingManager.addServiceListener(buildPhoneServiceRequest(), phoneListener);

            if ((registerSelf == 0 || registerSelf == REGISTER_SUCCESS_CODE)
                    && (registerWatchListener == 0 || registerWatchListener == REGISTER_SUCCESS_CODE)
                    && (registerPhoneListener == 0 || registerPhoneListener == REGISTER_SUCCESS_CODE)) {
                Logger.d(logTag, "Register Success. Initialization finished.");
                initialized = true;
            } else {
                Logger.e(logTag,
                        String.format(Locale.US, "Register Failed: ret0=%d, ret1=%d, ret2=%d",
                                registerSelf, registerWatchListener, registerPhoneListener));
            }

        } catch (Exception e) {
            Logger.e(logTag, "Register Exception: " + e.getMessage(), e);

            initialized = false;
        } finally {
            // After a success, any copies of the task still waiting in the queue are removed so
            // they do not register a second time.
            if (isInitialized()) {
                handler.removeCallbacks(initRunnable);
            } else {
                Logger.d(logTag, "Initialization failed, will retry if init() is called again");
            }
        }
    }

    /**
     * Creates the manager on first use and attaches the death callback once; on later calls it
     * returns true at once without checking the service again.
     */
    public final boolean ensureNetworkingManager() {
        if (networkingManager != null) {
            return true;
        }

        networkingManager = NetworkingManager.getInstance(AppContextUtils.AppContext.getApp());
        if (networkingManager == null) {
            Logger.e(logTag, "NetworkingManager failed to initialize from AppUtil.getApp()");
            return false;
        }

        if (!deathCallbackRegistered) {
            // When the remote service dies, a batch job is triggered with the service-death event;
            // the manager reference kept here is not cleared.
            networkingManager.registerDeathCallback(new Runnable() {
                @Override
                public void run() {
                    BatchJobService.triggerNow(AppContextUtils.AppContext.getApp(), JobEvent.LYRA_SERVICE_DEATH);
                    Logger.i(logTag, "lyra service, dead!");
                }
            });
            deathCallbackRegistered = true;
            Logger.i(logTag, "mIsDeathCallbackRegistered:" + deathCallbackRegistered);
        }

        return true;
    }

}
