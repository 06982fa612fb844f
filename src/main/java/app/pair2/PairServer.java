/*
 * Runs a PairService2 through RpcManager and records which devices are connected in the shared
 * ConnectionManager. RpcManager reports client connect and disconnect events to rpcBuilder, and
 * server death to deathListener. Each of these events, and every start and stop request, is queued
 * through runAsync onto one background worker. So service start-up, shutdown and active-flag
 * updates run one at a time, in the order they were submitted.
 */
package app.pair2;

import android.content.Context;

import com.xiaomi.json.rpc.RpcManager;

import app.keepalive.ConnectionManager;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.dist.DistLogger;

public final class PairServer {

    public static final String TAG = "PairServer";
    @NonNull
    public final RpcManager.CompositeClientListener rpcBuilder;
    @NonNull
    public final RpcManager.ServiceCallback<PairService2> deathListener;
    /**
     * There are no core threads and at most one worker, which exits as soon as it is idle. Up to
     * 128 tasks can wait in the queue. When the queue is full, the oldest waiting task is dropped
     * silently so the new one can be queued.
     */
    @NonNull
    public final ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(128), Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    public final Context context;
    public final ConnectionManager connectionManager;
    public final PairService2 service;

    /**
     * The listeners capture this through method references before the null checks run. Only the
     * application context is kept, so this object does not hold on to the caller's context.
     */
    public PairServer(@NonNull final Context context, @NonNull final PairService2 service) {
        rpcBuilder = new RpcManager.CompositeClientListener()
                .setOnConnected(this::onClientConnected)
                .setOnDisconnected(this::onClientDisconnected);
        deathListener = this::onServerDied;

        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(service, "service is null");

        this.context = context.getApplicationContext();
        this.service = service;
        this.connectionManager = ConnectionManager.getInstance(this.context);
    }

    public final void markClientConnected(String deviceId) {
        connectionManager.setActive(deviceId, true);
    }

    public final void markClientDisconnected(String deviceId) {
        connectionManager.setActive(deviceId, false);
    }

    /**
     * Failures are only logged. Because this runs on the worker, a failed start is not reported
     * back to the caller of start().
     */
    public final void startService() {
        try {
            RpcManager.initialize(context).startServiceByObject(
                    service,
                    deathListener,
                    rpcBuilder);
        } catch (Exception e) {
            DistLogger.error(TAG, "an exception happened when start service " + e.getMessage());
        }
    }

    public final void stopService() {
        try {
            RpcManager.initialize(context).stopServiceByObject(service);
        } catch (Exception e) {
            DistLogger.error(TAG, "an exception happened when stop service " + e.getMessage());
        }
    }

    public final void onClientConnected(@NonNull String clientId, @NonNull String deviceId) {
        DistLogger.info(TAG, String.format("onClientConnected clientId:%s, deviceId:%s", clientId, deviceId));
        // Device state is updated off the RPC callback thread, on a single worker that runs the
        // calls for one device in the order they were submitted.
        runAsync(() -> markClientConnected(deviceId));
    }

    public final void onClientDisconnected(@NonNull String clientId, @NonNull String deviceId) {
        DistLogger.info(TAG, String.format("onClientDisconnected clientId:%s, deviceId:%s", clientId, deviceId));
        runAsync(() -> markClientDisconnected(deviceId));
    }

    public final void onServerDied(PairService2 binder) {
        DistLogger.info(TAG, "onServerDied");
    }

    /**
     * Tasks are refused only when the executor is shut down or terminated. Because submit wraps
     * the task in a Future, an exception thrown by the task itself is stored in that Future and is
     * never logged here.
     */
    public final void runAsync(Runnable runnable) {
        if (!executor.isShutdown() && !executor.isTerminated()) {
            try {
                executor.submit(runnable);
            } catch (Exception e) {
                DistLogger.error(TAG, "runAsync: an exception happened when submit task " + e.getMessage());
            }
            return;
        }
        DistLogger.error(TAG, "runAsync: executor is shutdown or terminated");
    }

    /**
     * start and stop share the single worker, so calling start() and then stop() runs them in that
     * order.
     */
    public void start() {
        runAsync(this::startService);
    }

    public void stop() {
        runAsync(this::stopService);
    }
}
