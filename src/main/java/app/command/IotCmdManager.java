/*
 * Drives smart-home IoT devices through a cloud spec channel. It starts the smart-home SDK and
 * passport login on demand, finds devices by BLE scan, binds or PSK-connects them, and then sends
 * encoded commands as base64 spec actions through CloudClient, blocking each send until a reply or
 * a timeout. sendCommand queues requests per address; when there is no connection it starts a scan
 * with an internal IotTaskListener that binds or looks up the device, PSK-connects it, records it
 * in didByAddress and drains the queue through trySendCmd on the single-thread executor.
 * didByAddress is the shared connection state: the broadcast receiver clears it and
 * isDeviceConnected reads it. Token and plugin-config refreshes are posted to BleDeviceManager and
 * need initSdk to succeed first.
 */
package app.command;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.galnero.device.pipelayer.channels.bean.ScanFDevice;
import com.smarthome.core.device.SmartDeviceInfo;
import com.smarthome.core.modelconfig.PluginDeviceInfo;
import com.smarthome.core.scan.SDKBleDevice;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.passport.accountmanager.PassportAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.smarthome.core.entity.device.BtDevice;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

import app.ble.ProductIdResolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import smarthome.CoreHostApi;
import smarthome.ResultCallback;
import smarthome.SdkConfig;
import smarthome.SmartHomeSdk;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import account.SmartTokenInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ota.OtaCallback;
import ota.OtaPresenter;

import listener.BindCallback;
import listener.FirmwareUpdateListener;
import listener.IotTaskListener;
import listener.OperationCallback;
import listener.ScanListener;

import app.proxy.Logger;

import callback.CommandCallback2;
import callback.OtaListener;

import model.OtaDevice;

import app.device.command.BleDeviceManager;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import plugin.PluginConfigListener;
import plugin.PluginStateManager;

import response.ResponseContent;

import auth.NetworkManager;

import bluetooth2.BluetoothHelper;

import app.account.AccountImpl;

import login.AccountManager2;

import logging.LogListener;
import logging.Logger2;

import ble2.BleConnManager;

import iot.IotSpecInfo;

import app.bluetooth.util.AppContext;

import mijia.MiJiaEnvironment;

import region.RegionConfig;

import encoding.Base64Util;

import blecallback.BleDeviceCallback;
import blecallback.BleDeviceScanner;

import bridge.CloudBridge;

import app.crypto.CommandDispatcher;
import app.crypto.ResponseParser;

import firmware.FirmwareCallback;
import firmware.FirmwareUpdateInfo;

import app.device.HexUtil;
import app.device.KeyPacketFactory;
import app.device.StoreUtil;
import app.device.DeviceUtils;

import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

import protocol.spec.RequestSpecParams;

import app.net.CoreError;

import store.LoginAccountStore;

import cloud.CloudClient;

import app.bluetooth.BleUtil;

@SuppressLint("MissingPermission")
@RequiresApi(api = 28)
public class IotCmdManager extends ChannelCmdManager {

    /**
     * Service id used both to request the passport service token and as the service id stored in
     * the SmartTokenInfo that logs the SDK in.
     */
    public static final String SERVICE_ID = "mijia";

    /**
     * Scan window in milliseconds used whenever bindDevice or sendCommand has to scan for a target
     * address before binding or connecting.
     */
    public static final int SCAN_TIMEOUT_MS = 30000;
    /**
     * Equals 43,200,000 ms, which still fits in an int. isChannelReady compares it with the time
     * since the last successful config update, measured with elapsedRealtime.
     */
    public static final int UPDATE_CONFIG_INTERVAL_MS = 12 * 60 * 60 * 1000; // update config interval 12 hours


    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    public static volatile IotCmdManager instance = null;

    /**
     * Connection state keyed by device address. An empty value means a scan, bind or connect is in
     * progress, a non-empty value means connected, and no entry means nothing has been started.
     * isDeviceConnected treats only a non-empty value as connected.
     */
    public final ConcurrentHashMap<String, String> didByAddress = new ConcurrentHashMap<>();

    /**
     * Holds false while a scan for that address is running and true once the scan has seen it.
     * When a scan stops or is cancelled with the value still false, the waiting task is failed.
     */
    public final ConcurrentHashMap<String, Boolean> scanFoundMap = new ConcurrentHashMap<>();
    /**
     * Records, per MAC, whether the PSK-auth connect of an ongoing bind succeeded. The disconnect
     * broadcast removes the entry, and a true value makes the receiver skip the disconnect
     * notification, because bindDeviceInner disconnects on purpose after binding.
     */
    public final ConcurrentHashMap<String, Boolean> bindingStatusMap = new ConcurrentHashMap<>();

    /**
     * Single thread, so queue drains started from sendCommand and from connect success run one
     * after another instead of at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only suppresses repeated log lines for the same device during one scan; it is cleared when a
     * scan starts, stops or is cancelled.
     */
    public final HashSet<String> foundAddresses = new HashSet<>();

    /**
     * Token info built by fetchServiceToken. A null value makes isChannelReady and
     * updateConfigByUser start a token refresh.
     */
    public volatile SmartTokenInfo localInfo;

    //用于控制配置信息是否完成更新
    public volatile boolean pluginInfoUpdated = false;

    /**
     * Time of the last successful or "no need update" config refresh, in elapsedRealtime
     * milliseconds. It stays 0 before that, so the age check in isChannelReady then measures time
     * since boot.
     */
    public long pluginInfoUpdateTime = 0;

    /**
     * Serializes waitForPluginUpdate callers, so only one of them at a time creates and waits on
     * updateLatch.
     */
    public final Object updateLock = new Object();
    /**
     * Created by waitForPluginUpdate and counted down by updateConfig's listener. It stays null
     * until the first wait, so updateConfig checks it before counting down.
     */
    public CountDownLatch updateLatch = null;

    /**
     * Holds at most one entry, because getFirmwareUpdateInfo clears the map before adding the
     * newest listener.
     */
    public final HashMap<String, FirmwareUpdateListener> firmwareListeners = new HashMap<>();

    /**
     * Registered in initSdk and unregistered and nulled in deInit.
     */
    public IotEventReceiver connectReceiver;

    /**
     * Volatile flag read by initSdk to skip repeated setup. deInit resets it so the next initSdk
     * registers again.
     */
    public volatile boolean initialized = false;

    /**
     * Replaced on every checkVersion call. The check callback starts the upgrade on whatever
     * presenter this field holds at that moment.
     */
    public OtaPresenter otaPresenter;


    /**
     * Double-checked lazy singleton: the first check avoids locking once the instance exists, and
     * the second check inside the class lock stops two threads from both constructing it.
     */
    public static IotCmdManager getInstance() {
        if (instance == null) {
            synchronized (IotCmdManager.class) {
                if (instance == null) {
                    instance = new IotCmdManager();
                }
            }
        }
        return instance;
    }

    public IotCmdManager() {
        this.tag = "CmdManagerIot";
        Logger.d(this.tag, "---created---");
    }

    /**
     * Performs one-time SDK setup and returns whether the SDK is usable. It returns false while
     * the user is still locked in direct boot, so the token refresh that calls it gives up.
     */
    private boolean initSdk() {
        if(!DeviceUtils.isDeviceUnlocked(AppContext.getContext())){
            Logger.d(tag, "---is user direct boot locked---" + initialized);
            return false;
        }

        // A repeat call after setup returns true without registering the receiver a second time.
        if (initialized) {
            Logger.d(tag, "---is already init---" + initialized);
            return initialized;
        }

        Logger.d(tag, "---start init---" + initialized);

        SdkConfig config = new SdkConfig();

        SmartHomeSdk.INSTANCE.init(AppContext.getContext(), new HostApiCallback(), config);

        AccountManager2.provider = new AccountImpl();

        BleDeviceScanner.INSTANCE.init(AppContext.getContext());

        // The region is fixed to "CN" before the cloud client is initialized.
        RegionConfig.region = "CN";

        CloudClient.getInstance().init(AppContext.getContext());

        PluginStateManager.INSTANCE.setLogger(AppContext.getContext());

        // The SDK's own debug, file, console, trace and report switches are all off; any log that
        // still arrives through onLog is forwarded to the app Logger under this manager's tag.
        Logger2.setLogListener(new LogListener() {
            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public boolean isFileLogEnabled() {
                return false;
            }

            @Override
            public boolean isConsoleEnabled() {
                return false;
            }

            @Override
            public void onLog(int level, String tag, String msg, String exception) {
                Logger.d(IotCmdManager.this.tag, "MiJiaLog" + tag + msg + exception);
            }

            @Override
            public void flush() {
            }

            @Override
            public boolean isTraceEnabled() {
                return false;
            }

            @Override
            public boolean isReportEnabled() {
                return false;
            }
        });

        // Listens for the SDK's connection-status broadcast so IotEventReceiver can update
        // didByAddress and notify CmdSender.
        connectReceiver = new IotEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.smarthome.bluetooth.connect_status_changed");
        // From API 33 a runtime receiver must state whether it is exported; the not-exported flag
        // keeps the receiver limited to broadcasts that Android allows to reach non-exported
        // receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.getContext().registerReceiver(connectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getContext().registerReceiver(connectReceiver, filter);
        }

