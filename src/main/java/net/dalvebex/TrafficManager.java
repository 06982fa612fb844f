/*
 * Decides whether network traffic may proceed: a connection must exist, and on a metered
 * connection the byte count from a running monitor thread must stay below a limit. Policies reach
 * that check through enforce, which throws, or isAllowed, which returns a boolean. The monitor and
 * limitBytes are shared state that startMonitoring replaces and stopMonitoring clears.
 * Connectivity broadcasts and each monitoring start or stop notify the registered listeners. init
 * must run before getInstance returns anything but null.
 */
package net.dalvebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedList;
import java.util.List;

public class TrafficManager {

    public static final long DEFAULT_INTERVAL_MS = 1000L;

    /**
     * Volatile so that the instance written by init is visible to threads that later call
     * getInstance.
     */
    public static volatile TrafficManager instance;

    public final Context context;
    public final List<Listener> listeners;
    public long limitBytes;

    public FluxMonitorThread monitor;

    public TrafficManager(final Context context) {
        this.context = context;
        this.listeners = new LinkedList<>();
    }

    public static void dispatchChange(TrafficManager trafficManager) {
        trafficManager.notifyListeners();
    }

    public static TrafficManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new TrafficManager(context);
        instance.registerReceiver();
    }

    public void checkConnected() throws NotConnectedException {
        if (!ConnectivityHelper.getInstance(context).isConnected()) {
            throw new NotConnectedException();
        }
    }

    /**
     * Checks run in order: no connection fails first, and an unmetered network returns without
     * consulting the monitor. With a limit of 1000 bytes and 1000 used, the >= test throws
     * MeteredException.
     */
    public void checkTrafficAllowed() throws NotConnectedException, MeteredException, UnknownUsageException {
        if (!ConnectivityHelper.getInstance(context).isConnected()) {
            throw new NotConnectedException();
        } else if (ConnectivityHelper.getInstance(context).isUnmetered()) {
            return;
        }
        // The field is read once into a local, so a concurrent stopMonitoring setting it to null
        // cannot slip in between the null test and the byte count read.
        FluxMonitorThread monitorVar = monitor;
        if (monitorVar == null) {
            throw new UnknownUsageException("Unknown traffic metered bytes");
        }
        // The byte count is compared against the configured limit.
        if (monitorVar.getBytesUsed() >= limitBytes) {
            throw new MeteredException("Metered traffic limit reached");
        }
    }

    public void checkUnmetered() throws NotConnectedException {
        if (!ConnectivityHelper.getInstance(context).isUnmetered()) {
            throw new NotConnectedException();
        }
    }

    public void enforce(final NetworkPolicy network) throws NetworkPolicy.NetworkUnavailableException {
        network.check(this);
    }

    public final void registerReceiver() {
        context.registerReceiver(new ConnectivityReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public boolean isAllowed(final NetworkPolicy network) {
        return network.isAvailable(this);
    }

    /**
     * Shares the instance lock with addListener and removeListener, so the list cannot change from
     * another thread mid-iteration.
     */
    public final synchronized void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onChanged();
        }
    }

    public synchronized void addListener(Listener listener) {
        // A listener already present is not added again, so it gets one onChanged per change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void startMonitoring(long limitBytes) {
        this.limitBytes = limitBytes;
        // Any running monitor is stopped before it is replaced, so at most one started by this
        // object keeps running.
        FluxMonitorThread monitorVar = monitor;
        if (monitorVar != null) {
            monitorVar.stopMonitoring();
        }
        monitor = new FluxMonitorThread();
        monitor.startMonitoring(context, DEFAULT_INTERVAL_MS);
        notifyListeners();
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void stopMonitoring() {
        FluxMonitorThread monitorVar = monitor;
        if (monitorVar != null) {
            monitorVar.stopMonitoring();
        }
        // With the monitor gone, metered checks throw UnknownUsageException whatever the limit.
        limitBytes = 0;
        monitor = null;
        notifyListeners();
    }

    public interface Listener {

        void onChanged();

    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration reports existing state rather than a
            // change, so listeners are not notified for it.
            if (isInitialStickyBroadcast()) {
                return;
            }
            dispatchChange(TrafficManager.this);
        }

    }

    /**
     * A shared base type lets callers catch every traffic failure at once, as AllNetworkPolicy
     * does when wrapping it.
     */
    public static class TrafficException extends Exception {

        public TrafficException() {
        }

        public TrafficException(final String message) {
            super(message);
        }

        public TrafficException(final Throwable cause) {
            super(cause);
        }

    }

    public static class MeteredException extends TrafficException {
        public MeteredException(String message) {
            super(message);
        }
    }

    public static class UnknownUsageException extends TrafficException {
        public UnknownUsageException(String message) {
            super(message);
        }
    }

    public static class NotConnectedException extends TrafficException {
    }

}
