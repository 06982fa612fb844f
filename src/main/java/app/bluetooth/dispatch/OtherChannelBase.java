/*
 * Delivers events from an auxiliary device channel to registered IOtherChannelEventListener
 * objects, posting each dispatch as a Runnable to the handler returned by
 * CommonUtil.getMainHandler(). Listeners live in a list created on first use. Each dispatch loops
 * over a snapshot copy of that list, so a listener that adds or removes listeners during a
 * callback does not disturb the loop in progress. Connection changes also store the new status on
 * the OtherDeviceInfo before notifying. A single connect timeout can be armed by
 * startConnectTimeout and cleared by cancelConnectTimeout; if it fires after 60 seconds, it
 * reports status 5 through the same connection path.
 */
package app.bluetooth.dispatch;

import android.annotation.SuppressLint;
import android.content.Context;

import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.IOtherChannelEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

public class OtherChannelBase {

    /**
     * Assigned in the static initializer, after the native library has loaded.
     */
    public static final String TAG;
    public BluetoothEngine2 deviceManager;
    /**
     * Null until the first addListener call; each dispatch and removeListener checks for null
     * before touching it.
     */
    public ArrayList<IOtherChannelEventListener> listeners;
    /**
     * The pending timeout runnable, or null when none is armed; at most one is held at a time.
     */
    public ConnectTimeoutTask connectTimeoutTask;

    static {
        // Runs once, when the class is initialized; if loading fails, UnsatisfiedLinkError is
        // thrown and the class cannot be used.
        System.loadLibrary("xm_bluetooth");
        TAG = XLog.UDSDK_TAG + "OtherChannelBase";
    }

    public static String getTag() {
        return TAG;
    }

    public OtherChannelBase(@NonNull Context context, @NonNull BluetoothEngine2 deviceManager) {
        // Hands the context to the static CommonUtil.setMainContext; this instance keeps no
        // reference to it.
        CommonUtil.setMainContext(context);

        this.deviceManager = deviceManager;
    }


    /**
     * The listener must be non-null because its class name is logged. There is no duplicate check,
     * so a listener added twice gets each event twice, and one removeListener call drops only one
     * occurrence.
     */
    public boolean addListener(IOtherChannelEventListener otherEventListener) {
        XLog.i(TAG, "addBluetoothEventLister:" + otherEventListener.getClass().getName());
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        return listeners.add(otherEventListener);
    }


