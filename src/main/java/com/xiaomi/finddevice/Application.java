/*
 * Application subclass that brings up the whole app process. attachBaseContext schedules the boot
 * batch job and creates the init latch; onCreate then finds which process it runs in, sets up
 * logging, statistics and SDK hooks, and starts the device-state managers. Account, tracking and
 * Bluetooth state wiring runs only in the main process, and work that needs the user unlocked is
 * skipped while the user is locked. The static instance and initLatch are the shared state:
 * getInstance returns null until onCreate assigns it, and awaitInit callers block until the final
 * step of onCreate counts the latch down.
 */
package com.xiaomi.finddevice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.MiuiLocationManagerProxy;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PowerExemptionManager;
import android.os.UserManager;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import sdk.log.LogFactory;
import devicecredential.DeviceCredentialStub;
import devicecredential.DeviceIdUtil;
import app.persistent.PersistentAppTaskManager;
import app.device.common.BluetoothScanManager;
import app.device.common.OwnerChecker;
import dv.ChannelInit;
import net.dalvebex.TrafficManager;
import f8.SdkInitializer;
import androidx.annotation.NonNull;
import airpods.AirpodsDeviceStateManager;
import account.service.AppContextHolder;
import brivator.stat.NetStatSender;
import ble.broadcast.BroadcastDeviceStateManager;
import app.device.command.BleDeviceManager;
import devicepair.state.IphoneStateManager;
import devicepair.state.LyrDeviceStateManager;
import devicepair.state.PairedDeviceStateManager;
import battery.MmaDeviceStateManager;
import accountutil.AccountManager2;
import app.bluetooth.util.AppContextUtils;
import app.stat.StatInitializer;
import app.bluetooth.AccountHelper;
import app.bluetooth.ActivityTracker;
import app.bluetooth.BluetoothInitializer;
import app.bluetooth.BluetoothSupport;
import app.proxy.Logger;
import uh.PushLogging;
import finddevice.FindExecutor;
import crypto4.AcProvider;

import com.xiaomi.finddevice.common.PriviledgedProc;
import com.xiaomi.finddevice.coreserver.business.cloudconfig.CloudConfigBusiness;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.status.StatusBusiness;
import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness;
import com.xiaomi.finddevice.coreserver.business.sync.ReportOfflineBroadCastBusiness;
import com.xiaomi.finddevice.coreserver.business.sync.SyncTimeBusiness;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.WatchSeekerBusiness;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.ShareMemberManager;
import com.xiaomi.finddevice.v2.PipeLayerConfigImpl;
import com.xiaomi.finddevice.v2.RebootClearStorage;
import com.xiaomi.finddevice.v2.command.NotificationService;
import com.xiaomi.finddevice.v2.command.NoiseDialogManager;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import com.xiaomi.finddevice.v2.track.TrackManager;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardManager;
import com.xiaomi.finddevice.v2.ui.FindDeviceSysNotificationReceiver;
import com.xiaomi.finddevice.v2.utils.BluetoothStateHelper;
import com.xiaomi.micloudsdk.stat.MiCloudNetEventStatInjector;
import com.xiaomi.passport.accountmanager.AccountManagerInitializer;

import java.security.Security;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miuix.autodensity.AutoDensityConfig;
import miuix.autodensity.IDensity;

public class Application extends miuix.app.Application implements IDensity, Configuration.Provider {

    public static final String PROC_STARTED_ACTION = "com.xiaomi.finddevice.proc_started";

    public static final String STARTED_KEY = "started";
    public static final String IS_FIRST_START_KEY = "is_first_start";

    /**
     * Set in onCreate before initWorkManager reads isUserUnlocked from it, so initWorkManager must
     * not run earlier.
     */
    public UserManager userManager;
    /**
     * Filled by determineProcessName; both stay at their defaults (null and false) if no running
     * process matches this pid.
     */
    public String processName;
    public boolean isMainProcess;
    /**
     * Assigned partway through onCreate, so code running before that assignment, including the
     * DeviceDataManager and ShareMemberManager init calls, sees null from the accessors.
     */
    public static Application instance;
    // Released once onCreate has finished initializing.
    public static CountDownLatch initLatch;

    /**
     * getInstance, getCurrent and get all return the same static field.
     */
    public static Application getInstance() {
        return instance;
    }

    public static Application getCurrent() {
        return instance;
    }

    public static Application get() {
        return instance;
    }

    /**
     * Returns true only when the global setting is exactly 1, so 0, 2 or a missing setting give
     * false, and any exception while reading also falls back to false.
     */
    public static boolean isDebugFindDevice(Context context) {
        boolean value = false;
        try {
            int setting = Settings.Global.getInt(context.getContentResolver(), "debug_find_device", 0);
            if (setting == 1) {
                value = true;
            }
        } catch (Exception e) {
        }
        Logger.debug("isDebugFindDevice:" + value);
        return value;

    }

