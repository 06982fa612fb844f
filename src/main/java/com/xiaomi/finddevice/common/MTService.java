/*
 * Abstract base for a key service that reports an FID, signs with key slots 0 and 1, and reloads
 * keys. The single instance is created at class load as MTServiceImpl. Subclasses supply the three
 * primitives. The base builds a provisioning check and server reprovisioning on top of them. The
 * base also runs a watcher thread, started by startCheckServiceBecomeAvailableThread and woken by
 * needCheckServiceBecomeAvailable. The thread retries testAvailability until it succeeds, then
 * triggers the batch job and posts to each registered listener on that listener's handler.
 */
package com.xiaomi.finddevice.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.adapter.MTServiceImpl;
import crypto2.ThreadGuard;
import com.xiaomi.finddevice.v2.job.BatchJobService;
import job.JobEvent;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;

public abstract class MTService {

    public interface OnServiceBecomeAvailableListener {
        void onMTServiceBecomeAvailable(MTService service);
    }

    private static MTService sInstance;

    static {
        // Fixed at class initialisation, so get returns this one object for the life of the
        // process.
        sInstance = new MTServiceImpl();
    }

    public static MTService get() {
        return sInstance;
    }

    /**
     * Guards only the listener list. The watcher thread takes it while already holding the check
     * monitor, so the nesting order there is monitor first, then this lock.
     */
    private Object mListenerLock = new Object();
    private List<Pair<OnServiceBecomeAvailableListener, Handler>> mOnServiceBecomeAvailableListeners =
            new ArrayList<Pair<OnServiceBecomeAvailableListener, Handler>>();

    private Object mCheckServiceBecomeAvailableMonitor = new Object();
    /**
     * Set by needCheckServiceBecomeAvailable and cleared by the watcher after it notifies, always
     * under the check monitor. Several requests made before the watcher runs collapse into one
     * check.
     */
    private boolean mNeedCheckServiceBecomeAvailable = false;

    public abstract String getFid()
            throws MTServiceNotAvailableException;

    public abstract String eccSign(int keyIndex, String message)
            throws MTServiceNotAvailableException;

    public abstract int reload(String es, String sign)
            throws MTServiceNotAvailableException;

    /**
     * Signs a fixed test message with slot 1 and then slot 0. A null or empty signature from
     * either slot means not provisioned. Slot 0 is tried only when slot 1 produced a signature.
     */
    public boolean isKeyProvisioned() throws MTServiceNotAvailableException {
        String sign = eccSign(1, "0123ABCD0123ABCD0123ABCD0123ABCD");
        if (TextUtils.isEmpty(sign)) {
            return false;
        }
        sign = eccSign(0, "0123ABCD0123ABCD0123ABCD0123ABCD");
        return !TextUtils.isEmpty(sign);
    }

    public boolean reprovisionViaServer(
            Context ctx, IMTServiceKeyProvider MTServiceKeyProvider)
            throws MTServiceNotAvailableException, InterruptedException, IRequestManager.RequestPrepareException,
            IRequestManager.RequestException, IRequestManager.BadResponseException,
            IRequestManager.OperationFailedException, IOException {
        // Must run off the main thread, since fetching the key goes over the network.
        ThreadGuard.assertNotMainThread("reprovisionViaServer can not be called in the main thread. ");

        String fid = getFid();
        ServerProtocol.TZKey key = MTServiceKeyProvider.getKey(ctx, fid);
        // A null key means the server has nothing for this FID. Returning false here leaves the
        // stored key untouched.
        if (key == null) {
            XLogger.log("SERVER does not have the key to reprovision this device. FID: ", fid);
            return false;
        }
        int code = reload(key.es, key.sign);
        // Only code 0 counts as a successful reload; any other code is logged and gives false.
        if (code != 0) {
            XLogger.loge("The key SERVER provided is not valid. ", "code: ", code, "fid: ", fid, "tee: ", key);
            return false;
        }
        // A key that reloaded but is not marked active still yields false.
        return key.active;
    }

    /**
     * The returned values are discarded. The service counts as available only if none of the three
     * calls throws.
     */
    public void testAvailability() throws MTServiceNotAvailableException {
        getFid();
        eccSign(1, "012ABC");
        eccSign(0, "012ABC");
    }

    /**
     * Only trims surrounding whitespace; a null argument throws NullPointerException.
     */
    protected static String preprocessFid(String trimed) {return trimed.trim();}

