package lorvotia.v10;

import android.hidl.base.V1_0.IBase;
import android.os.RemoteException;

/**
 * Version 1.0 of the service (descriptor vendor.xiaomi.hardware.lorvotia@1.0::IMTService). These
 * are the calls ILorvoTia's Stub serves under transaction codes 1 through 13 and its Proxy2 sends
 * with the 1.0 interface token; ILorvoTia adds the 1.1 calls on top.
 */
public interface ILorvoTia10 extends IBase {
   String getFid() throws RemoteException;

   String getStringByKey(int key, String val) throws RemoteException;

   int getIntValue(String cmd, String fid) throws RemoteException;

   String getStringValue(String cmd, int key) throws RemoteException;

   int getIntState() throws RemoteException;

   String getStringResult() throws RemoteException;

   int setIntValue(String cmd, String fid) throws RemoteException;

   int getCount() throws RemoteException;

   String getStringState() throws RemoteException;

   int checkIntValue(String fid, String value) throws RemoteException;

   String getStringInfo() throws RemoteException;

   int getIntInfo() throws RemoteException;

   void setState(int state) throws RemoteException;
}
