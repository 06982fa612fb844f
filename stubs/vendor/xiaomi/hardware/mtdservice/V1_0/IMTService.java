// Stand-in for the HIDL interface vendor.xiaomi.hardware.mtdservice@1.0::IMTService of the phone's
// TrustZone HAL (a device service). A plain host has no such service registered: getService()
// throws NoSuchElementException, as HIDL does then.
package vendor.xiaomi.hardware.mtdservice.V1_0;

import android.os.RemoteException;

import java.util.NoSuchElementException;

public interface IMTService {
    String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.0::IMTService";

    static IMTService getService() throws RemoteException {
        throw new NoSuchElementException(kInterfaceName + "/default is not registered. ");
    }

    String transformData(int keyType, String dataInHex) throws RemoteException;

    String getFid() throws RemoteException;

    int checkSignature(String es, String sign) throws RemoteException;

    String eccSign(int index, String challenge) throws RemoteException;

    int reload(String path, String data) throws RemoteException;
}
