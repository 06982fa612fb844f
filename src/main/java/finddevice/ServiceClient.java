/*
 * Defines a client for a service reached through the abstract getFid2, readKey and verifyKey, with
 * MTServiceImpl as the shared instance. Callers register listeners, each paired with a Handler. A
 * guard thread started by startAvailabilityGuard waits until markAvailable is called, then probes
 * the service every RETRY_INTERVAL_MS until checkServiceAvailable succeeds. On success it triggers
 * a batch job and posts onServiceAvailable to every listener's Handler, then clears the flag and
 * waits for the next markAvailable. reprovisionViaServer fetches a key for this device's fid
 * through a KeyProvider and reports whether the service accepts it and the server marks it active.
 */
package finddevice;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.v2.job.BatchJobService;

import crypto2.ThreadGuard;

import account.auth.CloudApi;
import account.auth.FindService;

import app.proxy.Logger;
import app.telephony.MTServiceImpl;

import job.JobEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ServiceClient {

    /**
     * 5 * 60 * 1000 = 300000 ms, the wait between failed probes. A markAvailable call during that
     * wait wakes the guard thread early.
     */
    public static final int RETRY_INTERVAL_MS = 5 * 60 * 1000;
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    /**
     * Created when the class initialises and returned by getInstance.
     */
    public static ServiceClient INSTANCE = new MTServiceImpl();

    /**
     * listenersLock guards listeners; availableLock guards available and is also the monitor the
     * guard thread waits on.
     */
    public Object listenersLock = new Object();
    public List<Pair<ServiceListener, Handler>> listeners = new ArrayList<>();
    public Object availableLock = new Object();
    public boolean available = false;

    public ServiceClient() {
    }

    public static ServiceClient getInstance() {
        return INSTANCE;
    }

    /**
     * Posting runs the callback on the listener's own Handler thread, not on the thread that
     * detected availability.
     */
    public static void notifyListener(final ServiceClient client, final Pair<ServiceListener, Handler> pair) {
        pair.second.post(new Runnable() {
            @Override
            public void run() {
                pair.first.onServiceAvailable(client);
            }
        });
    }

    /**
     * Strips leading and trailing whitespace; a null fid throws NullPointerException.
     */
    public static String normalizeFid(String fid) {
        return fid.trim();
    }

    abstract public String getFid2() throws ServiceException;

    abstract public String readKey(int keyId, String keyName) throws ServiceException;

    abstract public int verifyKey(String key, String signature) throws ServiceException;

    /**
     * True only when both key ids 1 and 0 return non-empty text; a ServiceException from either
     * read propagates to the caller.
     */
    public boolean hasKeys() throws ServiceException {
        return !TextUtils.isEmpty(readKey(1, "0123ABCD0123ABCD0123ABCD0123ABCD")) &&
                !TextUtils.isEmpty(readKey(0, "0123ABCD0123ABCD0123ABCD0123ABCD"));
    }

    /**
     * Listeners are compared by identity. Adding the same listener again, even with a different
     * Handler, is ignored, and the first Handler is kept.
     */
    public void addListener(ServiceListener listener, Handler handler) {
        synchronized (listenersLock) {
            if (listener == null || handler == null) {
                throw new IllegalArgumentException("Both listener and handler can not be null. ");
            }

            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                if (listeners.get(i).first == listener) {
                    Logger.info("Already added. ");
                    return;
                }
            }
            listeners.add(Pair.create(listener, handler));
        }
    }

    /**
     * Sets the flag and wakes the guard thread. If the guard thread holds the lock while probing,
     * this call blocks until it waits or ends its cycle.
     */
    public void markAvailable() {
        synchronized (availableLock) {
            available = true;
            availableLock.notifyAll();
        }
    }

    /**
     * Callbacks are posted, not run inline, so a listener that calls removeListener from
     * onServiceAvailable does not change the list during this loop.
     */
    public final void notifyServiceAvailable() {
        BatchJobService.triggerNow(Application.getCurrent(), JobEvent.MT_SERVICE_BECOME_AVAILABLE);

        synchronized (listenersLock) {
            for (Pair<ServiceListener, Handler> pair : listeners) {
                notifyListener(this, pair);
            }
        }
    }

    /**
     * Removes the first entry whose listener is the same object; if none is found, it only logs.
     */
    public void removeListener(ServiceListener listener) {
        synchronized (listenersLock) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                if (listeners.get(i).first == listener) {
                    listeners.remove(i);
                    return;
                }
            }
            Logger.info("Not added. ");
        }
    }

    // Returns false if the server has no valid key; otherwise the key's active flag.
    public boolean reprovisionViaServer(Context context, KeyProvider keyProvider) throws ServiceException, InterruptedException, FindService.RequestException, FindService.HttpException, FindService.ResponseException, FindService.ApiException, IOException {
        // provideKey goes to the network through CloudApi, so this method refuses to run on the
        // main thread.
        ThreadGuard.assertNotMainThread("reprovisionViaServer can not be called in the main thread. ");

        String fid = getFid2();
        CloudApi.TzKey tzKey = keyProvider.provideKey(context, fid);
        // A null key means the server has nothing for this fid, which is reported as false rather
        // than thrown.
        if (tzKey == null) {
            Logger.info("SERVER does not have the key to reprovision this device. FID: ", fid);
            return false;
        }
        // Any code other than RESULT_OK counts as invalid, and the key's active flag is then
        // ignored.
        int code = verifyKey(tzKey.key, tzKey.sign);
        if (code != RESULT_OK) {
            Logger.warn("The key SERVER provided is not valid. ", "code: ", code, "fid: ", fid, "tee: ", tzKey);
            return false;
        }

        return tzKey.active;
    }

    /**
     * Each call starts a new guard thread. The thread sleeps until available is set, retries the
     * probe until it succeeds, notifies, resets the flag and waits again.
     */
    public void startAvailabilityGuard() {
        ThreadCreator.getInstance().createThread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        synchronized (availableLock) {
                            // The loop guards against spurious wakeups; only markAvailable or
                            // setAvailable make it proceed.
                            while (!available) {
                                availableLock.wait();
                            }

                            while (true) {
                                try {
                                    checkServiceAvailable();
                                    Logger.info("CheckServiceBecomeAvailableThread: available. ");
                                    notifyServiceAvailable();
                                    break;
                                } catch (ServiceException e) {
                                    Logger.info("CheckServiceBecomeAvailableThread: not available. ");
                                    // A timed wait releases availableLock, so markAvailable can
                                    // still enter and cut the delay short.
                                    availableLock.wait(RETRY_INTERVAL_MS);
                                }
                            }

                            // Cleared while the lock is still held, so a markAvailable that
                            // arrived during this cycle's retry waits is absorbed; one that was
                            // blocked on the lock starts a new cycle.
                            available = false;
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption ends the guard thread for good; later markAvailable calls go
                    // unanswered until startAvailabilityGuard runs again.
                    Logger.warn("CheckServiceBecomeAvailableThread interrupted. ");
                }
            }
        }, "MTService Guard Thread").start();
    }

    /**
     * Only the absence of ServiceException counts as success; the values returned by these three
     * calls are discarded.
     */
    public void checkServiceAvailable() throws ServiceException {
        getFid2();
        readKey(1, "012ABC");
        readKey(0, "012ABC");
    }

    public interface ServiceListener {
        void onServiceAvailable(ServiceClient client);
    }

    public static class ServiceException extends Exception {

        public ServiceException() {
        }

        public ServiceException(String detailMessage) {
            super(detailMessage);
        }

        public ServiceException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ServiceException(Throwable throwable) {
            super(throwable);
        }

    }

    public static boolean isAvailable(ServiceClient serviceClient) {
        return serviceClient.available;
    }

    /**
     * Runs the notification on the caller's thread directly, without going through the guard
     * thread or its probe.
     */
    public static void handleAvailable(ServiceClient serviceClient) {
        serviceClient.notifyServiceAvailable();
    }

    public static void setAvailable(ServiceClient serviceClient, boolean available) {
        serviceClient.available = available;
    }

    /**
     * Returns the same monitor the guard thread waits on and that markAvailable notifies.
     */
    public static Object getAvailableLock(ServiceClient serviceClient) {
        return serviceClient.availableLock;
    }
}
