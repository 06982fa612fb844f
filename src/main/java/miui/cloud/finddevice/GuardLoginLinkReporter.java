/*
 * Sends login progress events to a receiver whose binder it takes from the Bundle built by
 * GuardLoginLinkReceiver.asParcelable. Each report obtains a Parcel, sends a one-way transaction
 * with the matching code, and recycles the Parcel.
 */
package miui.cloud.finddevice;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

public class GuardLoginLinkReporter {
    private static String TAG = "GuardLoginLinkReporter";
    private Bundle mReceiver;
    private IBinder mReceiverBinder;

    public GuardLoginLinkReporter(Parcelable receiver) {
        this.mReceiver = (Bundle) receiver;
        // The receiver must be a Bundle, or the cast throws ClassCastException. The binder is
        // stored once here and used by every report.
        this.mReceiverBinder = this.mReceiver.getBinder(GuardLoginLinkReceiver.PACELABLE_BINDER_KEY);
    }

    /**
     * Returns the same Bundle it was given, so it can be passed on again.
     */
    public Parcelable getReceiver() {
        return this.mReceiver;
    }

    public void reportStartProcess() {
        Parcel data = Parcel.obtain();
        try {
            // FLAG_ONEWAY: the call does not wait for the receiver and the reply is
            // null. A RemoteException is only logged.
            this.mReceiverBinder.transact(GuardLoginLinkReceiver.START_PROCESS_CODE, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.e(TAG, "reportStartProcess: " + e);
        }
        // Recycling happens after the catch, so the Parcel goes back to the pool even when
        // transact throws.
        data.recycle();
    }

    public void reportLoginSuccess() {
        Parcel data = Parcel.obtain();
        try {
            this.mReceiverBinder.transact(GuardLoginLinkReceiver.SUCCESS_CODE, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.e(TAG, "reportLoginSuccess: " + e);
        }
        data.recycle();
    }

    public void reportLoginFailed(int errno, String msg) {
        Parcel data = Parcel.obtain();
        // The int is written first and then the string, matching the order in which the receiver
        // reads them.
        data.writeInt(errno);
        data.writeString(msg);
        try {
            this.mReceiverBinder.transact(GuardLoginLinkReceiver.FAILURE_CODE, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.e(TAG, "reportLoginFailed: " + e);
        }
        data.recycle();
    }
}
