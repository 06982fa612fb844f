/*
 * Lets another party report login progress back through a Binder that this object hands out inside
 * a Bundle. Incoming transactions with the start, success and failure codes become calls to the
 * three hooks. Those calls are posted to a Handler, so the hooks run on that handler's thread, not
 * on the binder thread. The hooks do nothing by default and are meant to be overridden.
 */
package miui.cloud.finddevice;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class GuardLoginLinkReceiver {
    public static final int FAILURE_CODE = 4;
    public static final String PACELABLE_BINDER_KEY = "link_binder";
    public static final int START_PROCESS_CODE = 2;
    public static final int SUCCESS_CODE = 3;
    private Handler mHandler;
    private NakedLink mNakedLink = new NakedLink();

    public class NakedLink extends Binder {
        private NakedLink() {
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These codes must match the ones the reporter sends.
            if (code == START_PROCESS_CODE) {
                // Posting moves the hook onto the handler's thread; returning true tells the
                // binder the code was handled.
                GuardLoginLinkReceiver.this.mHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        GuardLoginLinkReceiver.this.onStartProcess();
                    }
                });
                return true;
            }
            if (code == SUCCESS_CODE) {
                GuardLoginLinkReceiver.this.mHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        GuardLoginLinkReceiver.this.onLoginSuccess();
                    }
                });
                return true;
            }
            if (code == FAILURE_CODE) {
                // The failure payload is read as an int followed by a string, the same order the
                // reporter writes it.
                final int errno = data.readInt();
                final String msg = data.readString();
                GuardLoginLinkReceiver.this.mHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        GuardLoginLinkReceiver.this.onLoginFailed(errno, msg);
                    }
                });
                return true;
            }
            // Any other code falls through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public GuardLoginLinkReceiver(Handler handler) {
        // With a null handler, the hooks run on the main thread.
        this.mHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
    }

    public Parcelable asParcelable() {
        Bundle bundle = new Bundle();
        // The reporter looks up the binder under this same key.
        bundle.putBinder(PACELABLE_BINDER_KEY, this.mNakedLink);
        return bundle;
    }

    public void onStartProcess() {
    }

    public void onLoginSuccess() {
    }

    public void onLoginFailed(int errno, String errMsg) {
    }
}
