// Stand-in for the binder callback miui.app.backup.IListDirCallback of the OS vendor's framework (the host on a
// real phone). The code only implements it (Stub) and hands it to BackupManager.
package miui.app.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IListDirCallback extends IInterface {
    void onListDataDirEnd(int errCode, String dataPath, String[] dataItems, long probablePkgDataSize) throws RemoteException;

    abstract class Stub extends Binder implements IListDirCallback {
        public Stub() {
            attachInterface(this, "miui.app.backup.IListDirCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
