/*
 * Provides the shared core for platform location clients: callers register listeners, the first
 * registration starts location through the subclass and the last unregistration stops it, and
 * subclasses push results or errors through the two notify methods. Each result is cached with its
 * elapsed-realtime timestamp and handed to new listeners and blocking callers while younger than
 * one minute. blockingGetLocation builds on the same register/unregister path, adding a one-shot
 * listener and a 30-second wait. The interval can only be lowered unless forced, and is reset to
 * the default when location stops.
 */
package com.xiaomi.finddevice.coreserver.business.location;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import app.device.common.PermissionUtil;
import crypto2.ThreadGuard;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.proxy.Logger;

/**
 * 定位客户端基类，提供通用的定位功能实现
 * 管理定位监听器注册、定位启动/停止、定位间隔管理等核心逻辑
 */
abstract class BaseLocationClient implements FindDeviceLocationClient {
    private static final String TAG = "BaseLocationClient";
    /**
     * 定位缓存时间
     */
    private static final long LOCATION_CACHE_TIME = 1000L * 60L;

    /**
     * 定位请求超时时间
     */
    private static final long LOCATION_TIMEOUT_TIME = 1000L * 30L;
    /**
     * 20,000 ms; the starting interval and the value forced back when the last listener leaves.
     */
    protected static final long LOCATION_DEFAULT_INTERVAL = 20 * 1000;

    /**
     * 应用上下文，用于检查是否已同意CTA
     */
    private final Context mAppContext;

    /**
     * 定位结果监听器列表，使用CopyOnWriteArrayList确保线程安全
     */
    private final CopyOnWriteArrayList<FindDeviceLocationListener> mListenerList;

    /**
     * 当前定位间隔时间(单位:毫秒)
     */
    protected long mCurrentInterval;

    /**
     * 缓存的最新定位结果，Pair<获取定位结果的时间戳, 定位结果>
     */
    protected volatile Pair<Long, LocationResult> mLocationCache;
    /**
     * 定位请求锁对象，防止并发请求
     */
    private final Object mBlockingLock = new Object();

    public BaseLocationClient(Context context) {
        this.mAppContext = context.getApplicationContext();
        this.mListenerList = new CopyOnWriteArrayList<>();
        this.mCurrentInterval = LOCATION_DEFAULT_INTERVAL; // 默认间隔
    }

    /**
     * 检查是否已同意CTA
     * @throws CTANotAgreeException 如果未同意CTA
     */
    private void checkAgreeCTA() throws CTANotAgreeException {
        if (PermissionUtil.shouldShowCta(mAppContext)) {
            Logger.warn("not agree cta");
            throw new CTANotAgreeException("not agree cta");
        }
    }

