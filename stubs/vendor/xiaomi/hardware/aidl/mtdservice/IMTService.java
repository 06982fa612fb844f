// Stand-in for the AIDL interface vendor.xiaomi.hardware.aidl.mtdservice.IMTService of the phone's
// TrustZone HAL (a device service, registered as ".../IMTService/default"). A plain host has no such
// service: ServiceManager gives no binder, and asInterface only answers an in-process implementation.
package vendor.xiaomi.hardware.aidl.mtdservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMTService extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.aidl.mtdservice.IMTService";

    String transformData(int keyType, String dataInHex) throws RemoteException;

    String getFid() throws RemoteException;

    int checkSignature(String es, String sign) throws RemoteException;

    String eccSign(int index, String challenge) throws RemoteException;

    int reload(String path, String data) throws RemoteException;

    int deleteEntry(int area, String name) throws RemoteException;

    MTServiceResult readEntry(int area, String name) throws RemoteException;

    int writeEntry(int area, String name, byte[] data, int length) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IMTService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMTService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMTService ? (IMTService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
