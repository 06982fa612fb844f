/*
 * Defines a Binder interface through which a client asks a remote key service for an app key,
 * either the current key, a given version, or the encrypted form. Each request carries a namespace
 * and a transfer key, and the answer comes back through a GetAppKeyCallback2. The proxy flattens
 * the arguments into a Parcel and sends a one-way transaction, so each call returns without a
 * reply and results arrive only through the callback. The stub reverses this in onTransact,
 * turning the callback binder back into an interface before it dispatches.
 */
package e2ee;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeyChainService extends IInterface {
  void requestAppKey(String namespace, String transferKey, GetAppKeyCallback2 callback) throws RemoteException;
  /**
   * The proxy writes version between namespace and transferKey, and onTransact must read the
   * fields in that same order.
   */
  void requestAppKeyVersion(String namespace, long version, String transferKey, GetAppKeyCallback2 callback) throws RemoteException;
  void requestEncryptAppKey(String namespace, String transferKey, GetAppKeyCallback2 callback) throws RemoteException;

  abstract class KeyChainServiceStub extends Binder implements KeyChainService {
    public KeyChainServiceStub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static KeyChainService getDefaultImpl() {
      return KeyChainServiceProxy.sDefaultImpl;
    }

    /**
     * Once a default is stored, any further call throws IllegalStateException; null is refused
     * with false.
     */
    public static boolean setDefaultImpl(KeyChainService impl) {
      if (KeyChainServiceProxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      } else if (impl != null) {
        KeyChainServiceProxy.sDefaultImpl = impl;
        return true;
      } else {
        return false;
      }
    }

    /**
     * Returns null for a null binder, the local object when the binder belongs to this process,
     * and otherwise a new proxy that wraps it.
     */
    public static KeyChainService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof KeyChainService) {
        return (KeyChainService) iin;
      }
      return new KeyChainServiceProxy(obj);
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
        // No reply is written for any of the three methods, matching the FLAG_ONEWAY calls the
        // proxy makes.
        case TRANSACTION_requestEncryptAppKey:
          data.enforceInterface(DESCRIPTOR);
          String namespace = data.readString();
          String transferKey = data.readString();
          // asInterface yields null when the sender wrote a null binder, so implementations can
          // receive a null callback.
          GetAppKeyCallback2 callback = GetAppKeyCallback2.GetAppKeyCallbackStub.asInterface(data.readStrongBinder());
          this.requestEncryptAppKey(namespace, transferKey, callback);
          return true;
        case TRANSACTION_requestAppKeyVersion:
          data.enforceInterface(DESCRIPTOR);
          namespace = data.readString();
          long version = data.readLong();
          transferKey = data.readString();
          callback = GetAppKeyCallback2.GetAppKeyCallbackStub.asInterface(data.readStrongBinder());
          this.requestAppKeyVersion(namespace, version, transferKey, callback);
          return true;
        case TRANSACTION_requestAppKey:
          data.enforceInterface(DESCRIPTOR);
          namespace = data.readString();
          transferKey = data.readString();
          callback = GetAppKeyCallback2.GetAppKeyCallbackStub.asInterface(data.readStrongBinder());
          this.requestAppKey(namespace, transferKey, callback);
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    public static class KeyChainServiceProxy implements KeyChainService {
      public static KeyChainService sDefaultImpl;

      public IBinder remote;

      public KeyChainServiceProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void requestAppKey(String namespace, String transferKey, GetAppKeyCallback2 callback) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
          data.writeInterfaceToken(KeyChainServiceStub.DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(transferKey);
          // A null callback is sent as a null binder rather than failing.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);

          // With FLAG_ONEWAY and no reply parcel, transact returns once the data is sent, so
          // remote exceptions never come back here. If the result is false and a default
          // implementation is registered, the call goes to that default.
          boolean status = this.remote.transact(TRANSACTION_requestAppKey, data, null, Binder.FLAG_ONEWAY);
          if (!status && KeyChainServiceStub.getDefaultImpl() != null) {
            KeyChainServiceStub.getDefaultImpl().requestAppKey(namespace, transferKey, callback);
          }
        } finally {
          // Recycling in finally returns the pooled Parcel even when transact throws.
          data.recycle();
        }
      }

      @Override
      public void requestAppKeyVersion(String namespace, long version, String transferKey, GetAppKeyCallback2 callback) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
          data.writeInterfaceToken(KeyChainServiceStub.DESCRIPTOR);
          data.writeString(namespace);
          data.writeLong(version);
          data.writeString(transferKey);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);

          boolean status = this.remote.transact(TRANSACTION_requestAppKeyVersion, data, null, Binder.FLAG_ONEWAY);
          if (!status && KeyChainServiceStub.getDefaultImpl() != null) {
            KeyChainServiceStub.getDefaultImpl().requestAppKeyVersion(namespace, version, transferKey, callback);
          }
        } finally {
          data.recycle();
        }
      }

      @Override
      public void requestEncryptAppKey(String namespace, String transferKey, GetAppKeyCallback2 callback) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
          data.writeInterfaceToken(KeyChainServiceStub.DESCRIPTOR);
          data.writeString(namespace);
          data.writeString(transferKey);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          boolean status = this.remote.transact(TRANSACTION_requestEncryptAppKey, data, null, Binder.FLAG_ONEWAY);
          if (!status && KeyChainServiceStub.getDefaultImpl() != null) {
            KeyChainServiceStub.getDefaultImpl().requestEncryptAppKey(namespace, transferKey, callback);
          }
        } finally {
          data.recycle();
        }
      }
    }

    public static final String DESCRIPTOR = "com.xiaomi.e2ee.appkey.IBrivaTorKeyChainService";
    /**
     * Proxy and stub must agree on these offsets from FIRST_CALL_TRANSACTION; a peer that numbers
     * them differently will dispatch to the wrong method.
     */
    public static final int TRANSACTION_requestEncryptAppKey = (FIRST_CALL_TRANSACTION + 0);
    public static final int TRANSACTION_requestAppKeyVersion = (FIRST_CALL_TRANSACTION + 1);
    public static final int TRANSACTION_requestAppKey = (FIRST_CALL_TRANSACTION + 2);
  }
  /**
   * A fallback whose three requests do nothing and whose asBinder returns null; it can be passed
   * to setDefaultImpl.
   */
  class KeyChainServiceDefaultImpl implements KeyChainService {
    @Override
    public void requestAppKey(String namespace, String transferKey, GetAppKeyCallback2 callback) throws RemoteException {
    }

    @Override
    public void requestAppKeyVersion(String namespace, long version, String transferKey, GetAppKeyCallback2 callback) throws RemoteException {
    }

    @Override
    public void requestEncryptAppKey(String namespace, String transferKey, GetAppKeyCallback2 callback) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
