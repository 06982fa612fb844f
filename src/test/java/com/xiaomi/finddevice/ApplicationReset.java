package com.xiaomi.finddevice;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardManager;

/**
 * Robolectric creates the manifest's Application anew for every test, in one process, while the
 * app's onCreate and the keyguard manager it starts (like a second start in one process on a
 * phone) refuse to run when their static instance is already set. Before each test's application
 * is created, the previous test's instances, and the account name it cached, are forgotten (as are the
 * batch job a previous test left running, its fid, token, find-device status manager and credential
 * manager, which a phone's new process would not have), and the
 * phone's secure storage service is registered, as a phone's system has it before any app starts.
 * Registered in META-INF/services.
 */
public class ApplicationReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        awaitPreviousBackgroundWork();
        // The broadcast state manager (a static final instance) drops the location client it made for the
        // previous test's app, whose client singletons are forgotten below.
        if (Application.instance != null) {
            ble.broadcast.BroadcastDeviceStateManager.INSTANCE.locationClient = null;
            // and its worker, which may still wait (up to 30 s) on the location that the previous test's broadcast of a
            // device nearby asked for: a new process starts its own
            try {
                ble.broadcast.BroadcastDeviceStateManager broadcasts = ble.broadcast.BroadcastDeviceStateManager.INSTANCE;
                broadcasts.workerThread = new android.os.HandlerThread("broadcast-state-thread");
                broadcasts.workerThread.start();
                Field worker = ble.broadcast.BroadcastDeviceStateManager.class.getDeclaredField("workerHandler");
                worker.setAccessible(true);
                worker.set(broadcasts, new android.os.Handler(broadcasts.workerThread.getLooper()));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // and the BLE stack it built on its context (a new process builds it anew)
            app.device.command.BleDeviceManager.INSTANCE.bleWrapper = null;
            // (the new stack gets the connection manager's callback only when start registers it anew)
            app.device.command.BleDeviceManager.INSTANCE.connManagerRegistered = false;
            // whose Bluetooth state receiver registers once per process (a static flag): left set, the new
            // stack's receiver never joins this test's app and never hears Bluetooth turn on
            com.zenlero.wrapper.btcommon.BluetoothAdapterStateReceiver.receiverRegistered = false;
            // nor tells the device lists of a main page that a previous test left open (a static final
            // instance): laid out again, they read the fid on the main thread while this test turns on
            try {
                Field lists = com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness.class
                        .getDeclaredField("deviceListUpdateListeners");
                lists.setAccessible(true);
                ((java.util.List<?>) lists.get(com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness.getInstance())).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // nor its links through the continuity and pair services (static instances, made anew by a new process):
            // the Lyra device states and their networking client, the watch's topic, the iPhone's channels, the pair
            // service's managers and the watch seeker's watch and channel
            devicepair.state.LyrDeviceStateManager lyra = devicepair.state.LyrDeviceStateManager.getInstance();
            lyra.resetInitialized();
            lyra.networkingManager = null;
            lyra.deathCallbackRegistered = false;
            lyra.dataLoaded = false;
            lyra.entityMap.clear();
            lyra.locationClient = null;
            app.command.CmdManagerLyrWatch.getInstance().reset();
            app.command.CmdManager.getInstance().resetInitialized();
            app.command.CmdManager.getInstance().channels.clear();
            for (String manager : new String[] {"mBoundService", "mAclSubscriptionService", "mAclConnectionService", "mKeepAliveService"}) {
                forget(devicepair.state.PairedDeviceStateManager.getInstance(), manager);
            }
            forget(com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.SeekerLyraManager.getInstance(), "onlineDevice");
            forget(com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.SeekerLyraManager.getInstance(), "channel");
        }
        Application.instance = null;
        // nor the AirPods state manager made on it (its location client and cached states)
        forget(airpods.AirpodsDeviceStateManager.class, "instance");
        app.device.common.AccountHelper.clearCache();
        // nor the device identity it read from the previous test's host (its Android id)
        forget(miui.cloud.common.XDeviceInfo.class, "sCached");
        HostServices.addSecureStorage();
        HostServices.addKeyStore();
        HostServices.addStorage();
        com.xiaomi.finddevice.v2.job.BatchJobService.running = false;
        app.bluetooth.DeviceFidManager.cachedFid = "";
        account.auth.CloudAuthClient.cachedAuthToken = null;
        forget(FindDeviceKeyguardManager.class, "sInstance");
        forget(com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal.class, "sInstance");
        forget(com.xiaomi.finddevice.v2.DeviceTypeBasedFactory.class, "sDeviceCredentialManager");
        // (the TrustZone credential is made anew, as a new process's class initializer makes it)
        set(com.xiaomi.finddevice.v2.DeviceCredentialTZ.class, "sInstance", new com.xiaomi.finddevice.v2.DeviceCredentialTZ());
        // nor the status service binder, cloud-control config or product policy of the previous test's app
        forget(com.xiaomi.finddevice.v2.FindDeviceStatusManagerService.class, "sBinder");
        forget(com.xiaomi.finddevice.v2.data.CloudControlConfig.class, "sConfigs");
        forget(app.bluetooth.NativePolicy.class, "instance");
        // nor its tracking session and alarm queue, or ringing
        com.xiaomi.finddevice.v2.track.TrackManager.instance = null;
        app.persistent.PersistentAppTaskManager.managers.remove(com.xiaomi.finddevice.v2.track.TrackManager.TAG);
        forget(com.xiaomi.finddevice.coreserver.business.noise.NoiseServiceManager.class, "sInstance");
        forget(com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness.class, "sInstance");
        forget(com.xiaomi.finddevice.coreserver.business.noise.MiuiHeadsetServiceManager.class, "sInstance");
        com.xiaomi.finddevice.v2.command.NoiseDialogManager.instance = null;
        // nor when it last located itself on a local trigger
        com.xiaomi.finddevice.v2.command.LocateTrigger.lastLocateTime = 0;
        app.persistent.AlarmScheduler.INSTANCE = new app.persistent.AlarmScheduler();
        // nor the location clients made on the previous test's app (their fixes come from its location manager)
        forget("com.xiaomi.finddevice.coreserver.business.location.AndroidLocationClient", "sInstance");
        forget("com.xiaomi.finddevice.coreserver.business.location.AutoNaviLocationClient", "sInstance");
        forget("com.xiaomi.finddevice.coreserver.business.location.BaiduLocationClient", "sInstance");
        // nor the continuity networking client bound by the previous test's app
        forget(com.xiaomi.continuity.networking.NetworkingManager.class, "instance");
        // nor its continuity service manager, channel and message-center clients
        forget(app.continuity.ContinuityServiceManager.class, "instance");
        forget(com.xiaomi.continuity.channel.ChannelManager.class, "instance");
        forget("com.xiaomi.continuity.channel.ContinuityConnectionManager", "sInstance");
        forget(messagecenter.PublisherManager.class, "instance");
        // nor the smart-home model configs the previous test's phone held
        plugin.PluginStateManager.getInstance().clear();
        if (app.command.IotCmdManager.instance != null) {
            app.command.IotCmdManager.instance.pluginInfoUpdated = false;
        }
        // nor its WorkManager (each app's start initializes its own, as in a new process)
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        // nor the watch seeker's link, which the new start readies again
        try {
            Field seekerReady = com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.WatchSeekerBusiness.class.getDeclaredField("hasInit");
            seekerReady.setAccessible(true);
            seekerReady.setBoolean(com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.WatchSeekerBusiness.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // nor the previous test's services that still heard mission ends, nor its missions
        com.xiaomi.finddevice.coreserver.MissionDriver.forgetServices();
        // and no mission service that a previous test left stopping
        try {
            Field finishing = com.xiaomi.finddevice.coreserver.CoreWorkService.class.getDeclaredField("finishing");
            finishing.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) finishing.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(String owner, String name) {
        try {
            forget(Class.forName(owner), name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A batch job or command the previous test left running (on the AsyncTask or find-device pools)
     * would otherwise take this test's status and credential managers while it holds the previous
     * test's, against this test's open: a lock-order deadlock that a phone's one process never has.
     */
    private static void awaitPreviousBackgroundWork() {
        java.util.concurrent.ThreadPoolExecutor[] pools = {(java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                finddevice.FindExecutor.FOREGROUND, finddevice.FindExecutor.BACKGROUND};
        for (int i = 0; i < 400 && java.util.Arrays.stream(pools).anyMatch(pool -> pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void forget(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(Class<?> owner, String name) {
        set(owner, name, null);
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