    /**
     * Read-and-clear: the first call sees the default true, stores false and returns true, and
     * later calls return false until the stored flag is gone again.
     */
    public static boolean isFirstStart(Context context) {
        boolean isFirstStart = RebootClearStorage.get(context).getBoolean(IS_FIRST_START_KEY, true);
        if (isFirstStart) {
            RebootClearStorage.get(context).edit().putBoolean(IS_FIRST_START_KEY, false).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops NotificationService and cancels the notification with the fixed id; onCreate calls
     * this in every process, not just the main one.
     */
    public static void stopNotificationService(Context context) {
        context.stopService(new Intent(context, NotificationService.class));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1003);
    }

    /**
     * Blocks until onCreate counts the latch down; if onCreate throws before its last line, this
     * never returns, and calling it before attachBaseContext hits a null latch.
     */
    public static void awaitInit() throws InterruptedException {
        initLatch.await();
    }

    /**
     * @see CountDownLatch#await(long, TimeUnit)
     */
    public static boolean awaitInitWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        // Copied to a local so the null check and the await use the same latch object.
        CountDownLatch latch = initLatch;
        // Null means attachBaseContext has not run yet, reported as a failed wait rather than an
        // exception.
        if (latch == null) {
            return false;
        }
        return latch.await(timeout, unit);
    }

    /**
     * Called by BootCompleteReceiver on BOOT_COMPLETED: runs the boot batch job unless it is
     * already scheduled (attachBaseContext schedules it when the process starts after a reboot).
     */
    public static void notifyBootComplete() {
        BatchJobService.runAfterBootIfIdle(getInstance());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Only logs for a non-owner user; execution carries on to the boot job and latch creation
        // either way.
        if (!OwnerChecker.isOwner()) {
            Logger.info("Not owner user, do nothing. ", "UserId: ", OwnerChecker.getUserId());
        }
        BatchJobService.runAfterBootIfIdle(base);
        // Created here because attachBaseContext runs before onCreate, so the latch exists by the
        // time onCreate reaches countDown and waiters can find it early.
        initLatch = new CountDownLatch(1);
    }

    @Override
    public boolean shouldAdaptAutoDensity() {
        return true;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads this through Configuration.Provider, and initWorkManager also passes
        // it explicitly to WorkManager.initialize.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(4)
                .build();
    }

    public final void initTracking() {
        Logger.info("called. ");
        // The refresh runs on the foreground executor, so initTracking returns before tracking has
        // been refreshed.
        FindExecutor.getForeground().execute(new Runnable() {
            @Override
            public void run() {
                TrackManager.getInstance(getInstance()).refresh();
            }
        });

        // Because isFirstStart clears its flag, notifications are re-shown only on the call that
        // consumes it, not on every process start.
        if (isFirstStart(this)) {
            FindDeviceSysNotificationReceiver.requestReshowAll(this);
        }
    }

    public boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public final void determineProcessName() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps =
                activityManager.getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();

