package scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

/**
 * Static factory methods for creating Schedulers instances.
 */
public final class Schedulers {

    /**
     * The init hook runs once, at class initialization. The holder defers creating the main
     * Handler until the callable is invoked.
     */
    public static final Scheduler MAIN_THREAD = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return MainSchedulerHolder.MAIN;
        }
    });

    /**
     * Returns a Scheduler tied to the provided Looper.
     * @param looper the non-null Looper
     * @return a new Scheduler
     */
    public static Scheduler fromLooper(Looper looper) {
        return fromLooperOptions(looper, false);
    }

    /**
     * Returns a Scheduler tied to the provided Looper.
     * @param looper the non-null Looper
     * @param async optionally use asynchronous messages posted to this Looper
     * @return a new Scheduler
     */
    @SuppressLint("NewApi")
    public static Scheduler fromLooperOptions(Looper looper, boolean async) {
        if (looper == null) throw new NullPointerException("looper == null");
        return new HandlerScheduler(new Handler(looper), async);
    }
    /**
     * A Scheduler which executes actions on the Android UI thread.
     */
    public static Scheduler mainThread() {
        // The hook is applied on every call, so a replacement installed later still takes effect.
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_THREAD);
    }

    /**
     * The Handler on the main Looper is created only when MAIN is first read.
     */
    public static final class MainSchedulerHolder {
        public static final Scheduler MAIN = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    /**
     * This can't be instantiated.
     */
    public Schedulers() {
        // Public, but always throws, so no instance can exist.
        throw new AssertionError("No instances.");
    }
}
