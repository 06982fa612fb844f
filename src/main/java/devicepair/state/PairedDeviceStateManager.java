/*
 * Keeps one process-wide connection to four remote pairing services obtained through
 * RaltaZaManager, and builds pairing, ACL link and keep-alive queries and commands on top of them.
 * startInit hands doInit to a single-thread executor, which fetches the four services, registers
 * the two event dispatchers and replays the last subscribe and keep-alive request. The
 * lock-guarded initializing and initialized flags let each public call block in waitForInit until
 * that attempt ends. When the remote binder dies, all four references are cleared and init runs
 * again. Remote ACL and active-state events are fanned out to listeners held in copy-on-write
 * lists, and failed registrations are retried on the main looper with growing delays.
 */
package devicepair.state;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import app.bluetooth.util.AppContextUtils;
import app.proxy.Logger;

import elrilor.RaltaZaManager;

import pairservice.aidl.IAclConnectionListener;
import pairservice.aidl.IActiveListener;
import pairservice.aidl.IConnectionStateManager;
import pairservice.aidl.IDataReceiver;
import pairservice.aidl.ISubManager;
import pairservice.aidl.ISubscribeResult;
import pairservice.aidl.KeepAliveManager;
import pairservice.aidl.PairManager;

import com.xiaomi.dist.pairservice.common.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PairedDeviceStateManager {
    private static final String logTag = "PairedDeviceStateManager";

    /**
     * Key passed with every subscribe, unsubscribe and setKeepAlive call in this class, so all
     * requests made here share this one key.
     */
    private static final String findPhoneKey = "find_phone";

    // retry逻辑使用指数退避重试，间隔公式：1 * 2^retryCount 秒
    private static final long retryBaseDelayMs = 1000;      // 基础延迟 1 秒（以毫秒为单位）
    /**
     * Together with the doubling delay, one registration gets at most three retries after its
     * first attempt.
     */
    private static final int maxRetryCount = 3;            // 最大重试次数 3 次
    /**
     * Bound on each of the four Future.get calls in doInit, so one init attempt can take about 12
     * s before it gives up.
     */
    private static final long initTimeoutMs = 3000;
    /**
     * Bound on a single wait in waitForInit; it is shorter than a slow init can take, so a caller
     * may see false while that init is still running.
     */
    private static final long waitInitTimeoutMs = 3000;

    /**
     * Retry registrations are posted here, so they run on the main thread, where the null-service
     * branch of the register methods can block in waitForInit for up to waitInitTimeoutMs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Added to RaltaZaManager on each init that passes the feature check; clearing all four
     * references makes the public methods see null and take their re-init path until the new init
     * sets them again.
     */
    private final RaltaZaManager.BinderDeathListener milinkDeathListener = new RaltaZaManager.BinderDeathListener() {
        @Override
        public void onBinderDied() {
            Logger.d(logTag, "milink died, re init");
            mBoundService = null;
            mAclSubscriptionService = null;
            mAclConnectionService = null;
            mKeepAliveService = null;
            startInit();
        }
    };

    /**
     * Guards initializing and initialized and is the monitor that doInit notifies and waitForInit
     * waits on; initialized means the last attempt ended, not that it succeeded, which is why
     * callers recheck the service fields afterwards.
     */
    private final Object lock = new Object();
    // 是否正在处理init
    private boolean initializing = false;
    // 是否init完成
    private boolean initialized = false;

    /**
     * A single worker runs doInit, so attempts never overlap on the executor, and the initializing
     * flag keeps a second one from being queued while one runs.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private PairedDeviceStateManager() {
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, on the first
     * getInstance call, and JVM class initialization makes that creation happen once across
     * threads.
     */
    static class InstanceHolder {
        private static final PairedDeviceStateManager INSTANCE = new PairedDeviceStateManager();

        public static PairedDeviceStateManager getInstance() {
            return INSTANCE;
        }
    }

    public static PairedDeviceStateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * acl listener
     */
    public interface AclListener {
        /**
         * acl链路连上
         */
        void onAclConnected(String deviceId);

        /**
         * acl链路断开
         */
        void onAclDisconnected(String deviceId);
    }

    /**
     * 活跃态 listener
     */
    public interface ActiveListener {
        /**
         * 设备活跃态变更，true 表示活跃态 false 表示非活跃态
         */
        void onActiveChanged(String deviceId, boolean isActive);
    }

    /**
     * Each service reference is written by doInit and nulled by the death listener; volatile lets
     * calling threads see those writes without taking the lock.
     */
    private volatile PairManager mBoundService;
    private volatile ISubManager mAclSubscriptionService;
    private volatile IConnectionStateManager mAclConnectionService;
    private volatile KeepAliveManager mKeepAliveService;
    /**
     * One device id shared by subscribeAcl and keepAlive, whichever ran last;
     * reSubscribeAndKeepAlive replays both requests for it. For example, subscribeAcl("A") then
     * keepAlive("B", true) makes a re-init subscribe and keep alive B.
     */
    private volatile String mDeviceId;
    /**
     * Both flags start true, so once either method sets mDeviceId, a re-init restores the
     * subscription and keep-alive unless unsubscribeAcl or keepAlive(..., false) turned one off.
     */
    private volatile boolean mKeepAliveEnabled = true;
    private volatile boolean mSubscribed = true;

    /**
     * One dispatcher of each kind is created here, so every registration, including retries and
     * re-inits, hands the remote service the same binder object.
     */
    private final IAclConnectionListener aclConnectionListener = new AclEventDispatcher();
    private final IActiveListener activeChangeListener = new ActiveEventDispatcher();

    /**
     * Copy-on-write lists let the dispatchers iterate on binder threads while listeners are added
     * or removed, each loop walking a snapshot.
     */
    private final List<AclListener> aclListeners = new CopyOnWriteArrayList<>();
    private final List<ActiveListener> activeListeners = new CopyOnWriteArrayList<>();

    /**
     * Forwards each ACL event from the remote service, in add order, to every registered
     * AclListener on the thread that delivered it.
     */
    private class AclEventDispatcher extends IAclConnectionListener.Stub {
        @Override
        public void onAclConnected(String deviceId) throws RemoteException {
            Logger.d(logTag, "onAclConnected, deviceId = " + deviceId + ", listeners size is " + aclListeners.size());
            for (AclListener listener : aclListeners) {
                listener.onAclConnected(deviceId);
            }
        }

        @Override
        public void onAclDisconnected(String deviceId) throws RemoteException {
            Logger.d(logTag, "onAclDisconnected, deviceId = " + deviceId + ", listeners size is " + aclListeners.size());
            for (AclListener listener : aclListeners) {
                listener.onAclDisconnected(deviceId);
            }
        }
    }

    /**
     * Forwards active-state changes the same way to every registered ActiveListener.
     */
    private class ActiveEventDispatcher extends IActiveListener.Stub {
        @Override
        public void onActiveChanged(String deviceId, boolean isActive) throws RemoteException {
            Logger.d(logTag, "onActiveChanged, deviceId = " + deviceId + ", isActive = " + isActive + ", listeners size is " + activeListeners.size());
            for (ActiveListener listener : activeListeners) {
                listener.onActiveChanged(deviceId, isActive);
            }
        }
    }

    /**
     * 开始初始化并尝试注册所有 listener
     */
    public void startInit() {
        // The check and set happen under lock so concurrent callers start at most one attempt;
        // clearing initialized makes waitForInit block until this attempt ends.
        synchronized (lock) {
            if (initializing) {
                Logger.d(logTag, "init is running, return");
                return;
            }
            initializing = true;
            initialized = false;
        }
        executor.execute(this::doInit);
    }

    private void doInit() {
        Logger.d(logTag, "init start");
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, init stop");
            // With the feature off, the attempt is marked finished so waiters wake at once and
            // then return through their own feature checks.
            synchronized (lock) {
                initializing = false;
                initialized = true;
                lock.notifyAll();   // 不支持查找，等同于完成 init
            }
            return;
        }
        RaltaZaManager raltaZaManager = RaltaZaManager.getInstance(AppContextUtils.getAppContext());
        raltaZaManager.addDeathListener(milinkDeathListener);
        // All four futures are obtained before waiting on any; each get then has its own 3 s
        // bound.
        Future<PairManager> pairSessionFuture = raltaZaManager.getPairSession();
        Future<ISubManager> pairTargetFuture = raltaZaManager.getPairTarget();
        Future<IConnectionStateManager> pairDeviceInfoFuture = raltaZaManager.getPairDeviceInfo();
        Future<KeepAliveManager> pairStatusFuture = raltaZaManager.getPairStatus();
        try {
            // A failed or timed-out get skips the rest of the try block, leaving later fields
            // unchanged and registering nothing; the finally block still marks the attempt
            // finished.
            mBoundService = pairSessionFuture.get(initTimeoutMs, TimeUnit.MILLISECONDS);
            mAclSubscriptionService = pairTargetFuture.get(initTimeoutMs, TimeUnit.MILLISECONDS);
            mAclConnectionService = pairDeviceInfoFuture.get(initTimeoutMs, TimeUnit.MILLISECONDS);
            mKeepAliveService = pairStatusFuture.get(initTimeoutMs, TimeUnit.MILLISECONDS);
            // 尝试注册所有listener
            registerAclConnectionListener(0);
            registerActiveListener(0);

            // Replayed after registration so that a service reached again after binder death once
            // more holds the last subscribe and keep-alive request.
            reSubscribeAndKeepAlive();
            Logger.d(logTag, "init finished");
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.e(logTag, "get managers error,", e);
        } finally {
            // Runs on success and on failure, so waiters are woken and a later startInit can
            // begin.
            synchronized (lock) {
                initializing = false;
                initialized = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * @return true-初始化完成
     */
    private boolean waitForInit() {
        synchronized (lock) {
            // Not initializing means no attempt is pending, so there is nothing to wait for even
            // if the services are null; callers check that themselves.
            if (initialized || !initializing) {
                // 已经初始化完成 或者 不处于初始化状态返回
                return true;
            } else {
                try {
                    // One bounded wait: if doInit is still inside its second or later get after 3
                    // s, initialized is still false and the caller gives up.
                    lock.wait(waitInitTimeoutMs);
                    return initialized; // 初始化完成
                } catch (InterruptedException e) {
                    Logger.d(logTag, "waitForInit interrupted", e);
                    return false;   // 等待被中断
                }
            }
        }
    }

    /**
     * 注册acl回调，如果已获取服务则直接注册，否则重新初始化后注册，失败时触发重试
     */
    private synchronized void registerAclConnectionListener(int retryCount) {
        // Synchronized on the instance, separate from lock, so register calls from init and from
        // main-thread retries run one at a time.
        if (mAclConnectionService == null) {
            Logger.e(logTag, "mConnectionStateManager == null");
            // When doInit itself calls this, initializing is still true; returning here keeps the
            // executor thread from waiting in waitForInit on the init it is running.
            synchronized (lock) {
                if (initializing) {
                    Logger.e(logTag, "init is running, mConnectionStateManager is null, init may have failed");
                    return;
                }
            }
            // Otherwise a fresh init is started and awaited before registering directly on the new
            // service.
            startInit();
            if (waitForInit() && mAclConnectionService != null) {   // 等待初始化完成
                try {
                    mAclConnectionService.registerListener(aclConnectionListener);
                } catch (RemoteException e) {
                    Logger.e(logTag, "registerAclConnectionListener error after re-init, retry.", e);
                    // The retry keeps the count passed in, and scheduleAclRegistration decides
                    // whether another attempt is allowed.
                    scheduleAclRegistration(retryCount);
                }
            } else {
                Logger.e(logTag, "mConnectionStateManager is still null after re-init");
            }
            return;
        }
        try {
            mAclConnectionService.registerListener(aclConnectionListener);
        } catch (RemoteException e) {
            Logger.e(logTag, "registerAclConnectionListener error, retry.", e);
            scheduleAclRegistration(retryCount);
        }
    }

    /**
     * 注册活跃态回调，如果已获取服务则直接注册，否则重新初始化后注册，失败时触发重试
     */
    private synchronized void registerActiveListener(int retryCount) {
        // Mirrors registerAclConnectionListener for the keep-alive service and the active-state
        // dispatcher, including the early return while init runs.
        if (mKeepAliveService == null) {
            Logger.e(logTag, "mKeepAliveManager == null");
            synchronized (lock) {
                if (initializing) {
                    Logger.e(logTag, "init is running, mKeepAliveManager is null, init may have failed");
                    return;
                }
            }
            startInit();
            if (waitForInit() && mKeepAliveService != null) {
                try {
                    mKeepAliveService.registerCallback(activeChangeListener);
                } catch (RemoteException e) {
                    Logger.e(logTag, "registerActiveListener error after re-init, retry.", e);
                    scheduleActiveRegistration(retryCount);
                }
            } else {
                Logger.e(logTag, "mKeepAliveManager is still null after re-init");
            }
            return;
        }
        try {
            mKeepAliveService.registerCallback(activeChangeListener);
        } catch (RemoteException e) {
            Logger.e(logTag, "registerActiveListener error, retry.", e);
            scheduleActiveRegistration(retryCount);
        }
    }

    private void scheduleAclRegistration(int retryCount) {
        // retryCount is the number of retries already made; at 3 the chain stops.
        if (retryCount >= maxRetryCount) {
            Logger.e("retryRegisterAclConnectionListener max retry reached.");
            return;
        }
        // The delay doubles per step: retryCount 0 gives 1000 ms, 1 gives 2000 ms, 2 gives 4000
        // ms.
        long delay = (long) (retryBaseDelayMs * Math.pow(2, retryCount));
        mainHandler.postDelayed(() -> retryAclRegistration(retryCount), delay);
    }

    private void scheduleActiveRegistration(int retryCount) {
        // Same schedule as scheduleAclRegistration, for the active-state registration.
        if (retryCount >= maxRetryCount) {
            Logger.e("retryRegisterActiveListener max retry reached.");
            return;
        }
        long delay = (long) (retryBaseDelayMs * Math.pow(2, retryCount));
        mainHandler.postDelayed(() -> retryActiveRegistration(retryCount), delay);
    }

    private void retryAclRegistration(int retryCount) {
        // Incrementing moves each scheduled attempt one step toward maxRetryCount.
        registerAclConnectionListener(retryCount + 1);
    }

    private void retryActiveRegistration(int retryCount) {
        registerActiveListener(retryCount + 1);
    }

    /**
     * Synchronized makes the contains check and add one step, so the same listener is never added
     * twice; null is ignored.
     */
    public synchronized void addAclListener(AclListener listener) {
        if (listener == null) {
            return;
        }
        if (!aclListeners.contains(listener)) {
            aclListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public synchronized void removeAclListener(AclListener listener) {
        aclListeners.remove(listener);
    }

    public synchronized void addActiveListener(ActiveListener listener) {
        if (listener == null) {
            return;
        }
        if (!activeListeners.contains(listener)) {
            activeListeners.add(listener);
        }
    }

    public synchronized void removeActiveListener(ActiveListener listener) {
        activeListeners.remove(listener);
    }

    private void reSubscribeAndKeepAlive() {
        // 调用 service 需要捕获异常
        // 1. mDeviceId == null，说明没有发起过 subscribe 或 keepAlive，不需要重新发起
        // 2. mDeviceId != null，说明发起过 subscribe 或 keepAlive，需要重新发起
        if (mDeviceId == null) {
            Logger.d(logTag, "mDeviceId == null, no need to subscribe or keepAlive");
            return;
        }
        try {
            // These callbacks only log the subscribe result and leave received data unused.
            if (mSubscribed) {
                mAclSubscriptionService.subscribe(mDeviceId, findPhoneKey, new ISubscribeResult.Stub() {
                    @Override
                    public void onResult(String deviceId, int resultCode, String msg) throws RemoteException {
                        Logger.d(logTag, "subscribe onResult called. deviceId = " + deviceId +
                                ", code = " + resultCode + ", reason = " + msg);
                    }
                }, new IDataReceiver.Stub() {
                    @Override
                    public void onDataReceived(DeviceInfo deviceInfo, int i, byte[] bytes) throws RemoteException {

                    }
                });
            }
            // Keep-alive is restored as enabled for mDeviceId unless it was last turned off.
            if (mKeepAliveEnabled) {
                mKeepAliveService.setKeepAlive(findPhoneKey, mDeviceId, true);
            }
        } catch (RemoteException e) {
            // A RemoteException ends the replay, so if subscribe throws, the keep-alive step is
            // skipped; init still completes.
            Logger.d(logTag, "reSubscribeAndKeepAlive exception, ignore.", e);
        }
    }

    /**
     * 判断设备与手机的蓝牙链路是否已建立
     */
    public boolean isAclConnected(String deviceId) throws RemoteException {
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, isAclConnected return false");
            return false;
        }
        if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
            Logger.w(logTag, "isAclConnected wait init timeout");
            return false;
        }
        // If the service is still null after the first wait, one more init is started and awaited,
        // and a second null yields false instead of an exception; a RemoteException from the final
        // remote call goes to the caller.
        if (mAclConnectionService == null) {
            startInit();
            if (!waitForInit()) {
                Logger.w(logTag, "isAclConnected wait re-init timeout");
                return false;
            }
            if (mAclConnectionService == null) {
                return false;
            }
        }
        return mAclConnectionService.isConnected(deviceId);
    }

    /**
     * 判断设备是否已配对
     */
    public boolean isBounded(String deviceId) throws RemoteException {
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, isBounded return false");
            return false;
        }
        if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
            Logger.w(logTag, "isBounded wait init timeout");
            return false;
        }
        // Same two-stage wait as isAclConnected, using the pairing service.
        if (mBoundService == null) {
            startInit();
            if (!waitForInit()) {
                Logger.w(logTag, "isBounded wait re-init timeout");
                return false;
            }
            if (mBoundService == null) {
                return false;
            }
        }
        return mBoundService.isPaired(deviceId);
    }

    /**
     * 判断iPhone APP是否处于运行状态
     */
    public boolean isIOSAppRunning(String deviceId) throws RemoteException {
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, isIOSAppRunning return false");
            return false;
        }
        if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
            Logger.w(logTag, "isIOSAppRunning wait init timeout");
            return false;
        }
        // Same two-stage wait, using the keep-alive service, whose isKeepAliveEnabled answer for
        // the device is the result.
        if (mKeepAliveService == null) {
            Logger.d(logTag, "mKeepAliveManager is null, re-init and wait");
            startInit();
            if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
                Logger.w(logTag, "isIOSAppRunning wait re-init timeout");
                return false;
            } else if (mKeepAliveService == null) {
                Logger.w(logTag, "mKeepAliveManager is still null after re-init");
                return false;
            }
        }
        return mKeepAliveService.isKeepAliveEnabled(deviceId);
    }


    public void subscribeAcl(String deviceId) throws RemoteException {
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, subscribeAcl does not work");
            return;
        }
        if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
            Logger.w(logTag, "subscribeAcl wait init timeout");
            return;
        }
        if (mAclSubscriptionService == null) {
            startInit();
            if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
                Logger.w(logTag, "subscribeAcl wait re-init timeout");
                return;
            }
            if (mAclSubscriptionService == null) {
                return;
            }
        }
        // The device and subscribed flag are recorded before the remote call, so even if subscribe
        // throws, the next re-init subscribes this device again.
        mDeviceId = deviceId;
        mSubscribed = true;
        // The callbacks only log the result; received data is not used.
        mAclSubscriptionService.subscribe(deviceId, findPhoneKey, new ISubscribeResult.Stub() {
            @Override
            public void onResult(String deviceId, int resultCode, String msg) throws RemoteException {
                Logger.d(logTag, "subscribe onResult called. deviceId = " + deviceId +
                        ", code = " + resultCode + ", reason = " + msg);
            }
        }, new IDataReceiver.Stub() {
            @Override
            public void onDataReceived(DeviceInfo deviceInfo, int i, byte[] bytes) throws RemoteException {

            }
        });
    }

    public void unsubscribeAcl(String deviceId) throws RemoteException {
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, unsubscribeAcl return false");
            return;
        }
        if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
            Logger.w(logTag, "unsubscribeAcl wait init timeout");
            return;
        }
        if (mAclSubscriptionService == null) {
            startInit();
            if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
                Logger.w(logTag, "unsubscribeAcl wait re-init timeout");
                return;
            }
            if (mAclSubscriptionService == null) {
                return;
            }
        }
        // mDeviceId is kept, but a later re-init no longer resubscribes this device.
        if (deviceId != null && deviceId.equals(mDeviceId)) {
            mSubscribed = false;
        }
        // unsubscribe is sent for any deviceId; for one other than the remembered device, the
        // remembered device stays set for resubscription.
        mAclSubscriptionService.unsubscribe(deviceId, findPhoneKey);
    }

    /**
     * 设置保活模式，如果没有拿到服务，则会重新初始化
     *
     * @param isAlive 设置是否保活
     */
    public void keepAlive(String deviceId, boolean isAlive) throws RemoteException {
        // 总开关
        if (!FeatureManager.getInstance().supportFindIphone()) {
            Logger.d(logTag, "supportFindIphone false, keepAlive does not work");
            return;
        }
        if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
            Logger.w(logTag, "keepAlive wait init timeout");
            return;
        }
        if (mKeepAliveService == null) {
            startInit();
            if (!waitForInit()) {   // 等待初始化完成，如果初始化无效，则会一直阻塞下去，直到超时
                Logger.w(logTag, "keepAlive wait re-init timeout");
                return;
            }
            if (mKeepAliveService == null) {
                return;
            }
        }
        // Recorded before setKeepAlive for the same reason as in subscribeAcl; this also replaces
        // the device that a later re-init subscribes, if subscribing is still on.
        mDeviceId = deviceId;
        mKeepAliveEnabled = isAlive;
        mKeepAliveService.setKeepAlive(findPhoneKey, deviceId, isAlive);
    }
}