        // Set only after every step above has run without throwing, so a failure part way leaves
        // the flag false and the next call repeats the setup.
        initialized = true;
        Logger.d(tag, "---success init---" + initialized);
        return initialized;
    }

    /**
     * Binds a user-chosen device and reports to bindCallback. If the advertisement already carries
     * a did it binds at once; otherwise it scans up to SCAN_TIMEOUT_MS for the address and binds
     * when the device shows up unregistered.
     */
    public void bindDevice(String address, ScanFDevice scanFDevice, BindCallback bindCallback) {
        // Fails fast with -9999 while Bluetooth is off, so no scan or auth is started.
        if (BleUtil.isBluetoothOff(AppContext.getContext())) {
            bindCallback.onFailed(address, -9999, "bluetooth is off");
            return;
        }
        SDKBleDevice sdkBleDevice = scanFDevice != null ? scanFDevice.getSdkBleDevice() : null;
        Logger.d(tag, "bindDevice address=" + address + " sdkBleDevice=" + sdkBleDevice);

        // Stops any running scan first; the binding flow does its BLE work only after this.
        stopScan();
        // Called only for its side effect: it may post a token refresh when the token or plugin
        // config is missing or stale. The connection result is ignored here.
        isChannelReady(new ChannelInfo(address));

        String did = null;
        MiotBleAdvPacket advPacket = sdkBleDevice == null ? null : sdkBleDevice.getAdvPacket();
        if (advPacket != null && advPacket.event != null) {
            did = advPacket.event.did;
        }
        Logger.d(tag, "bindDevice did=" + did);
        if (!TextUtils.isEmpty(did)) {
            bindDeviceInner(sdkBleDevice, did, null, bindCallback);
        } else {
            startScanInner(SCAN_TIMEOUT_MS, address, null, null, bindCallback);
        }
    }

    /**
     * PSK-auths a device found by scan. With a bindListener (user bind) it only reports the
     * result; with just an innerListener (command flow) a successful bind continues, after a
     * delay, into fetchUserDeviceList and then blePskConnect. A failure always reaches both
     * listeners where present.
     */
    public final void bindDeviceInner(SDKBleDevice sdkBleDevice, String did, IotTaskListener innerListener, BindCallback bindListener) {
        stopScan();
        Logger.d(tag, "bindDeviceInner start-----" + "innerListener=" + (innerListener != null) + " bindListener=" + (bindListener != null) + " device=" + sdkBleDevice);
        BluetoothHelper.INSTANCE.startPskAuth(sdkBleDevice, new BluetoothHelper.ConnectCallback() {
            @Override
            public void onConnect(int code, @Nullable Bundle args) {
                Logger.d(tag, "bindDeviceInner onConnectResponse: " + code);
                // Recorded so that the disconnect which onLast triggers is recognized by
                // IotEventReceiver as part of binding and not reported as a lost channel.
                bindingStatusMap.put(sdkBleDevice.getMacAddress(), code == 0);
            }

            @Override
            public void onBind(int code, @Nullable Bundle args) {
                Logger.d(tag, "bindDeviceInner onBindResponse: " + code);
            }

            @Override
            public void onAuth(int code, @Nullable Bundle args) {
                Logger.d(tag, "bindDeviceInner onAuthResponse: " + code);
            }

            @Override
            public void onLast(int code, @Nullable Bundle args) {
                Logger.d(tag, "bindDeviceInner onLastResponse: " + code + " to disconnect");
                // The auth link is always closed after the last step; a later command connection
                // uses blePskConnect instead.
                disconnect(sdkBleDevice.getMacAddress());

                // On failure the binding marker is removed before the disconnect broadcast can see
                // it, so that disconnect is reported normally.
                if (code != 0) {
                    bindingStatusMap.remove(sdkBleDevice.getMacAddress());
                    if (bindListener != null) {
                        bindListener.onFailed(sdkBleDevice.getMacAddress(), code, "bind failed~");
                    }
                    reportTaskFailed(sdkBleDevice.getMacAddress(), "bindDeviceInner onLastResponse code=" + code, innerListener);
                } else {
                    if (bindListener != null) {
                        // The product id reported to the user comes from the advertisement packet,
                        // or -1 when the device has no packet.
                        int pid = sdkBleDevice.getAdvPacket() != null ? sdkBleDevice.getAdvPacket().productId : -1;
                        bindListener.onSuccess(sdkBleDevice.getMacAddress(), sdkBleDevice.getModelName(), pid);
                    } else {
                        long delayTime = 1000L; // 延迟时间 1000 毫秒
                        int pid = ProductIdResolver.getProductId(sdkBleDevice.getMacAddress());
                        Logger.d(tag, "bindDeviceInner onLastResponse 0 delay " + delayTime + " to getUserDeviceList pid=" + pid);
                        // Waits 1000 ms before re-reading the account's device list. The pid above
                        // is only logged.
                        BleDeviceManager.mainHandler.postDelayed(() -> bindDeviceAgain(sdkBleDevice, did, innerListener), delayTime);
                    }
                }
            }

            public final void bindDeviceAgain(SDKBleDevice sdkBleDevice, String did, IotTaskListener innerListener) {
                fetchUserDeviceList(sdkBleDevice.getMacAddress(), did, innerListener);
            }
        });
    }

    /**
     * Connects to an already-bound device using its token and product id. The final onLast code
     * decides between reportTaskFailed and reportTaskSuccess; the earlier steps are only logged.
     */
    public final void blePskConnect(String did, String address, String token, int productId, IotTaskListener listener) {
        stopScan();
        Logger.d(tag, "blePSKConnect start address=" + address + " token=*** pid=" + productId);
        BluetoothHelper.INSTANCE.bindDevice(address, token, productId, new BluetoothHelper.ConnectCallback() {
            @Override
            public void onConnect(int code, @Nullable Bundle args) {
                Logger.d(tag, "blePSKConnect connect result:" + code);
            }

            @Override
            public void onBind(int code, @Nullable Bundle args) {
                Logger.d(tag, "blePSKConnect bind result:" + code);
            }

            @Override
            public void onAuth(int code, @Nullable Bundle args) {
                Logger.d(tag, "blePSKConnect auth result:" + code);
            }

            @Override
            public void onLast(int code, @Nullable Bundle args) {
                Logger.d(tag, "blePSKConnect last result:" + code);
                if (code != 0) {
                    reportTaskFailed(address, "blePSKConnect onLastResponse code=" + code + " args=" + args, listener);
                } else {
                    // The did argument is whatever the caller supplied; fetchUserDeviceList passes
                    // the device's spec URN here, and it becomes the value stored in didByAddress.
                    reportTaskSuccess(did, address, listener);
                }
            }
        });
    }

    /**
     * Every internal task failure is reported with the fixed code -9999. A null listener only
     * produces the log line.
     */
    public final void reportTaskFailed(String address, String errorMsg, IotTaskListener listener) {
        Logger.d(tag, "callIotTaskFailed address=" + address + " errorMsg=" + errorMsg + " listener=" + listener);
        if (listener != null) {
            listener.onFailed(address, -9999, errorMsg);
        }
    }

    /**
     * Passes did first and address second; the IotTaskListener in sendCommand names its parameters
     * in the opposite order.
     */
    public final void reportTaskSuccess(String did, String address, IotTaskListener listener) {
        Logger.d(tag, "callIotTaskSuccess address=" + address + " listener=" + listener);
        if (listener != null) {
            listener.onSuccess(did, address);
        }
    }

    /**
     * Blocks the caller for up to 10 seconds until plugin config has been refreshed, and returns
     * the final value of pluginInfoUpdated. An already updated config returns true at once. A
     * timeout, or an updateConfig failure other than "no need update", returns false.
     */
    public boolean waitForPluginUpdate() {
        synchronized (updateLock) {
            try {
                Logger.d(tag, "checkInitByBlock updatedPluginInfo before=" + pluginInfoUpdated);
                if (!pluginInfoUpdated) {
                    // A new latch is created for each wait, so a countDown from an earlier refresh
                    // cannot release this one.
                    updateLatch = new CountDownLatch(1);
                    scheduleUpdateConfig();
                    updateLatch.await(10, TimeUnit.SECONDS);

                    Logger.d(tag, "checkInitByBlock updatedPluginInfo after=" + pluginInfoUpdated);
                    return pluginInfoUpdated;
                }
                return true;
            } catch (Exception e) {
                Logger.e(tag, "checkInitByBlock Exception=" + e);
                return pluginInfoUpdated;
            }
        }
    }

    /**
     * Clears the token and config state and unregisters the receiver, then sets the persisted
     * force flag so the next updateConfig asks PluginStateManager for a forced update. Unregister
     * errors are only logged, so the flags are still reset.
     */
    public void deInit() {
        Logger.d(tag, "---deInit---" + initialized);
        localInfo = null;
        pluginInfoUpdated = false;
        pluginInfoUpdateTime = 0;
        try {
            if (connectReceiver != null) {
                AppContext.getContext().unregisterReceiver(connectReceiver);
                connectReceiver = null;
            }
        } catch (Exception e) {
            Logger.e(tag, "deInit unregisterReceiver Exception=" + e);
        }
        initialized = false;
        StoreUtil.putBoolean("KEY_NEED_FORCE_UPDATE_CONFIG", true);
        Logger.d(tag, "---deInit success---" + initialized);
    }

    public void disconnect(String address) {
        Logger.d(tag, "-----disConnect-----" + address);
        // An empty address is ignored, so CloudBridge is only asked to disconnect a real address.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        CloudBridge.disconnect(address);
    }

    /**
     * Starts a firmware version check for the device. The listener's onNeedUpgrade answer decides
     * whether the upgrade runs; with a null listener the check result is only logged and no
     * upgrade starts.
     */
    public void checkVersion(OtaDevice device, OtaListener otaListener) {
        Logger.d(tag, "doOTA ----> device=" + device + " otaListener=" + otaListener);
        final OtaCallback callback = new OtaCallback() {
            @Override
            public void onCheckSuccess(String currentVersion, FirmwareUpdateInfo firmwareUpdateInfo) {
                Logger.d(tag, "doOTA checkBleUpdateInfo " + currentVersion + " updateInfo=" + firmwareUpdateInfo + " presenter" + otaPresenter);
                if (otaListener != null) {
                    Logger.d(tag, "doOTA checkBleUpdateInfo " + currentVersion + " getLatestVersion=" + firmwareUpdateInfo.getLatestVersion());
                    // For example, current "1.0.3" and latest "1.0.5" are both handed to the
                    // listener; the manager does no version comparison of its own.
                    boolean needUpgrade = otaListener.onNeedUpgrade(device, currentVersion, firmwareUpdateInfo.getLatestVersion());
                    if (needUpgrade) {
                        otaPresenter.startUpgrade();
                    }
                }
            }

            @Override
            public void onUpgradeFail(int code) {
                Logger.d(tag, "doOTA onUpgradeFail " + code);
                if (otaListener != null) {
                    otaListener.onFailed(device, code, "onUpgradeFail");
                }
            }

            @Override
            public void onCheckFail(int code) {
                Logger.d(tag, "doOTA onCheckFail " + code);
                if (otaListener != null) {
                    otaListener.onFailed(device, code, "onCheckFail");
                }
            }

            @Override
            public void showLog(String message) {
                Logger.d(tag, "doOTA showLog " + message);
            }

            @Override
            public void onProgressUpdate(int progress) {
                if (otaListener != null) {
                    otaListener.onProgress(progress);
                }
            }

            @Override
            public Context getContext() {
                Logger.d(tag, "doOTA getContext");
                return AppContext.getContext();
            }

            @Override
            public void onInstalling() {
                Logger.d(tag, "doOTA onInstalling");
                if (otaListener != null) {
                    otaListener.onInstalling();
                }
            }

            @Override
            public void onSuccess() {
                Logger.d(tag, "doOTA onSuccess");
                if (otaListener != null) {
                    otaListener.onSuccess(device);
                }
            }

            @Override
            public void onUpgrading() {
                Logger.d(tag, "doOTA onUpgrading");
                if (otaListener != null) {
                    otaListener.onUpgrading();
                }
            }
        };
        // A new presenter is built per check and stored in the field, so the callback above starts
        // the upgrade on this presenter unless a later check has replaced it.
        otaPresenter = new OtaPresenter(AppContext.getContext(),
                callback, 6, device.getDeviceInfo());

        otaPresenter.checkUpdate();
    }

    /**
     * Wraps an Android scan result in the SDK's parsed BLE device so callers can pass it to
     * bindDevice.
     */
    public ScanFDevice toScanFDevice(ScanResult scanResult) {
        return new ScanFDevice(BleDeviceScanner.INSTANCE.parseScanResult(scanResult));
    }

    public String getModelName(int pid) {
        return PluginStateManager.getInstance().getModelName(pid);
    }

    /**
     * Returns the plugin's display name for the model, or an empty string when the model is null
     * or empty or has no plugin info.
     */
    public String getPluginDeviceType(String model) {
        String deviceType = "";
        if (model != null && !model.isEmpty()) {
            PluginDeviceInfo deviceInfo = PluginStateManager.getInstance().getPluginInfo(model);
            if (deviceInfo != null) {
                deviceType = deviceInfo.getName();
            }
        }
        return deviceType;
    }

    /**
     * Asks the cloud for the latest firmware version of a device. The listener is looked up by did
     * when the answer arrives, so a call for another did in between removes the earlier listener
     * and its result is dropped.
     */
    public void getFirmwareUpdateInfo(String model, String did, String mac, FirmwareUpdateListener firmwareUpdateListener) {
        Logger.d(tag, "getFirmwareUpdateInfo model=" + model + " did=" + did + " mac=" + mac);
        firmwareListeners.clear();
        firmwareListeners.put(did, firmwareUpdateListener);
        try {
            // A missing environment context means the SDK was never set up in this process, so it
            // is initialized here together with the network manager before the cloud call.
            if (MiJiaEnvironment.getAppContext() == null) {
                Logger.e(tag, "getFirmwareUpdateInfo MiJiaEnvironment.getAppContext() is null");
                initSdk();
                NetworkManager.initialize(AppContext.getContext());
            }
            CloudBridge.getFirmwareUpdateInfo(model, did, mac, new FirmwareCallback<FirmwareUpdateInfo>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    FirmwareUpdateListener listener = firmwareListeners.get(did);
                    Logger.e(tag, "getFirmwareUpdateInfo error code: %d ,errorMsg: %s", errorCode, errorMsg + " did=" + did + " listener=" + listener);
                    if (listener != null) {
                        listener.onFailure(errorCode, errorMsg);
                    }
                }

                @Override
                public void onSuccess(FirmwareUpdateInfo firmwareUpdateInfo) {
                    FirmwareUpdateListener listener = firmwareListeners.get(did);
                    Logger.e(tag, "getFirmwareUpdateInfo update info =" + firmwareUpdateInfo + " did=" + did + " listener=" + listener);
                    if (listener != null) {
                        listener.onLatestVersion(firmwareUpdateInfo.getLatestVersion());
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(tag, "getFirmwareUpdateInfo Exception=" + e);
        }
    }

    /**
     * Re-reads the account's device list and finds the entry whose MAC equals address, then
     * PSK-connects it with its token. The pid comes from ProductIdResolver and not from the list
     * entry.
     */
    public final void fetchUserDeviceList(String address, String did, IotTaskListener listener) {
        Logger.d(tag, "getUserDeviceList start");

        IotDeviceManager.INSTANCE.refreshDeviceList(did, new ResultCallback<ArrayList<Device>>() {
            @Override
            public void onSuccess(ArrayList<Device> deviceList) {
                Logger.d(tag, "getUserDeviceList onSuccess " + deviceList);
                Device device = null;
                for (Device item : deviceList) {
                    if (TextUtils.equals(address, item.getMac())) {
                        device = item;
                        Logger.d(String.format(
                                tag + "getUserDeviceList onSuccess device == %s-%s-token:%s, pid=%s",
                                item.getMac(), item.isOnline(), "***", item.getPid()));
                        break;
                    }
                }
                if (device != null) {
                    int pid = ProductIdResolver.getProductId(device.getMac());
                    Logger.d(tag, "getUserDeviceList getProductId pid=" + pid);

                    Logger.d(tag, "getUserDeviceList to connect did=" + device.getDid() + " specUrn=" + device.getSpecUrn());
                    // A device without a spec URN cannot be connected here, so the task fails
                    // instead of calling blePskConnect.
                    if (TextUtils.isEmpty(device.getSpecUrn())) {
                        reportTaskFailed(address, "specUrn is empty", listener);
                    } else {
                        blePskConnect(device.getSpecUrn(), device.getMac(), device.getToken(), pid, listener);
                    }
                } else {
                    Logger.e(tag, "getUserDeviceList -- 没找到对应设备");
                    reportTaskFailed(address, "getUserDeviceList -- 没找到对应设备", listener);
                }
            }

            @Override
            public void onFailure(int code, @NonNull String result) {
                Logger.e(tag, "getUserDeviceList onFailure " + code + " result=" + result);
                reportTaskFailed(address, "getUserDeviceList onFailure code=" + code + " msg=" + result, listener);
            }
        });
    }

    /**
     * Returns whether the device at this channel is connected. As a side effect it posts a token
     * refresh when there is no token info, the config was never updated, or the last update is
     * older than 12 hours. For example, an update at 1,000,000 ms and a current time of 44,300,000
     * ms give a difference of 43,300,000, which exceeds 43,200,000, so a refresh is posted.
     */
    @Override
    public boolean isChannelReady(ChannelInfo channelInfo) {
        long currentTime = SystemClock.elapsedRealtime();
        long diffTime = currentTime - pluginInfoUpdateTime;
        Logger.d(tag, "isConnected channelInfo=" + channelInfo + " infoLocal" + localInfo);
        Logger.d(tag, "isConnected updatedPluginInfo=" + pluginInfoUpdated +
                " updatePluginInfoTime=" + pluginInfoUpdateTime + " currentTime=" + currentTime + " diffTime=" +
                diffTime);

        if (localInfo == null || !pluginInfoUpdated || diffTime > UPDATE_CONFIG_INTERVAL_MS) {
            BleDeviceManager.post(this::refreshServiceToken);
        }
        return isDeviceConnected(channelInfo);
    }

    /**
     * Connected means a non-empty value in didByAddress. The empty placeholder set while
     * connecting counts as not connected. A null channel looks up the key "null".
     */
    public final synchronized boolean isDeviceConnected(ChannelInfo channelInfo) {
        String address = channelInfo == null ? "null" : channelInfo.getEdrAddress();
        boolean isDevEmpty = !TextUtils.isEmpty(didByAddress.get(address));
        Logger.d(tag, "isConnected connectIotDevice connected=" + isDevEmpty);
        return isDevEmpty;
    }

    public final void trySendCmdAsync(ChannelInfo channelInfo) {
        trySendCmd(channelInfo);
    }

    /**
     * Runs from a posted task when a SESSION_KEY command found no key: it verifies to obtain one,
     * then sends with whatever key is stored for fid after the verify.
     */
    public final void prepareSessionAndSend(String fid, ChannelInfo channelInfo, ChannelRequest request) {
        if (getSessionKey(fid) == null) {
            doVerify(channelInfo);
        }
        sendCmdBySession(channelInfo, request, getSessionKey(fid));
    }

    /**
     * Stores the key returned by verify under the fid mapped to the channel's MAC, which is where
     * trySendCmd looks it up.
     */
    private void doVerify(ChannelInfo channelInfo) {
        String fid = getFidByMac(channelInfo);
        byte[] sessionKey = this.verify(channelInfo);
        Logger.d(tag, "doVerify putSessionKey" + fid + " sessionKey=***");
        this.putSessionKey(fid, sessionKey);
    }

    /**
     * Fails every queued command for the channel's address with -9999, after a failed scan, bind
     * or connect. Commands offered after the clear below stay queued.
     */
    private void failPendingCommands(ChannelInfo channelInfo, String errorInfo) {
        String address = channelInfo == null ? null : channelInfo.getEdrAddress();
        ConcurrentLinkedQueue<ChannelRequest> cmdQueue = getCmdQueue(address);
        if (cmdQueue == null) {
            Logger.e(tag, "toCallbackCmdFail cmdQueue == null");
            return;
        }
        // fail a snapshot of the queued commands, then drop them from the queue
        ConcurrentLinkedQueue<ChannelRequest> pending = new ConcurrentLinkedQueue<>(cmdQueue);
        cmdQueue.clear();
        while (!pending.isEmpty()) {
            ChannelRequest request = pending.poll();
            if (request == null) {
                continue;
            }
            Logger.e(tag, "toCallbackCmdFail nonceTs==== " + request.timestamp + "errorInfo=" + errorInfo);
            request.responseCallback.onErrCode(address, request.address, request.timestamp, -9999, errorInfo);
        }
    }


    /**
     * Refreshes plugin config on the caller's thread. When token info or the service token is
     * missing it first refreshes the token synchronously, so updateConfig runs after login has
     * been attempted.
     */
    public final void updateConfigByUser() {
        synchronized (IotCmdManager.this) {
            boolean tokenSyncd = localInfo != null && serviceToken != null;
            Logger.d(tag, "updateConfig by user operate tokenRefreshed=" + tokenSyncd);
            if (!tokenSyncd) {
                instance.refreshServiceToken();
            }
            updateConfig();
        }
    }


    /**
     * Bounds the recursive retries in fetchServiceToken to 5. refreshServiceToken resets it before
     * each round.
     */
    public short tokenRetryCount = 0;

    /**
     * The last service token from the passport account manager. completeTokenRequest invalidates
     * it so the next fetch returns a fresh one.
     */
    public volatile ServiceTokenResult serviceToken = null;

    /**
     * Entry point for every token refresh. It first makes sure the SDK is initialized, and it logs
     * any exception so a posted refresh never throws out of its task.
     */
    public void refreshServiceToken() {
        try {
            if (!initSdk()) {
                return;
            }
            tokenRetryCount = 0;
            fetchServiceToken(AppContext.getContext());
        } catch (Exception e) {
            Logger.e(tag, "refreshServiceToken Exception=" + e);
        }
    }

    /**
     * Fetches a service token and logs the SDK in with it. It retries the passport fetch up to 5
     * times at 500 ms intervals while it returns null, and it restarts the whole fetch up to 5
     * times, 100 ms apart, while the token state or token fields are unusable. Synchronized so
     * concurrent refreshes don't interleave their writes to localInfo and serviceToken.
     */
    public final synchronized void fetchServiceToken(Context context) throws InterruptedException {
        Logger.d(tag, "refreshServiceToken start context=" + context);
        PassportAccountManager.init(context, true);
        Account account = PassportAccountManager.get(context).getAccount();
        this.serviceToken = PassportAccountManager.get(context).getServiceToken(account, SERVICE_ID, null).get(5, TimeUnit.SECONDS);

        int count = 0;
        while (serviceToken == null && count < 5) {
            Logger.d(tag, "refreshServiceToken serviceTokenFuture.get = null");
            Thread.sleep(500);
            this.serviceToken = PassportAccountManager.get(context).getServiceToken(account, SERVICE_ID, null).get(5, TimeUnit.SECONDS);
            count++;
        }

        if (serviceToken == null) {
            Logger.d(tag, "refreshServiceToken failed getToken = null");
            return;
        }

        Logger.d(tag, "refreshServiceToken serviceTokenFuture.get2 " + serviceToken);
        String serviceTokenUseToLogin = serviceToken.serviceToken;
        String ssecurity = serviceToken.ssecurity;
        String userId = serviceToken.userId;
        String security = serviceToken.security;
        Pair<Long, Boolean> serverTimeSync = SmartHomeSdk.INSTANCE.getTokenState();
        Logger.d(tag, "refreshServiceToken serverTimeSync=" + serverTimeSync);
        // Login needs an SDK token state whose flag is true, plus non-empty ssecurity and service
        // token. The state's first value becomes the expire time.
        if (serverTimeSync != null && serverTimeSync.second && !TextUtils.isEmpty(ssecurity) && !TextUtils.isEmpty(serviceTokenUseToLogin)) {
            long expireTime = serverTimeSync.first;
            Logger.d(tag, "refreshServiceToken --do--");
            localInfo = new SmartTokenInfo();
            localInfo.setServiceId(SERVICE_ID);
            localInfo.setServiceToken(serviceTokenUseToLogin);
            localInfo.setUserId(userId);
            localInfo.setSecurity(security);
            localInfo.setExpireTime(expireTime);
            // The ssecurity value is stored as the pass token.
            localInfo.setPassToken(ssecurity);

            LoginAccountStore.getInstance().setLoginAccount(new LoginMiAccount());
            AccountManager2.getInstance().saveAccountTokens(
                    SERVICE_ID,
                    security,
                    serviceTokenUseToLogin,
                    userId, localInfo.getServiceToken(),
                    localInfo.getExpireTime());
            // After the tokens are saved, the stored login state is cleared and auth refresh is
            // turned off, then the SDK logs in directly with localInfo.
            AccountManager2.getInstance().clearLoginState();
            NetworkManager.getAuthManager().setRefreshEnabled(false);

            SmartHomeSdk.INSTANCE.loginWithToken(localInfo);
            Logger.d(tag, "refreshServiceToken SUCCESS");
        } else {
            Logger.d(tag, "refreshServiceToken infoLocal=" + localInfo);
            if (tokenRetryCount < 5) {
                tokenRetryCount++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Logger.e(tag, "refreshServiceToken sleep exception=" + e);
                }
                Logger.d(tag, "refreshServiceToken to retry " + tokenRetryCount);
                // Recursion is safe on the same lock because synchronized methods are re-entrant.
                // Each retry repeats the passport fetch from the start.
                fetchServiceToken(AppContext.getContext());
            }
        }
    }

    /**
     * Serves the SDK's token refresh request: it invalidates the cached token, refreshes, then
     * hands localInfo to the callback. localInfo is never cleared here, so after a failed refresh
     * the callback gets the previous info or null.
     */
    public final synchronized void completeTokenRequest(@NonNull ResultCallback<SmartTokenInfo> callback) {
        if (serviceToken != null) {
            PassportAccountManager.get(AppContext.getContext()).invalidateServiceToken(serviceToken);
            serviceToken = null;
        }
        instance.refreshServiceToken();
        callback.onSuccess(localInfo);
    }

    /**
     * Tasks run in submission order on one background thread.
     */
    public void executeAsync(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Finds the device with this did in a fresh device list and starts a version check for it. A
     * missing device reports -1 with a null device, and a list failure passes the list's code
     * through.
     */
    public void startOta(String did, final OtaListener otaListener) {
        Logger.d(tag, "startOTA did=" + did + " otaListener=" + otaListener);

        IotDeviceManager.INSTANCE.refreshDeviceList(did, new ResultCallback<ArrayList<Device>>() {
            @Override
            public void onSuccess(ArrayList<Device> deviceList) {
                Logger.d(tag, "startOTA DeviceList onSuccess " + deviceList);
                SmartDeviceInfo deviceInfo = null;
                for (Device device : deviceList) {
                    if (TextUtils.equals(did, device.did)) {
                        deviceInfo = new SmartDeviceInfo();
                        deviceInfo.setDevice(device);
                        break;
                    }
                }
                if (deviceInfo != null) {
                    checkVersion(new OtaDevice(deviceInfo), otaListener);
                } else {
                    Logger.e(tag, "startOTA DeviceList -- 没找到对应设备");
                    if (otaListener != null) {
                        otaListener.onFailed(null, -1, "startOTA DeviceList -- 没找到对应设备");
                    }
                }
            }

            @Override
            public void onFailure(int code, @NonNull String result) {
                Logger.e(tag, "startOTA DeviceList onFailure " + code + " result=" + result);
                if (otaListener != null) {
                    otaListener.onFailed(null, code, "startOTA DeviceList onFailure " + code + " result=" + result);
                }
            }
        });
    }

    /**
     * Public discovery scan; the scan listener receives only devices whose advertisement marks
     * them as not registered.
     */
    public void startScan(final int timeOut, final ScanListener scanListener) {
        Logger.d(tag, "-----startScan-----");
        startScanInner(timeOut, null, null, scanListener, null);
    }

    /**
     * One scan serves one of three callers, chosen in this priority: a scanListener for discovery,
     * an innerTask for the command flow, or a bindTask for a user bind. The last two look only for
     * the given address, and a target never seen before the scan stops or is cancelled is failed
     * through scanFoundMap.
     */
    public final void startScanInner(final int timeOut, final String address, final IotTaskListener innerTask, final ScanListener scanListener, final BindCallback bindTask) {
        Logger.d(tag, "startScanInner----" + "inner=" + (innerTask != null) + " search=" + (scanListener != null) + " bind=" + (bindTask != null));

        if (!TextUtils.isEmpty(address)) {
            // Marks the target as pending so onSearchStopped and onSearchCanceled can tell whether
            // it was ever found.
            scanFoundMap.put(address, false);
        }
        foundAddresses.clear();
        BleDeviceScanner.INSTANCE.startSearch(AppContext.getContext(), new BleDeviceCallback() {
            @Override
            public void onSearchStarted() {
                Logger.d(tag, "startScanInner onSearchStarted");
            }

            @Override
            public void onDeviceFound(@NonNull SDKBleDevice sdkBleDevice) {
                if (!foundAddresses.contains(sdkBleDevice.getMacAddress())) {
                    foundAddresses.add(sdkBleDevice.getMacAddress());
                    Logger.d(tag, "startScanInner deviceFounded sdkBleDevice=" + sdkBleDevice);
                }

                MiotBleAdvPacket advPacket = sdkBleDevice.getAdvPacket();
                String did = null;
                if (advPacket != null && advPacket.event != null) {
                    did = advPacket.event.did;
                }

                if (scanListener != null) {
                    Logger.d(tag, "startScanInner onDeviceFounded scanTask---> sdkBleDevice=" + sdkBleDevice.getMacAddress());
                    // Devices with no packet or frame control, or already registered ones, are not
                    // offered for binding. The pid below is only logged and is looked up with the
                    // scan's target address, which is null for startScan.
                    if (advPacket == null || advPacket.frameControl == null || advPacket.frameControl.registered) {
                        Logger.d(tag, "startScanInner onDeviceFounded scanTask---> registered");
                    } else {
                        int pid = ProductIdResolver.getProductId(address);
                        Logger.d(tag, "startScanInner onDeviceFounded scanTask---> pid=" + pid + " did=" + did);
                        ScanFDevice scanFDevice = new ScanFDevice(sdkBleDevice);
                        scanListener.onDeviceFound(scanFDevice);
                    }
                } else if (innerTask != null) {
                    if (TextUtils.equals(address, sdkBleDevice.getMacAddress())) {
                        Logger.d(tag, "startScanInner onDeviceFounded innerTask---> sdkBleDevice=" + sdkBleDevice.getMacAddress());
                        // The target is marked found before its packet is checked. A target
                        // without frame control leaves the scan running, and because it is already
                        // marked found, the scan's end reports no failure for it.
                        if (!TextUtils.isEmpty(address)) {
                            scanFoundMap.put(address, true);
                        }
                        MiotBleAdvPacket advPacket2 = sdkBleDevice.getAdvPacket();
                        if (advPacket2 == null || advPacket2.frameControl == null) {
                            Logger.d(tag, "startScanInner onDeviceFounded innerTask---> return no packet=" + advPacket2);
                        } else {
                            stopScan();
                            // A registered device already belongs to an account, so it is looked
                            // up and PSK-connected; an unregistered one is bound first, and
                            // bindDeviceInner then continues to the device-list lookup.
                            if (advPacket2.frameControl.registered) {
                                fetchUserDeviceList(address, did, innerTask);
                            } else {
                                bindDeviceInner(sdkBleDevice, did, innerTask, null);
                            }
                        }
                    }
                } else if (TextUtils.equals(address, sdkBleDevice.getMacAddress())) {
                    Logger.d(tag, "startScanInner onDeviceFounded bindTask---> sdkBleDevice=" + sdkBleDevice.getMacAddress());
                    MiotBleAdvPacket advPacket3 = sdkBleDevice.getAdvPacket();
                    // A user bind continues only with an unregistered device. A registered match
                    // is ignored, so if no unregistered match appears, the scan ends with the
                    // -9001 or -9002 failure below.
                    if (advPacket3 != null && advPacket3.frameControl != null && !advPacket3.frameControl.registered) {
                        stopScan();
                        if (!TextUtils.isEmpty(address)) {
                            scanFoundMap.put(address, true);
                        }
                        bindDeviceInner(sdkBleDevice, did, null, bindTask);
                    }
                }
            }

            @Override
            public void onDeviceFounded(BtDevice device) {
                Logger.d(tag, "startScanInner onDeviceFounded btDevice=" + device);
            }

            @Override
            public void onSearchCanceled() {
                Logger.d(tag, "startScanInner onSearchCanceled");
                if (scanListener != null) {
                    scanListener.onSearchCanceled();
                }
                // The failure runs once per scan: the target's entry is removed first. The inner
                // task gets -9999 through reportTaskFailed, and the bind callback gets -9002 for a
                // cancelled scan.
                if (!TextUtils.isEmpty(address) && scanFoundMap.containsKey(address) && Boolean.FALSE.equals(scanFoundMap.get(address))) {
                    scanFoundMap.remove(address);
                    reportTaskFailed(address, "scan no find iot device onSearchCanceled", innerTask);
                    if (bindTask != null) {
                        bindTask.onFailed(address, -9002, "no scan device");
                    }
                }
                foundAddresses.clear();
            }

            @Override
            public void onSearchStopped() {
                Logger.d(tag, "startScanInner onSearchStopped");
                if (scanListener != null) {
                    scanListener.onSearchStopped();
                }
                // Same cleanup as a cancelled scan, except a bind callback gets -9001 when the
                // scan stopped or timed out without finding the target.
                if (!TextUtils.isEmpty(address) && scanFoundMap.containsKey(address) && Boolean.FALSE.equals(scanFoundMap.get(address))) {
                    scanFoundMap.remove(address);
                    reportTaskFailed(address, "scan no find iot device onSearchStopped", innerTask);
                    if (bindTask != null) {
                        bindTask.onFailed(address, -9001, "no scan device");
                    }
                }
                foundAddresses.clear();
            }
        }, timeOut);
    }

    public void stopScan() {
        Logger.d(tag, "-----stopScan-----");
        BleDeviceScanner.INSTANCE.stopSearch();
    }

    /**
     * Queues one command for the channel's address and makes sure it is sent. A connected device
     * is drained on the executor; an unconnected one starts a scan and connect whose success
     * drains the queue and whose failure fails it; a connect already in progress leaves the
     * command waiting. Synchronized, so two calls cannot both see no entry and start two scans.
     */
    @Override
    public synchronized void sendCommand(ChannelInfo channelInfo, KeyInfo keyInfo, long nonceTs, byte[] specData, RequestSpecParams requestSpecParams, CommandCallback2 responseCallback, int channelDestType, BaseParam channelRequest, CommandCallback oldCallback) {
        Logger.d(tag, "sendIotCmd start channelInfo=" + channelInfo + " nonceTs=" + nonceTs + " specData=" + HexUtil.bytesToHex(specData) + " requestSpecParams=" + requestSpecParams);

        if (BleUtil.isBluetoothOff(AppContext.getContext())) {
            responseCallback.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), nonceTs, -9999, "bluetooth is off");
            return;
        }

        String address = channelInfo == null ? "null" : channelInfo.getEdrAddress();
        String fid = channelInfo == null ? "null" : channelInfo.getFid();

        // The key info is stored under this channel before queueing, for the key handling that
        // later uses the channel.
        putKeyInfo(channelInfo, keyInfo);

        ConcurrentLinkedQueue<ChannelRequest> cmdQueue = getCmdQueue(address);
        if (cmdQueue == null) {
            Logger.e(tag, "sendIotCmd cmdQueue=null");
            if (responseCallback != null) {
                responseCallback.onErrCode(address, fid, nonceTs, -9999, "sendIotCmd cmdQueue = null");
            }
            return;
        } else {
            ChannelRequest request = null;
            // Spec parameters take priority over raw spec data. Without either, the command is
            // rejected on both the new and the old callback with -9999.
            if (requestSpecParams != null) {
                request = new ChannelRequest(fid, address, keyInfo, requestSpecParams, responseCallback);
            } else if (specData != null) {
                request = new ChannelRequest(fid, address, keyInfo, nonceTs, specData, responseCallback);
            } else {
                Logger.e(tag, "sendIotCmd iot not support old cmd type");
                if (responseCallback != null) {
                    responseCallback.onErrCode(address, fid, nonceTs, -9999, "sendIotCmd iot not support old cmd type");
                }
                if (oldCallback != null) {
                    oldCallback.onErrCode(null, new BaseError(-9999, 0, "sendIotCmd iot not support old cmd type"));
                }
                return;
            }
            Logger.d(tag, "sendIotCmd offer cmd requestType---------->" + (int) request.messageType);
            cmdQueue.offer(request);
            // Records the MAC-to-fid mapping that trySendCmd and the receiver later read through
            // getFidByMac.
            putMacFid(channelInfo);
            boolean isConnected = isDeviceConnected(channelInfo);
            if (!isConnected) {
                // An entry without a value means a scan or connect for this address is already
                // running; its success will drain the queue, including this command.
                if (didByAddress.containsKey(address)) {
                    Logger.d(tag, "sendIotCmd is connecting address=" + address);
                } else {
                    Logger.d(tag, "sendIotCmd try to scan & bind & connect ---------->");
                    IotTaskListener innerTask = new IotTaskListener() {
                        @Override
                        public void onSuccess(String address, String did) {
                            // Because reportTaskSuccess passes did then address, the parameter
                            // named did here holds the address, so the map is keyed by address and
                            // the value becomes non-empty, which isDeviceConnected reads as
                            // connected.
                            didByAddress.put(did, address);
                            Logger.d(tag, "onIoTTaskSuccess trySendCmd --->");
                            // Hops to the main handler and then onto the executor, so the blocking
                            // sends never run on a listener or main thread.
                            BleDeviceManager.mainHandler.post(() -> postTrySend(channelInfo));
                        }

                        @Override
                        public void onFailed(String address, int errorCode, String errorMsg) {
                            Logger.d(tag, "onIotTaskFailed address=" + address + " errorCode=" + errorCode + " errorMsg" + errorMsg);
                            // The address here is the one given to reportTaskFailed, so the
                            // placeholder is removed and a later sendCommand starts a fresh scan.
                            didByAddress.remove(address);
                            failPendingCommands(channelInfo, "onIotTaskFailed " + errorMsg);
                        }

                        public final void postTrySend(ChannelInfo channelInfo) {
                            IotCmdManager.this.executeAsync(() -> trySendCmd(channelInfo));
                        }

                        public final void trySendCmd(ChannelInfo channelInfo) {
                            IotCmdManager.this.trySendCmd(channelInfo);
                        }
                    };
                    startScanInner(SCAN_TIMEOUT_MS, address, innerTask, null, null);
                    // The placeholder marks the address as connecting, so sendCommand calls made
                    // before this task ends only queue their commands.
                    didByAddress.put(address, "");
                }
            } else {
                Logger.d(tag, "sendIotCmd direct trySendCmd ------>");
                executeAsync(() -> trySendCmdAsync(channelInfo));
            }
        }
    }

    /**
     * Sends one SESSION_KEY command: it wraps the session key in a data packet, encodes the
     * command with it, and sends it through buildRequest, blocking up to 8 seconds. The callback
     * always gets onCommandResponse unless encoding throws, which reports -6003; the response
     * passed may be null after a timeout or failed parse.
     */
    public final void sendCmdBySession(ChannelInfo channelInfo, ChannelRequest request, byte[] sessionKey) {
        String address = channelInfo == null ? null : channelInfo.getEdrAddress();
        try {
            Logger.d(tag, "toSendCmd bySession sessionKey=***");

            LocalData localData = KeyPacketFactory.newDataPacket(sessionKey);
            byte[] rawData = CommandDispatcher.dispatch(request.keyInfo, localData);

            Logger.d(tag, "toSendCmd bySession rawData=" + HexUtil.bytesToHex(rawData));

            CommandResult commandResult = buildRequest(channelInfo, rawData, localData);
            // When the device reports a session-key error, the key stored under request.address is
            // dropped so it is not used again.
            if (commandResult.response != null && commandResult.response.getResponseCode() == ResultCode.SESSION_KEY_ERROR) {
                removeSessionKey(request.address);
            }

            Logger.d(tag, "toSendCmd bySession result=" + commandResult.response);
            // When an offline-enable command succeeds and any region in its response also reports
            // success, the cloud link to the device is closed.
            if (commandResult.response != null && commandResult.response.getCommandType() == CommandType.OFFLINE_ENABLE && commandResult.response.getResponseCode() == ResultCode.SUCCESS) {
                Map<Region, ResponseContent> responseContentMap = commandResult.response.getResponseMap();
                if (responseContentMap != null) {
                    for (Map.Entry<Region, ResponseContent> entry : responseContentMap.entrySet()) {
                        if (entry != null && entry.getValue() != null && entry.getValue().getResponseCode() == ResultCode.SUCCESS) {
                            Logger.d(tag, "toSendCmd bySession offline enable to disconnect");
                            disconnect(address);
                            break;
                        }
                    }
                }
            }
            request.responseCallback.onCommandResponse(address, request.address, commandResult.response, commandResult.rawData);
        } catch (Exception e) {
            Logger.e(tag, "toSendCmd bySession genRequestSpec exception", e);
            request.responseCallback.onErrCode(address, request.address, request.timestamp, -6003, "toSendCmd bySession genRequestSpec exception" + e);
        }
    }

    /**
     * Sends encoded bytes as a spec action and blocks up to 8 seconds for the answer. The payload
     * has the form {siid, aiid, objects:[{piid, type:10, value}]}, where value is the base64 of
     * cmdData; bytes 0x01 0x02, for example, become "AQI=". The reply's objects[0].value is
     * base64-decoded into rawData and parsed with localData. On failure, timeout or a parse error,
     * the returned result keeps null fields.
     */
    @Override
    public synchronized CommandResult buildRequest(ChannelInfo channelInfo, byte[] cmdData, LocalData localData) {
        String address = channelInfo == null ? null : channelInfo.getEdrAddress();
        // The siid, aiid and piid come from the spec info stored for this address and the value
        // recorded for it in didByAddress.
        IotSpecInfo iotSpecInfo = IotDeviceManager.INSTANCE.getIidSpecSync(address, didByAddress.get(address));

        Logger.d(tag, "sendCmdSync ------->" + address + " iotSpecInfo=" + iotSpecInfo);

        CountDownLatch latch = new CountDownLatch(1);
        CommandResult commandResult = new CommandResult();

        String value = Base64.getEncoder().encodeToString(cmdData);

        JSONObject jPayload = null;
        try {
            jPayload = new JSONObject();
            jPayload.put("siid", iotSpecInfo.siid);
            jPayload.put("aiid", iotSpecInfo.aiid);

            JSONArray arrayIn = new JSONArray();
            JSONObject payloadIn = new JSONObject();
            payloadIn.put("piid", iotSpecInfo.piid);
            payloadIn.put("type", 10);
            payloadIn.put("value", value);
            arrayIn.put(payloadIn);

            jPayload.put("objects", arrayIn);
        } catch (JSONException e) {
            Logger.e(tag, "sendCmdSync JSONException=" + e);
        }

        Logger.d(tag, "sendCmdSync params=" + jPayload);

        CloudClient.getInstance().sendSpecRequest(address, 5, jPayload.toString(), new CloudClient.ResponseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Logger.d(tag, "sendCmdSync onSuccess=" + result);
                try {
                    String specResult = result.getString("key_spec_json_resp");
                    specResult = ((JSONObject) new JSONObject(specResult).getJSONArray("objects").get(0)).getString("value");
                    byte[] rawData = Base64.getDecoder().decode(specResult);
                    Logger.d(tag, "sendCmdSync onSuccess rawData=" + Base64Util.encode(rawData));
                    commandResult.rawData = rawData;
                    commandResult.response = ResponseParser.parse(rawData, localData);
                } catch (Exception e) {
                    Logger.e(tag, "sendCmdSync Exception=" + e);
                }
                latch.countDown();
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.d(tag, "sendCmdSync onFail code=" + code + ", msg=" + msg);
                latch.countDown();
            }
        });
        try {
            // The wait ends on either callback or after 8 seconds. A reply that arrives later
            // still writes into commandResult, but that result has already been returned.
            latch.await(8, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.e(tag, "sendCmdSync Exception=" + e);
        }
        return commandResult;
    }

    /**
     * Drains the address's queue in order, sending each command synchronously and answering its
     * callback. Raw spec payloads (messageType 1) are sent unchanged after the BLE link for the
     * fid is dropped. SESSION_KEY commands are handed to sendCmdBySession or a verify task. Other
     * commands are encoded with their protocol key info.
     */
    public final synchronized void trySendCmd(ChannelInfo channelInfo) {
        String address = channelInfo == null ? null : channelInfo.getEdrAddress();
        Logger.d(tag, "trySendCmd address=" + address);
        ConcurrentLinkedQueue<ChannelRequest> cmdQueue = getCmdQueue(address);
        if (cmdQueue == null) {
            Logger.e(tag, "trySendCmd cmdQueue == null");
            return;
        }
        Logger.d(tag, "trySendCmd cmdQueue.size=" + cmdQueue.size());
        while (!cmdQueue.isEmpty()) {
            ChannelRequest request = cmdQueue.poll();
            if (request == null) {
                continue;
            }

            String fid = getFidByMac(channelInfo);
            Logger.d(tag, "toSendCmd fid=" + fid);

            byte[] sessionKey = getSessionKey(fid);

            Logger.d(tag, "toSendCmd==requestType====" + (int) request.messageType);
            CommandResult syncResult;
            if (request.messageType == 1) {
                Logger.d(tag, "toSendCmd specData=" + Base64Util.encode(request.payload));
                BleConnManager.INSTANCE.disconnectBle(fid, false);
                syncResult = buildRequest(channelInfo, request.payload, null);
            } else {
                try {
                    // A SESSION_KEY command ends this drain with return, so commands behind it
                    // stay queued until trySendCmd runs again.
                    if (request.keyInfo.getKeyType() == KeyType.SESSION_KEY) {
                        if (sessionKey == null) {
                            Logger.d(tag, "toSendCmd sessionKey = null");
                        } else {
                            Logger.d(tag, "toSendCmd sessionKey=***");
                        }
                        if (sessionKey == null) {
                            // Verifying needs a device round trip, so it is posted to
                            // BleDeviceManager instead of running under this lock.
                            BleDeviceManager.postTask(
                                    () -> prepareSessionAndSend(fid, channelInfo, request));
                        } else {
                            sendCmdBySession(channelInfo, request, sessionKey);
                        }
                        return;
                    }

                    LocalData localData = null;
                    if (request.protocol != null) {
                        Logger.d(tag, "toSendCmd keyInfo=" + request.protocol);
                        localData = KeyPacketFactory.newKeyInfoPacket(request.protocol);
                    } else {
                        Logger.d(tag, "toSendCmd localData = null");
                    }

                    byte[] rawData = CommandDispatcher.dispatch(request.keyInfo, localData);
                    Logger.d(tag, "toSendCmd rawData=" + Base64Util.encode(rawData));
                    // A request without protocol info is encoded with a null localData, and
                    // buildRequest then parses the reply with that same null.
                    syncResult = buildRequest(channelInfo, rawData, localData);
                } catch (Exception e) {
                    Logger.e(tag, "toSendCmd genRequestSpec exception", e);
                    request.responseCallback.onErrCode(address, request.address, request.timestamp, -6003, "toSendCmd genRequestSpec exception" + e);
                    return;
                }
            }


            // A session-key error also drops the key here, so the next SESSION_KEY command runs
            // verify again.
            if (syncResult.response != null && syncResult.response.getResponseCode() == ResultCode.SESSION_KEY_ERROR) {
                removeSessionKey(request.address);
            }
            Logger.d(tag, "toSendCmd syncResult.result=" + syncResult.response);
            if (syncResult.response == null) {
                // request.timestamp is passed here so callers can match this error to the request
                // nonce.
                request.responseCallback.onErrCode(address, request.address, request.timestamp, -9999, "syncResult.result == null");
            } else {
                request.responseCallback.onCommandResponse(address, request.address, syncResult.response, syncResult.rawData);
            }
        }
    }

    /**
     * Unbinds the device with this did using the pid from a fresh device list. The listener gets
     * -2 when the did is not in the list and -1 when the list fetch fails; a null listener is not
     * allowed in either case.
     */
    public void unbindDevice(String did, OperationCallback iotUnBindListener) {
        Logger.d(tag, "unbindDevice did=" + did + " iotUnBindListener=" + iotUnBindListener);

        IotDeviceManager.INSTANCE.refreshDeviceList(did, new ResultCallback<ArrayList<Device>>() {
            @Override
            public void onSuccess(ArrayList<Device> deviceList) {
                Logger.d(tag, "unbindDevice refreshList onSuccess " + deviceList);

                Device device = null;
                for (Device item : deviceList) {
                    if (TextUtils.equals(did, item.getDid())) {
                        device = item;
                        Logger.d(String.format(
                                tag + "unbindDevice refreshList onSuccess device == %s-%s-token:%s, pid=%s",
                                item.getMac(), item.isOnline(), "***", item.getPid()));
                        break;
                    }
                }

                if (device != null) {
                    IotDeviceManager.INSTANCE.unbindDevice(device.getPid(), did, iotUnBindListener);
                } else {
                    Logger.e(tag, "unbindDevice refreshList -- no found device");
                    iotUnBindListener.onFailed(-2, "unbindDevice refreshList -- no found device");
                }
            }

            @Override
            public void onFailure(int code, @NonNull String result) {
                Logger.e(tag, "unbindDevice refreshList onFailure " + code + " result=" + result);
                iotUnBindListener.onFailed(-1, "unbindDevice refreshList onFailure " + code);
            }
        });
    }

    /**
     * Runs updateConfigByUser on BleDeviceManager's thread, so the token check and config update
     * do not block the caller.
     */
    public void scheduleUpdateConfig() {
        BleDeviceManager.post(this::updateConfigByUser);
    }

    /**
     * Asks PluginStateManager for a config update, forced when deInit left the persisted flag set.
     * Success clears that flag. Success, or a -1 failure whose detail is "no need update", marks
     * the config fresh with the current time and releases a waiting waitForPluginUpdate. Any other
     * failure leaves the flag false, and a waiter runs into its 10-second timeout.
     */
    public final void updateConfig() {
        boolean needForceUpdate = StoreUtil.getBooleanOrDefault("KEY_NEED_FORCE_UPDATE_CONFIG", false);
        Logger.d(tag, "updateConfig start " + needForceUpdate);
        PluginStateManager.getInstance().updateConfig(needForceUpdate, new PluginConfigListener() {
            @Override
            public void onSuccess(boolean deviceListChanged, boolean developerListChanged) {
                Logger.d(tag, "updateConfig onSuccess deviceListChanged: " + deviceListChanged + ", developerListChanged: " + developerListChanged);
                StoreUtil.removeKey("KEY_NEED_FORCE_UPDATE_CONFIG");
                pluginInfoUpdated = true;
                pluginInfoUpdateTime = SystemClock.elapsedRealtime();
                if (updateLatch != null) {
                    updateLatch.countDown();
                }
            }

            @Override
            public void onFailure(CoreError error) {
                Logger.e(tag, "updateConfig onFailure: " + error);
                if (error != null && error.getCode() == -1 && TextUtils.equals(error.getDetail(), "no need update")) {
                    pluginInfoUpdated = true;
                    pluginInfoUpdateTime = SystemClock.elapsedRealtime();
                    if (updateLatch != null) {
                        updateLatch.countDown();
                    }
                }
            }
        });
    }

    /**
     * Host hooks for the SDK. A token refresh request is answered on BleDeviceManager's thread by
     * invalidating the cached token and fetching a new one. Without a callback nothing is
     * refreshed.
     */
    public class HostApiCallback implements CoreHostApi {
        @Override
        public void onUnAuthorized() {
            Logger.d(tag, "LocalHostApi onUnAuthorized");
        }

        @Override
        public void refreshServiceToken(@NonNull String serviceId, @NonNull String userId, @Nullable ResultCallback<SmartTokenInfo> callback) {
            Logger.d(tag, "LocalHostApi refreshServiceToken sid=" + serviceId + ", userId=" + userId + " callback=" + callback);
            if (callback != null) {
                BleDeviceManager.post(() -> runTokenCallback(callback));
            }
        }

        public final void runTokenCallback(ResultCallback<SmartTokenInfo> callback) {
            completeTokenRequest(callback);
        }
    }

    /**
     * Turns the SDK's connection broadcasts into channel events. Status 16 counts as connected;
     * any other status, including a missing extra, which reads as 0, counts as disconnected.
     */
    public class IotEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xiaomi.smarthome.bluetooth.connect_status_changed".equals(action)) {
                int connectCode = intent.getIntExtra("key_connect_status", 0);
                boolean connect = (16 == connectCode);
                String mac = intent.getStringExtra("key_device_address");
                ChannelInfo channelInfo = new ChannelInfo(mac);
                String fid = getFidByMac(channelInfo);
                channelInfo.setFid(fid);
                Logger.d(tag, "IotEventReceiver onReceive connect=" + connect + " mac=" + mac);

                if (!connect && !TextUtils.isEmpty(mac)) {
                    // On disconnect the stored spec info and connection state are dropped, so the
                    // next sendCommand scans and connects again.
                    IotDeviceManager.INSTANCE.removeSpecInfo(mac);
                    didByAddress.remove(mac);
                    // remove both reads and clears the binding marker. A true value means this
                    // disconnect came from bindDeviceInner's own disconnect after PSK auth, so
                    // listeners are not told and keys are kept.
                    boolean isIotBinding = Boolean.TRUE.equals(bindingStatusMap.remove(mac));
                    if (isIotBinding) {
                        Logger.d(tag, "IotEventReceiver onReceive disconnect isBinding return mac=" + mac);
                        return;
                    }
                    // A real disconnect is announced to CmdSender and the channel's key info is
                    // released.
                    CmdSender.INSTANCE.notifyDisconnected("channel_iot", fid, mac, "iot conn disconnected");
                    Logger.d(tag, "IotEventReceiver onReceive releaseKeys mac=" + mac);
                    releaseKeyInfo(channelInfo);
                } else if (connect && !TextUtils.isEmpty(mac)) {
                    CmdSender.INSTANCE.notifyConnected("channel_iot", fid, mac);
                }
            }
        }
    }

}
