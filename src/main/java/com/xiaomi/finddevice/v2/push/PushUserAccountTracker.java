/*
 * Keeps the push user account bound to the device credential's FId, unsetting the previous account
 * and setting the new one whenever the FId changes. After a one-time start, setup runs on a
 * dedicated HandlerThread, where it registers three triggers and then does a first update. A
 * credential change always reruns the update, while the MT service becoming available or the
 * network connecting reruns it only if an earlier attempt failed with the matching error, which
 * sets a static mark. The account last set is kept only in memory and starts as null.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import account.auth.FindService;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.IDeviceCredentialManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import finddevice.ServiceClient;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.cloud.common.XLogger;
import miui.net.ConnectivityHelper;

public class PushUserAccountTracker {
    private static HandlerThread sTrackThread;
    private static Handler sTrackThreadHandler;
    /**
     * Guards start so a second call fails instead of creating a second thread and duplicate
     * listeners.
     */
    private static AtomicBoolean sStarted;
    private static Context sAppContext;
    private static boolean sMTServiceUnavailableMark;
    private static boolean sNetworkErrorMark;
    private static String sLastUsedAccount;

    static {
        sStarted = new AtomicBoolean();
        sLastUsedAccount = null;
    }

    public static void start(Context appContext) {
        if (!sStarted.compareAndSet(false, true)) {
            throw new RuntimeException("Can be started only once. ");
        }
        // Only the application context is accepted, since it is stored statically and used for a
        // long-lived receiver registration.
        if (appContext.getApplicationContext() != appContext) {
            throw new IllegalArgumentException("appContext must be the application context. ");
        }
        XLogger.log("Start to track the user account. ");
        sAppContext = appContext;
        sTrackThread = new HandlerThread(PushUserAccountTracker.class.getName());
        sTrackThread.start();
        sTrackThreadHandler = new Handler(sTrackThread.getLooper());
        // Setup is posted so that listener registration and the first update run on the track
        // thread, not on the caller's thread.
        sTrackThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                initTrack();
            }
        });
    }

    private static void initTrack() {
        DeviceTypeBasedFactory.getDeviceCredentialManager(sAppContext)
                .addOnChangeListener(new IDeviceCredentialManager.OnChangeListener() {
                    @Override
                    public void onDeviceCredentialChanged(IDeviceCredential credential) {
                        XLogger.log("called. ");
                        updateUserAccount();
                    }
                }, sTrackThreadHandler);

        MTService.get().addOnServiceBecomeAvailableListener(new MTService.OnServiceBecomeAvailableListener() {
            @Override
            public void onMTServiceBecomeAvailable(MTService service) {
                XLogger.log("called. ");
                if (sMTServiceUnavailableMark) {
                    XLogger.log("Do updateUserAccount. ");
                    updateUserAccount();
                } else {
                    XLogger.log("sMTServiceUnavailableMark not set. ");
                }
            }
        }, sTrackThreadHandler);

        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                XLogger.log("called. ");
                // Connectivity broadcasts also arrive on disconnection, so only a connected state
                // leads to a retry.
                if (!ConnectivityHelper.getInstance().isNetworkConnected()) {
                    XLogger.log("Not connected. ");
                    return;
                }
                if (sNetworkErrorMark) {
                    XLogger.log("Do updateUserAccount. ");
                    updateUserAccount();
                } else {
                    XLogger.log("sNetworkErrorMark not set. ");
                }
            }
        };
        // Passing the track handler makes onReceive run on the track thread instead of the main
        // thread.
        sAppContext.registerReceiver(r, f, null, sTrackThreadHandler);

        // The first update runs right after registration, so the current account is set even if no
        // trigger ever fires.
        updateUserAccount();
    }

    private static void updateUserAccount() {
        String newUserAccount;
        try {
            IDeviceCredential deviceCredential = DeviceTypeBasedFactory
                    .getDeviceCredentialManager(sAppContext).get(sAppContext);
            // A missing credential yields a null account, which below unsets any earlier account
            // without setting a new one.
            newUserAccount = (deviceCredential == null) ? null : deviceCredential.getFId();
        } catch (InterruptedException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        } catch (FindService.RequestException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        } catch (FindService.HttpException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        } catch (FindService.ResponseException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        } catch (FindService.ApiException e) {
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        } catch (IOException e) {
            // An I/O failure marks a network error so that the next connected-network broadcast
            // retries; request, HTTP, response and API errors set no mark and wait for a
            // credential change.
            sNetworkErrorMark = true;
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        } catch (ServiceClient.ServiceException e) {
            // A service failure marks the MT service as unavailable so that its next availability
            // callback retries.
            sMTServiceUnavailableMark = true;
            XLogger.loge("Getting newUserAccount failed. ", e);
            return;
        }

        // Examples: last "A" and new "A" does nothing; last "A" and new "B" unsets A and sets B;
        // last "A" and new null only unsets A; last null and new "B" only sets B.
        if (TextUtils.equals(newUserAccount, sLastUsedAccount)) {
            XLogger.log("Same account, ignore: ", sLastUsedAccount);
            return;
        }

        // The unset comes first, so the previous account is released before the new one is
        // recorded and set.
        if (sLastUsedAccount != null) {
            MiPushClient.unsetUserAccount(sAppContext, sLastUsedAccount, null);
            XLogger.log("User account unset: ", sLastUsedAccount);
        }

        sLastUsedAccount = null;
        sLastUsedAccount = newUserAccount;

        if (sLastUsedAccount != null) {
            MiPushClient.setUserAccount(sAppContext, sLastUsedAccount, null);
            XLogger.log("User account set: ", sLastUsedAccount);
        }
    }
}
