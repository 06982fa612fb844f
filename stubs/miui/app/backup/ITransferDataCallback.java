// Stand-in for the binder callback miui.app.backup.ITransferDataCallback of the OS vendor's framework (the host on a
// real phone). The code only implements it (Stub) and hands it to BackupManager.
package miui.app.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITransferDataCallback extends IInterface {
    void onTransferDataEnd(int errCode, String resultDataPath, String error) throws RemoteException;

    abstract class Stub extends Binder implements ITransferDataCallback {
        public Stub() {
            attachInterface(this, "miui.app.backup.ITransferDataCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
