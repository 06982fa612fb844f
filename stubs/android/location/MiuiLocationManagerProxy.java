// Stand-in for android.location.MiuiLocationManagerProxy, a hook of the OS vendor's framework (the
// host on a real phone; AOSP's android-all lacks it) that lets an app watch the binder calls its
// LocationManager makes. The host has no such hook: the monitor is kept and handed out, nothing more.
package android.location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MiuiLocationManagerProxy {
    public interface IInvokeMonitor {
        boolean onInvoke(IBinder b, int code, Parcel data, Parcel reply, int flags) throws RemoteException;
    }

    private static volatile IInvokeMonitor sMonitor;

    private MiuiLocationManagerProxy() {
    }

    public static void setInvokeMonitor(IInvokeMonitor monitor) {
        sMonitor = monitor;
    }

    public static IInvokeMonitor getInvokeMonitor() {
        return sMonitor;
    }
}
