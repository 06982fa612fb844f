/*
 * Plays or stops a sound on a Bluetooth headset by binding to a headset service in another package
 * and calling it over Binder. Each public call binds on demand through getService, which blocks
 * the caller until onServiceConnected supplies the proxy or the timeout passes. mIsBind and
 * mService are the shared state; the connection callbacks and getService change them under this
 * object's monitor. stopAirPodsNoise unbinds after a successful call, so the next call binds
 * again.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.bluetooth.ble.app.MiuiHeadsetCallback;
import com.android.bluetooth.ble.app.MiuiHeadsetService;

import app.proxy.Logger;

public class MiuiHeadsetServiceManager implements ServiceConnection {
    private static final String TAG = "MiuiHeadsetServiceManager_Find";
    /**
     * Longest time getService blocks waiting for onServiceConnected before it gives up and
     * unbinds.
     */
    private static final long WAIT_FOR_BIND_SERVICE = 30 * 1000L; // 30s
    private static final String PACKAGE = "com.xiaomi.bluetooth";
    private static final String ACTION = "miui.bluetooth.mible.BluetoothHeadsetService";

    /**
     * Set after bindService succeeds and cleared on unbind or disconnect, so getService does not
     * bind a second time.
     */
    private boolean mIsBind;

    /**
     * Binder proxy set by onServiceConnected; null means no usable connection, and every public
     * call then tries to bind.
     */
    private MiuiHeadsetService mService;

    private final Context mAppContext;

    private static MiuiHeadsetServiceManager sInstance;

    /**
     * The application context is kept so the long-lived singleton holds no Activity.
     */
    private MiuiHeadsetServiceManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static MiuiHeadsetServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MiuiHeadsetServiceManager(context);
        }
        return sInstance;
    }

    /**
     * Binds and waits in the same call so callers see either a ready mService or null; on null
     * they throw RemoteException.
     */
    private synchronized void getService() {
        if (!mIsBind) {
            Intent intent = new Intent(ACTION);
            intent.setPackage(PACKAGE);
            boolean isSuccess = mAppContext.bindService(intent,
                    this, Context.BIND_AUTO_CREATE);
            if (!isSuccess) {
                Logger.error("bindService failed");
                return;
            }

            mIsBind = true;
            if (mService != null) {
                return;
            }
            try {
                // wait releases this monitor so the synchronized onServiceConnected can store
                // mService and call notifyAll, which wakes this thread before the 30 s limit.
                wait(WAIT_FOR_BIND_SERVICE);
            } catch (InterruptedException e) {
                Logger.error(TAG, "bind service happen exception");
            }
            // After a timeout or interruption with no proxy, the binding is dropped and the flag
            // reset, so a later call starts a fresh bind.
            if (mService == null) {
                mAppContext.unbindService(this);
                mIsBind = false;
            }
        }
    }

    private void unBindService() {
        // Does nothing unless a proxy is held and the binding is active.
        if (mService != null && mIsBind) {
            Logger.info(TAG, "unbind...");
            mAppContext.unbindService(this);
            mIsBind = false;
            mService = null;
        }
    }

    public boolean doAirPodsNoise(String address) throws RemoteException {
        if (mService == null) {
            getService();
        }
        // Local copy, so a disconnect that clears mService after the null check cannot turn the
        // call into a null dereference.
        MiuiHeadsetService service = mService;
        if (service != null) {
            // true asks the service to start playing on the device with this address; its result
            // is returned unchanged.
            boolean result = service.setPlayState(address, true);
            Logger.info(TAG, "call ringFindForAirPods: " + result);
            return result;
        } else {
            throw new RemoteException("bind service error");
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the remote interface, then wakes any thread blocked in getService.
        mService = MiuiHeadsetService.MiuiHeadsetServiceStub.asInterface(service);
        notifyAll();
        Logger.info(TAG, "onServiceConnected");
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // The flag is reset so the next call binds again.
        mIsBind = false;
        mService = null;
        Logger.info(TAG, "onServiceDisConnected");
    }

    public void registerRingCallback(MiuiHeadsetCallback callback,
                                           String address) throws RemoteException {
        // The address is resolved to a device before binding; getRemoteDevice rejects a malformed
        // address with IllegalArgumentException.
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(address);
        if (mService == null) {
            getService();
        }
        MiuiHeadsetService service = mService;
        if (service != null) {
            service.registerDeviceCallback(callback, bluetoothDevice);
        } else {
            throw new RemoteException("bind service error");
        }
    }

    public boolean stopAirPodsNoise(String address) throws RemoteException {
        if (mService == null) {
            getService();
        }
        MiuiHeadsetService service = mService;
        if (service != null) {
            boolean result = service.setPlayState(address, false);
            Logger.info(TAG, "call stopRingFindForAirPods: " + result);
            // Unbinds right after stopping, so a later doAirPodsNoise binds again from scratch.
            unBindService();
            return result;
        } else {
            throw new RemoteException("bind service error");
        }
    }

    public void unRegisterRingCallback(MiuiHeadsetCallback callback,
                                             String address) throws RemoteException {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(address);
        if (mService == null) {
            getService();
        }
        MiuiHeadsetService service = mService;
        if (service != null) {
            service.unregisterCallback(callback, bluetoothDevice);
        } else {
            throw new RemoteException("bind service error");
        }
    }

}