    public void onConnectionChanged(final OtherDeviceInfo device, final int status) {
        // Logs and checks happen on the caller's thread; the status update and the callbacks run
        // later on the handler, in posting order.
        XLog.e(TAG, "onConnection Find device :" + device + "status:" + status);
        if (CommonUtil.getMainHandler() == null) {
            XLog.e(TAG, "onConnection getMainHandler null !!!!");
        }
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                XLog.i(getTag(), "onConnection status:" + status);
                // Computed before the status is overwritten. A report of 0 for a device already at
                // 0 still stores the status but reaches no listener, so repeated disconnect
                // reports are delivered once.
                boolean alreadyDisconnected = (status == 0 && device.getChannelStatus() == 0);

                device.setChannelStatus(status);

                if (alreadyDisconnected) {
                    XLog.w(getTag(), "onConnection: already disconnected, not handle callback.");
                    return;
                }

                if (listeners != null) {
                    XLog.i(getTag(), "onConnection: start to callback.");
                    // Snapshot, so a listener that calls addListener or removeListener inside
                    // onConnection does not cause a ConcurrentModificationException in this loop.
                    ArrayList<IOtherChannelEventListener> copy = new ArrayList<>(listeners);
                    for (IOtherChannelEventListener listener : copy) {
                        XLog.i(getTag(), "onConnection:" + listener.getClass().getName());
                        listener.onConnection(device, status);
                    }
                } else {
                    XLog.i(getTag(), "onConnection: mOtherEventListenerSet is null");
                }
            }
        });
    }

    /**
     * Same post-and-snapshot pattern as onConnectionChanged, but with no status bookkeeping and no
     * log when the list is null.
     */
    public void notifyDeviceCommand(final OtherDeviceInfo device, final CommandBase command) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    ArrayList<IOtherChannelEventListener> copy = new ArrayList<>(listeners);
                    Iterator iterator = copy.iterator();
                    while (iterator.hasNext()) {
                        IOtherChannelEventListener listener = (IOtherChannelEventListener) iterator.next();
                        listener.onDeviceCommand(device, command);
                    }
                }
            }
        });
    }

    /**
     * The same byte array reference goes to every listener, so a listener that modifies it changes
     * what later listeners see.
     */
    public void notifyDeviceData(final OtherDeviceInfo device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    ArrayList<IOtherChannelEventListener> copy = new ArrayList<>(listeners);
                    Iterator iterator = copy.iterator();
                    while (iterator.hasNext()) {
                        IOtherChannelEventListener listener = (IOtherChannelEventListener) iterator.next();
                        listener.onDeviceData(device, data);
                    }
                }
            }
        });
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Voice payloads follow the same path as notifyDeviceData, with onDeviceVoiceData as the
     * callback.
     */
    public void notifyVoiceData(final OtherDeviceInfo device, final byte[] data) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    ArrayList<IOtherChannelEventListener> copy = new ArrayList<>(listeners);
                    Iterator iterator = copy.iterator();
                    while (iterator.hasNext()) {
                        IOtherChannelEventListener listener = (IOtherChannelEventListener) iterator.next();
                        listener.onDeviceVoiceData(device, data);
                    }
                }
            }
        });
    }

    /**
     * Errors are delivered the same way; each listener receives the same BaseError instance.
     */
    public void notifyError(final OtherDeviceInfo device, final BaseError error) {
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    ArrayList<IOtherChannelEventListener> copy = new ArrayList<>(listeners);
                    Iterator iterator = copy.iterator();
                    while (iterator.hasNext()) {
                        IOtherChannelEventListener listener = (IOtherChannelEventListener) iterator.next();
                        listener.onError(device, error);
                    }
                }
            }
        });
    }


    public boolean removeListener(IOtherChannelEventListener listener) {
        // Returns false for a null argument or before any listener was ever added; otherwise
        // returns ArrayList.remove, which is true only if an equal listener was found.
        return listener != null && listeners != null ? listeners.remove(listener) : false;
    }

    @SuppressLint({"HardwareIds"})
    public void startConnectTimeout(OtherDeviceInfo devicePro) {
        // Cancelling first keeps at most one timeout pending, so calling this again restarts the
        // full 60000 ms window for the new device.
        this.cancelConnectTimeout();
        this.connectTimeoutTask = new OtherChannelBase.ConnectTimeoutTask(devicePro);
        CommonUtil.getMainHandler().postDelayed(this.connectTimeoutTask, 60000L);
    }

    public final void cancelConnectTimeout() {
        // Does nothing when no task is armed; otherwise removes the task from the handler queue,
        // so a timeout that has not yet run will not fire.
        if (this.connectTimeoutTask != null) {
            CommonUtil.getMainHandler().removeCallbacks(this.connectTimeoutTask);
            this.connectTimeoutTask = null;
            XLog.d(TAG, "stop connect timeout task.");
        }
    }

    /**
     * An inner, non-static class, so run can call the enclosing instance's onConnectionChanged.
     */
    public class ConnectTimeoutTask implements Runnable {
        public OtherDeviceInfo device;

        public ConnectTimeoutTask(OtherDeviceInfo device) {
            this.device = device;
        }

        public OtherDeviceInfo getDevice() {
            return this.device;
        }

        @Override
        public void run() {
            if (this.device != null) {
                XLog.w(getTag(), "-ConnectTaskTimeout- connect timeout, deviceExt : " + device.getDeviceName());
                // Status 5 reaches listeners like any other change. The task does not clear
                // connectTimeoutTask, so the field keeps pointing at it until cancelConnectTimeout
                // or startConnectTimeout replaces it.
                onConnectionChanged(device, 5);
            }
        }
    }
}
