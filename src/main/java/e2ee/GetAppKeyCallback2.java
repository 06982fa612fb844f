/*
 * Defines a Binder interface with a single method, onResult, which carries a response string, an
 * integer status and an error string, in the usual stub and proxy form. The proxy writes the
 * interface token and the three values into a Parcel and sends TRANSACTION_onResult. The stub's
 * onTransact checks the token, reads the values back in the same order and calls its own onResult.
 * asInterface hands back the local object when the binder lives in this process, and a proxy
 * otherwise.
 */
package e2ee;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetAppKeyCallback2 extends IInterface {
  void onResult(String response, int status, String error) throws RemoteException;

  abstract class GetAppKeyCallbackStub extends Binder implements GetAppKeyCallback2 {
    public GetAppKeyCallbackStub() {
      // Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers in the
      // same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static GetAppKeyCallback2 getDefaultImpl() {
      return GetAppKeyCallbackProxy.sDefaultImpl;
    }

    /**
     * Once a default is stored, any further call throws IllegalStateException; null is refused
     * with false.
     */
    public static boolean setDefaultImpl(GetAppKeyCallback2 impl) {
      if (GetAppKeyCallbackProxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      } else if (impl != null) {
         GetAppKeyCallbackProxy.sDefaultImpl = impl;
         return true;
      } else {
        return false;
      }
    }

    public static GetAppKeyCallback2 asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof GetAppKeyCallback2) {
        return (GetAppKeyCallback2) iin;
      }
      return new GetAppKeyCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }

      switch (code) {
        case TRANSACTION_onResult:
          // The literal equals DESCRIPTOR, so the sender must have written that exact token with
          // writeInterfaceToken.
          data.enforceInterface("com.xiaomi.e2ee.appkey.IGetAppKeyCallback");
          String response = data.readString();
          int status = data.readInt();
          String error = data.readString();
          this.onResult(response, status, error);
          reply.writeNoException();
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    public static class GetAppKeyCallbackProxy implements GetAppKeyCallback2 {
      public static GetAppKeyCallback2 sDefaultImpl;

      public IBinder remote;

      public GetAppKeyCallbackProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      public String getInterfaceDescriptor() {
        return GetAppKeyCallback2.GetAppKeyCallbackStub.DESCRIPTOR;
      }

      @Override
      public void onResult(String appKey, int code, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(GetAppKeyCallbackStub.DESCRIPTOR);
          data.writeString(appKey);
          data.writeInt(code);
          data.writeString(message);

          // A synchronous call (flags 0): readException rethrows any exception the remote onResult
          // threw. If transact returns false and a default implementation is set, the call is
          // handled locally by that default instead.
          boolean status = this.remote.transact(GetAppKeyCallbackStub.TRANSACTION_onResult, data, reply, 0x00000000);
          if (!status && GetAppKeyCallbackStub.getDefaultImpl() != null) {
            GetAppKeyCallbackStub.getDefaultImpl().onResult(appKey, code, message);
          } else {
            reply.readException();
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    public static final String DESCRIPTOR = "com.xiaomi.e2ee.appkey.IGetAppKeyCallback";
    public static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION);
  }

  class GetAppKeyCallbackDefaultImpl implements GetAppKeyCallback2 {
    @Override
    public void onResult(String response, int status, String error) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