    /**
     * 同步获取定位结果
     * 注意：此方法会阻塞当前线程，不可在主线程中调用
     * @return 定位结果
     * @throws LocationTimeoutException 定位超时异常
     * @throws InterruptedException 线程中断异常
     * @throws CTANotAgreeException 未同意CTA异常
     */
    @Override
    public LocationResult blockingGetLocation() throws LocationTimeoutException, InterruptedException, CTANotAgreeException {
        ThreadGuard.assertNotMainThread("blockingGetLocation cannot be called in main thread");

        // Lock-free fast path: cached at 100,000, now 150,000 gives 50,000 < 60,000, so the cached
        // result is returned marked as from cache.
        if (mLocationCache != null && SystemClock.elapsedRealtime() - mLocationCache.first < LOCATION_CACHE_TIME) {
            mLocationCache.second.markFromCache();
            return mLocationCache.second;
        }

        checkAgreeCTA();
        long startTimeMs = SystemClock.elapsedRealtime();
        synchronized (mBlockingLock) {
            // Re-checked under the lock: a caller that waited while another thread fetched a
            // location gets that result here, because notifyAllListeners stored it.
            if (mLocationCache != null && SystemClock.elapsedRealtime() - mLocationCache.first < LOCATION_CACHE_TIME) {
                mLocationCache.second.markFromCache();
                return mLocationCache.second;
            }

            // Index 1 is the method that called blockingGetLocation.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if (stackTrace.length > 1) {
                Logger.info("call blockingGetLocation, and startLocation: " + stackTrace[1].getClassName() + ": " + stackTrace[1].getMethodName());
            }

            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // One-element array so the anonymous listener can hand its result back to this thread.
            final LocationResult[] result = new LocationResult[1];
            // Only a received location releases the latch; errors from notifyLocationError leave
            // this call waiting until the timeout.
            final FindDeviceLocationListener listener = new FindDeviceLocationListener() {
                @Override
                public void onReceiveLocation(LocationResult location) {
                        result[0] = location;
                        countDownLatch.countDown();
                    }
            };
            // 剩余的超时等待时间
            long timeLeft = LOCATION_TIMEOUT_TIME - (SystemClock.elapsedRealtime() - startTimeMs);
            // Lock wait is charged to the budget: start 0, lock acquired at 32,000 gives timeLeft
            // -2,000, and it throws without starting location.
            if (timeLeft <= 0) {
                throw new LocationTimeoutException("get location timeout");
            }
            try {
                // With a fresh cache entry, registration calls the listener synchronously, so the
                // latch may already be at zero before await.
                registerListenerAndStartLocation(listener);
                // await returns false on timeout; a null result is treated as a timeout as well.
                if (countDownLatch.await(timeLeft, TimeUnit.MILLISECONDS) && result[0] != null) {
                    return result[0];
                } else {
                    throw new LocationTimeoutException("get location timeout");
                }
            } finally {
                // Runs on success, timeout or interruption; if this was the only listener,
                // location is stopped and the interval reset.
                unRegisterListener(listener);
            }
        }
    }

    /**
     * 缓存定位结果并通知所有注册的监听器
     */
    public void notifyAllListeners(LocationResult location) {
        // Uses the same monotonic clock as the freshness checks, so wall-clock changes do not
        // affect cache age.
        mLocationCache = new Pair<>(SystemClock.elapsedRealtime(), location);
        // Iterates a snapshot of the list, so listeners that unregister inside the callback do not
        // disturb the loop.
        for (FindDeviceLocationListener listener : mListenerList) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * 通知所有注册的监听器定位错误
     */
    public void notifyLocationError(String errorMessage) {
        Logger.warn("BaseLocationClient notifyLocationError: " + errorMessage);
        for (FindDeviceLocationListener listener : mListenerList) {
            listener.onLocationError(errorMessage);
        }
    }

    /**
     * 注册定位结果监听器并启动定位
     * @param listener 要注册的监听器
     * @throws CTANotAgreeException 未同意CTA异常
     */
    @Override
    public void registerListenerAndStartLocation(FindDeviceLocationListener listener) throws CTANotAgreeException {
        // 打印调用方
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace.length > 1) {
            Logger.info("call registerListenerAndStartLocation: " + stackTrace[1].getClassName() + ": " + stackTrace[1].getMethodName());
        }
        checkAgreeCTA();
        // A listener already present is not added again and does not get the cached result
        // replayed.
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
            Logger.info("add listener: count " + mListenerList.size());
            // A new listener receives a fresh cached result at once, on the registering thread,
            // before location is started.
            if (mLocationCache != null && SystemClock.elapsedRealtime() - mLocationCache.first < LOCATION_CACHE_TIME) {
                Logger.info("getLocation return cache");
                mLocationCache.second.markFromCache();
                listener.onReceiveLocation(mLocationCache.second);
            }
        }

        // 如果有监听器且定位未启动，则启动定位
        synchronized (mListenerList) {
            // Starts only on the change from stopped to started; later registrations just join the
            // running session.
            if (!mListenerList.isEmpty() && !mIsLocationStarted) {
                // mIsLocationStarted is read and written under the list lock, shared with
                // unregister, so start and stop do not race.
                startLocation();
                mIsLocationStarted = true;
            }
        }
    }

    /**
     * 设置并更新定位间隔时间
     *
     * @param interval 新的定位间隔时间(单位:毫秒)
     * @param forcible 是否强制使用此间隔时间
     */
    @Override
    public void setLocationInterval(long interval, boolean forcible) {
        Logger.info("setLocationInterval, interval: " + interval + "; lastInterval: " + mCurrentInterval + "; forcible: " + forcible);
        if (forcible) {
            mCurrentInterval = interval;    // 强制更新直接将定位间隔时间更新
        } else {
            // Non-forced requests only lower the interval: with 20,000 current, 60,000 is ignored
            // and 5,000 is applied.
            if (interval < mCurrentInterval) {
                mCurrentInterval = interval;
            }
        }
        // Called even when the interval did not change.
        updateLocationInterval();   // 通知定位实现更新SDK层定位间隔时间
    }

    /**
     * 启动定位服务
     * 由子类实现具体平台的定位启动逻辑
     */
    public abstract void startLocation();

    /**
     * 停止定位服务
     * 由子类实现具体平台的定位停止逻辑
     */
    public abstract void stopLocation();

    /**
     * 更新定位服务的时间间隔
     * 由子类实现具体平台的定位间隔更新逻辑
     */
    public abstract void updateLocationInterval();

    /**
     * 定位是否已启动
     */
    protected boolean mIsLocationStarted;

    /**
     * 注销定位结果监听器
     * @param listener 要注销的监听器
     */
    @Override
    public void unRegisterListener(FindDeviceLocationListener listener) {
        // 打印调用方
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace.length > 1) {
            Logger.info("call unRegisterListener: " + stackTrace[1].getClassName() + ": " + stackTrace[1].getMethodName());
        }
        // Removing an unknown listener changes nothing, but the empty check below still runs.
        mListenerList.remove(listener);
        Logger.info("remove listener: " + mListenerList.size());
        // 如果无监听器则停止定位
        synchronized (mListenerList) {
            // With an empty list, stop runs on every unregister, including repeated ones; the
            // forced reset means a later session begins at 20 seconds rather than an interval
            // lowered earlier.
            if (mListenerList.isEmpty()) {
                Logger.info("listener is empty");
                mIsLocationStarted = false;
                stopLocation();
                // 重置定位间隔为默认值
                setLocationInterval(LOCATION_DEFAULT_INTERVAL, true);
            }
        }
    }
}
