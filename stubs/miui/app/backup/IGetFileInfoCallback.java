// Stand-in for the binder callback miui.app.backup.IGetFileInfoCallback of the OS vendor's framework (the host on a
// real phone). The code only implements it (Stub) and hands it to BackupManager.
package miui.app.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGetFileInfoCallback extends IInterface {
    void onGetDataFileInfoEnd(int errCode, String resultRelativePath, BackupFileInfo fileInfo) throws RemoteException;

    abstract class Stub extends Binder implements IGetFileInfoCallback {
        public Stub() {
            attachInterface(this, "miui.app.backup.IGetFileInfoCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
