/*
 * Finds central services on the local network over DNS-SD with Android's NsdManager, resolves each
 * one found, and reports those whose profile matches the given user and home. Found services are
 * queued in a list, and resolveNextService takes them off one at a time under resolveLock; each
 * resolve callback releases that lock and pulls the next entry. startLock is held for the whole
 * time a session runs, from startDiscovery to the end of stopDiscovery. uid, homeId and listener
 * are set at start and cleared at stop.
 */
package com.xiaomi.miot.centralclientsdk;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class CentralServiceDiscovery {
    public final static String LOG_TAG = "Central discovery";

    public final NsdManager nsdManager;
    public final NsdManager.DiscoveryListener discoveryListener;
    public final NsdManager.ResolveListener resolveListener;
    public final ArrayList<NsdServiceInfo> discoveredServices = new ArrayList<>();

    public String uid = null;
    public String homeId = null;
    public ServiceResolvedListener listener = null;

    /**
     * Each semaphore has one permit; stopLock begins with its permit taken, as the constructor
     * shows.
     */
    public Semaphore startLock, stopLock, resolveLock;

    public CentralServiceDiscovery(Context context) {
        // The single permit is taken at once, so the first acquire in stopDiscovery blocks until
        // onDiscoveryStopped or onStartDiscoveryFailed releases it.
        stopLock = new Semaphore(1);
        try {
            stopLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startLock = new Semaphore(1);
        resolveLock = new Semaphore(1);

        this.nsdManager = ((NsdManager) context.getSystemService(Context.NSD_SERVICE));

        // step 1: discover services and queue them for resolving
        this.discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(LOG_TAG, "Discovery failed: Error code:" + errorCode);
                // Releasing here lets a later stopDiscovery finish even though discovery never
                // ran.
                stopLock.release();
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(LOG_TAG, "Discovery failed: Error code:" + errorCode);
                // Stopping is retried with the same listener until a stop succeeds.
                nsdManager.stopServiceDiscovery(this);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(LOG_TAG, "Service discovery started");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(LOG_TAG, "Discovery stopped: " + serviceType);
                stopLock.release();
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d(LOG_TAG, "Service discovery success" + service);
                enqueueService(service);
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.e(LOG_TAG, "service lost: " + service);
            }
        };

        // step 2: resolve queued services one at a time
        this.resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(LOG_TAG, "Resolve failed: " + serviceInfo + ", Error code: " + errorCode);
                // The lock is freed before moving on, so one unresolvable service does not stall
                // the rest of the queue.
                resolveLock.release();
                resolveNextService();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d(LOG_TAG, "Resolve: " + serviceInfo);
                // A null id means the profile is absent, not for this user and home, or
                // unreadable, and the listener is not called.
                String deviceId = verifyProfile(serviceInfo.getAttributes());
                if (deviceId != null && listener != null) {
                    listener.onResolved(deviceId, serviceInfo.getHost(), serviceInfo.getPort());
                }

                resolveLock.release();
                resolveNextService();
            }
        };
    }

    /**
     * Returns the device id only when the profile is CENTRAL and local, and its profileId equals
     * the leading bytes of SHA-1(uid + "central_service" + homeId). For example, an 8-byte
     * profileId is compared with the first 8 of the 20 digest bytes, and a profileId longer than
     * 20 bytes gives null. Any exception, including a bad profile, also gives null.
     */
    public final String verifyProfile(Map<String, byte[]> attrs) {
        try {
            byte[] profileBytes = attrs.get("profile");
            if (profileBytes == null) {
                return null;
            }

            ServiceProfile profile = new ServiceProfile(profileBytes);
            Log.i(LOG_TAG, profile.toString());

            if (profile.profileType != ServiceProfile.ProfileType.CENTRAL) {
                return null;
            }
            if (!profile.localDevice) {
                return null;
            }
            if (uid == null || homeId == null) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] seed = (uid + "central_service" + homeId).getBytes();
            byte[] id = digest.digest(seed);
            if (id.length < profile.profileId.length) {
                return null;
            }

            byte[] verify = Arrays.copyOfRange(id, 0, profile.profileId.length);
            if (Arrays.equals(profile.profileId, verify)) {
                return profile.deviceId;
            }
        } catch (Exception _e) {
            return null;
        }

        return null;
    }

    public void startDiscovery(String uid, String homeId, ServiceResolvedListener listener) throws InterruptedException {
        Log.i(LOG_TAG, "startDiscovery: ");
        // Blocks until any earlier session has been fully stopped.
        startLock.acquire(); // lock start

        this.uid = uid;
        this.homeId = homeId;
        this.listener = listener;
        nsdManager.discoverServices("_miot-central._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stopDiscovery() throws InterruptedException {
        // No free permit means a session is running; otherwise stopping does nothing.
        if (startLock.availablePermits() == 0) {
            Log.i(LOG_TAG, "stopDiscovery: ");
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "stopDiscovery: discovery not running");
            }
            // Waits for the platform to confirm that discovery has stopped, or has failed to
            // start.
            stopLock.acquire(); // lock stop
            // Waits for any resolve in flight to finish before emptying the queue.
            resolveLock.acquire(); // lock clear
            discoveredServices.clear();
            resolveLock.release(); // unlock clear
            listener = null;
            uid = null;
            homeId = null;
            startLock.release(); // unlock start
        }
    }

    public final void resolveNextService() {
        // tryAcquire keeps at most one resolve in flight. If the lock is busy, the entry stays
        // queued and is picked up when the current resolve's callback calls back here.
        if (resolveLock.tryAcquire()) {
            if (!discoveredServices.isEmpty()) {
                NsdServiceInfo service = discoveredServices.get(0);
                // Entries are taken in the order they were found.
                discoveredServices.remove(0);
                this.nsdManager.resolveService(service, resolveListener);
            } else {
                // With nothing queued, the lock is given back so the next found service can start
                // a resolve.
                resolveLock.release();
            }
        }
    }

    public final void enqueueService(NsdServiceInfo serviceInfo) {
        discoveredServices.add(serviceInfo);
        resolveNextService();
    }

    public interface ServiceResolvedListener {
        void onResolved(String deviceId, InetAddress addr, int port);
    }
}