    protected void needCheckServiceBecomeAvailable() {
        synchronized (mCheckServiceBecomeAvailableMonitor) {
            mNeedCheckServiceBecomeAvailable = true;
            // Wakes the watcher whether it is waiting for a request or sleeping between retries,
            // so a pending retry runs at once.
            mCheckServiceBecomeAvailableMonitor.notifyAll();
        }
    }

    /**
     * Each call starts another thread, and all of them share the same monitor and flag.
     */
    protected void startCheckServiceBecomeAvailableThread() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        synchronized (mCheckServiceBecomeAvailableMonitor) {
                            while (!mNeedCheckServiceBecomeAvailable) {
                                // The loop re-checks the flag so that a spurious wakeup does not
                                // start a check.
                                mCheckServiceBecomeAvailableMonitor.wait();
                            }

                            while (true) {
                                try {
                                    testAvailability();
                                    break;
                                } catch (MTServiceNotAvailableException ignore) {
                                    // not available
                                }

                                XLogger.log("CheckServiceBecomeAvailableThread: not available. ");
                                // The timed wait releases the monitor, so
                                // needCheckServiceBecomeAvailable can get in and cut the
                                // five-minute pause short.
                                mCheckServiceBecomeAvailableMonitor.wait(300000L);    // retry after 5 minutes
                            }

                            // we are available now.
                            XLogger.log("CheckServiceBecomeAvailableThread: available. ");
                            // Runs while the monitor is held and before the flag is cleared.
                            // Requests that arrived during the retries are absorbed by this one
                            // notification.
                            notifyServiceBecomeAvailable();
                            mNeedCheckServiceBecomeAvailable = false;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread for good, and later requests then go
                    // unanswered.
                    XLogger.loge("CheckServiceBecomeAvailableThread interrupted. ");
                }
            }
        };

        FindDeviceThreadFactory.get().newThread(runnable, "MTService Guard Thread").start();
    }

    /**
     * Both arguments are required. A listener already present, compared by identity, is ignored,
     * so it stays paired with the handler it was first added with.
     */
    public void addOnServiceBecomeAvailableListener(OnServiceBecomeAvailableListener listener, Handler notifier) {
        synchronized (mListenerLock) {
            if (listener == null || notifier == null) {
                throw new IllegalArgumentException("Both listener and handler can not be null. ");
            }

            for (int i = 0, size = mOnServiceBecomeAvailableListeners.size(); i < size; ++i) {
                if (mOnServiceBecomeAvailableListeners.get(i).first == listener) {
                    XLogger.log("Already added. ");
                    return;
                }
            }

            mOnServiceBecomeAvailableListeners.add(Pair.create(listener, notifier));
        }
    }

    /**
     * Removes the first entry whose listener is this same object; if there is none, it only logs.
     */
    public void removeOnServiceBecomeAvailableListener(OnServiceBecomeAvailableListener listener) {
        synchronized (mListenerLock) {
            for (int i = 0, size = mOnServiceBecomeAvailableListeners.size(); i < size; ++i) {
                if (mOnServiceBecomeAvailableListeners.get(i).first == listener) {
                    mOnServiceBecomeAvailableListeners.remove(i);
                    return;
                }
            }

            XLogger.log("Not added. ");
        }
    }

    private void notifyServiceBecomeAvailable() {
        // The batch job is triggered before any listener is told.
        BatchJobService.triggerNow(Application.getCurrent(), JobEvent.MT_SERVICE_BECOME_AVAILABLE);

        synchronized (mListenerLock) {
            for (Pair<OnServiceBecomeAvailableListener, Handler> it : mOnServiceBecomeAvailableListeners) {
                notifyServiceBecomeAvailableToListener(this, it);
            }
        }
    }

    private static void notifyServiceBecomeAvailableToListener(
            final MTService mtService, final Pair<OnServiceBecomeAvailableListener, Handler> listener) {
        // The callback runs on the handler's thread, not on the watcher thread, which still holds
        // both locks while it posts.
        listener.second.post(new Runnable() {
            @Override
            public void run() {
                listener.first.onMTServiceBecomeAvailable(mtService);
            }
        });
    }

    public static class MTServiceNotAvailableException extends Exception {
        public MTServiceNotAvailableException(String msg) {
            super(msg);
        }

        public MTServiceNotAvailableException(Throwable cause) {
            super(cause);
        }
    }
}