        // Matches this process by pid; isMainProcess is true only when the process name equals the
        // package name, so named secondary processes get false.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == myPid) {
                isMainProcess = packageName.equals(procInfo.processName);
                processName = procInfo.processName;
                break;
            }
        }
    }

    public final void whitelistForDoze() {
        // The allow-list call is deferred until the main looper first goes idle, keeping it off
        // the startup path.
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Logger.verbose("#initWhenIdle: start");
                // Uses Integer.MAX_VALUE as the duration in milliseconds, the largest value the
                // parameter can hold.
                Application.getInstance().getSystemService(PowerExemptionManager.class)
                        .addToTemporaryAllowList("com.xiaomi.finddevice",
                                0,
                                "add finddevice for doze", Integer.MAX_VALUE);
                // Returning false removes the idle handler, so the allow-list request is made once
                // per call to whitelistForDoze.
                return false;
            }
        });
    }

    public final void initWorkManager() {
        try {
            // Skipped entirely while the user is locked, so WorkManager is not initialized in that
            // process start.
            if (userManager.isUserUnlocked()) {
                Logger.debug("WorkManager initialized");
                WorkManager.initialize(this, getWorkManagerConfiguration());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("Application create " + getProcessName());
        // Guards against a second onCreate in the same process; the check runs before instance is
        // assigned further down.
        if (instance != null) {
            throw new RuntimeException("Application.onCreate() called multiple times");
        }
        AutoDensityConfig.init(this);
        DeviceDataManager.INSTANCE.init(getApplicationContext());
        ShareMemberManager.getInstance().init(getApplicationContext());
        instance = this;
        userManager = (UserManager) getSystemService(USER_SERVICE);
        ChannelInit.init();

        // Must precede initLogging and the main-process branch, both of which read isMainProcess.
        determineProcessName();

        TrafficManager.init(this);

        initLogging();
        MiuiLocationManagerProxy.setInvokeMonitor(new LocationMonitor());
        AppContextUtils.INSTANCE.init(this);
        NetStatSender.setAppContext(getApplicationContext());
        StatInitializer.init(this);
        SdkInitializer.init(this);
        MiCloudNetEventStatInjector.getInstance().init(new NetStatSender.NetEventCallback());

        if (!OwnerChecker.isOwner()) {
            Logger.info("Not owner user, do nothing. ", "UserId: " + OwnerChecker.getUserId());
        }

        if (isMainProcess) {
            initWorkManager();
            // Position 1 makes AcProvider the most preferred JCA provider; insertProviderAt leaves
            // the list unchanged if a provider with the same name is already installed.
            Security.insertProviderAt(new AcProvider(), 1);
            PersistentAppTaskManager.setContext(this);
            com.xiaomi.finddevice.common.task.PersistentAppTaskManager.attachContext(this);
            AccountManager2.init(this);
            FindDeviceKeyguardManager.init(this);
            initTracking();
            BroadcastDeviceStateManager.getInstance().init();
            MmaDeviceStateManager.Companion.getInstance().init();
            LyrDeviceStateManager.getInstance().init();
            IphoneStateManager.getInstance().init();
            AirpodsDeviceStateManager.Companion.getInstance().init();
            CloudConfigBusiness.getInstance().fetchCloudConfig(this);
            StatusBusiness.getInstance().checkFirstRun();
            // Device id lookup happens off the main thread, so AccountHelper has no id until that
            // task finishes.
            initAsync(this);
            NoiseDialogManager.getInstance().register(this);
            ReportOfflineBroadCastBusiness.getInstance().startSyncAccessoryMission(this);
            SyncTimeBusiness.getInstance().startSyncTimeMission();
            BluetoothStateHelper.getInstance().register(getCurrent());
            BluetoothStateHelper.getInstance().addListener(BluetoothScanManager.INSTANCE);
        }

        whitelistForDoze();
        stopNotificationService(this);

        // Account, watch-seeker, policy, lost-notify and BLE start-up wait for an unlocked user;
        // in a locked start only the pipe-layer config below is set on BleDeviceManager.
        if (userManager.isUserUnlocked()) {
            AccountManagerInitializer.init(this, true);
            AppContextHolder.init(this);
            WatchSeekerBusiness.getInstance().initClientServer();
            ThingsPolicyBusiness.getInstance().requestPolicyIfNeeded(this);
            LostNotifyBusiness.getInstance().initNearManager();
            BleDeviceManager.INSTANCE.start(this);
        }

        // Set in every process and whether or not the user is unlocked, after any
        // BleDeviceManager.start call above.
        BleDeviceManager.INSTANCE.setPipeLayerConfig(new PipeLayerConfigImpl(this));

        PairedDeviceStateManager.getInstance().startInit();
        BluetoothInitializer.INSTANCE.init();
        this.registerActivityLifecycleCallbacks(new ActivityTracker());
        // Last step, so awaitInit callers resume only after every synchronous init above has
        // returned, though executor tasks may still be running.
        initLatch.countDown();
    }

    public final void registerPrivilegedService() {
        try {
            // The checked OperationFailedException is rethrown unchecked, so a failed registration
            // propagates as a RuntimeException from the caller.
            PriviledgedProc.addService("miui.sedc", new DeviceCredentialStub(this));
        } catch (PriviledgedProc.OperationFailedException e) {
            throw new RuntimeException("addService failed. ", e);
        }
    }

    public void initAsync(Context appContext) {
        FindExecutor.getForeground().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the foreground executor; appContext is captured from the parameter, and
                // onCreate passes the Application itself.
                AccountHelper.setDeviceId(appContext, DeviceIdUtil.getDeviceId(appContext));
            }
        });
    }

    /**
     * Unboxes the Boolean, so passing null throws NullPointerException.
     */
    public void setEnabled(Boolean enableStatus) {
        enabled = enableStatus;
    }

    public final void initLogging() {
        // Starts as the splitting sender; the condition below decides what wraps or replaces it
        // before it becomes the Logger delegate.
        Logger.LogSink sink = LogFactory.createSplittingLogSender();
        // With Bluetooth support or the debug setting on, the log manager wraps the splitting
        // sender; otherwise it wraps a no-op sender and is itself wrapped in a formatted sender.
        if (BluetoothSupport.isSupported(this) || isDebugFindDevice(this)) {
            sink = LogFactory.createLogManager(getApplicationContext(), isMainProcess, getPackageName(), sink);
        } else {
            Logger.LogSink noop = LogFactory.createNoopLogSender();
            sink = LogFactory.createFormattedLogSender(LogFactory.createLogManager(getApplicationContext(), isMainProcess, getPackageName(), noop));
        }
        Logger.setDelegate(sink);

        // Copied into a final local because sink is reassigned above and the anonymous logger must
        // capture an effectively final variable.
        final Logger.LogSink sinkRef = sink;
        PushLogging.setLogger(getApplicationContext(), new app.logging2.Logger() {
            // Info messages from the push SDK are dropped; only error and debug messages reach the
            // sink.
            @Override
            public void info(String s) {
            }

            @Override
            public void error(String s, Throwable t) {
                // The throwable is appended to the message as text, so it reaches the sink only as
                // its toString, with no stack trace.
                sinkRef.write(6, "MiPushSDK", s + ":" + t);
            }

            @Override
            public void debug(String s) {
                sinkRef.write(4, "MiPushSDK", "" + s);
            }
        });
    }
}
