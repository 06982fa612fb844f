/*
 * Defines a Binder IPC contract for four guest-account operations, and both ends of it. Callers
 * get a GuestAccountService from GuestAccountServiceStub.asInterface. In the same process that is
 * the stub itself; otherwise it is a GuestAccountServiceProxy, which packs each call into a Parcel
 * under a transaction code and sends it through the IBinder. On the serving side, onTransact
 * checks the interface token, reads the arguments in the order the proxy wrote them, calls the
 * subclass's method and writes the result back. ParcelableHelper gives both ends one shared
 * encoding for values that may be null.
 */
package app.guestaccount;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract interface GuestAccountService
  extends IInterface
{
  /**
   * Interface token that every proxy call writes first and that onTransact checks. The stub
   * registers and reports the same literal, so all copies must match exactly.
   */
  public static final String DESCRIPTOR = "com.xiaomi.accountsdk.guestaccount.IGuestAccountService";

  public abstract Bundle bindGuestAccount(Bundle paramBundle, GuestCallback callback)
    throws RemoteException;

  public abstract void clearGuestAccount()
    throws RemoteException;

  public abstract Bundle createGuestAccount(Bundle paramBundle, GuestCallback callback)
    throws RemoteException;

  public abstract Bundle getGuestAccount(Bundle paramBundle)
    throws RemoteException;

  public static class ParcelableHelper
  {
    /**
     * Reads the int presence flag written by writeParcelableToParcel. A nonzero flag means an
     * object follows, built by the creator; zero yields null and reads nothing more.
     */
    public static <T> T readParcelableFromParcel(Parcel in, Parcelable.Creator<T> creator)
    {
      if (in.readInt() != 0)
        return (creator.createFromParcel(in));
      else
        return null;
    }

    /**
     * Raw-typed wrapper for an untyped Creator, so the caller must cast the result, as onTransact
     * does to Bundle.
     */
    public static Object readParcelable(Parcel in, Parcelable.Creator creator)
    {
      return readParcelableFromParcel(in, creator);
    }

    /**
     * Writes 1 and then the object, or only 0 for null, so a null Bundle survives the trip.
     * Replies pass flags 1 (PARCELABLE_WRITE_RETURN_VALUE) and arguments pass 0.
     */
    public static <T extends Parcelable> void writeParcelableToParcel(Parcel dest, T obj, int flags)
    {
      if (obj != null)
      {
        dest.writeInt(1);
        obj.writeToParcel(dest, flags);
      }
      else
      {
        dest.writeInt(0);
      }
    }

    public static void writeParcelable(Parcel dest, Parcelable obj, int flags)
    {
      writeParcelableToParcel(dest, obj, flags);
    }
  }

  /**
   * No-op implementation: each operation does nothing or returns null, and asBinder returns null,
   * so no Binder is attached.
   */
  public static class DefaultGuestAccountService
    implements GuestAccountService
  {
    public IBinder asBinder()
    {
      return null;
    }

    public Bundle bindGuestAccount(Bundle options, GuestCallback callback)
      throws RemoteException
    {
      return null;
    }

    public void clearGuestAccount()
      throws RemoteException
    {
    }

    public Bundle createGuestAccount(Bundle options, GuestCallback callback)
      throws RemoteException
    {
      return null;
    }

    public Bundle getGuestAccount(Bundle options)
      throws RemoteException
    {
      return null;
    }
  }

  /**
   * Server-side base class: subclasses supply the four operations, and onTransact routes incoming
   * transactions to them.
   */
  public static abstract class GuestAccountServiceStub extends Binder
    implements GuestAccountService
  {
    /**
     * These codes must agree with the proxy's transact calls and the cases in onTransact; for
     * example, bindGuestAccount is sent as 2 and handled under case 2.
     */
    public static final int TRANSACTION_bindGuestAccount = 2;
    public static final int TRANSACTION_clearGuestAccount = 3;
    public static final int TRANSACTION_createGuestAccount = 1;
    public static final int TRANSACTION_getGuestAccount = 4;

    public GuestAccountServiceStub()
    {
      // Registering with the descriptor lets queryLocalInterface in asInterface return this object
      // directly to callers in the same process.
      attachInterface(this, "com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
    }

    /**
     * A null binder yields null, and a local stub is returned as is, with no parceling. Any other
     * binder is wrapped in a proxy.
     */
    public static GuestAccountService asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
      if ((iin != null) && ((iin instanceof GuestAccountService)))
        return (GuestAccountService)iin;
      return new GuestAccountService.GuestAccountServiceStub.GuestAccountServiceProxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Codes 1 through 16777215 (up to IBinder.LAST_CALL_TRANSACTION) must carry the token, and
      // enforceInterface throws on a mismatch. System codes such as the descriptor query skip this
      // check.
      if ((code >= 1) && (code <= 16777215))
        data.enforceInterface("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION: replies to the descriptor query with the token.
      case 1598968902:
        reply.writeString("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
        return true;
      case 1:
      {
        // Reads the flagged Bundle first, then the callback binder, which is handed to
        // GuestCallback.Stub.asInterface; this mirrors the proxy's write order.
        Bundle _result = createGuestAccount((Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR), GuestCallback.Stub.asInterface(data.readStrongBinder()));
        // The status goes in before the result, because the proxy's readException consumes it
        // first.
        reply.writeNoException();
        ParcelableHelper.writeParcelable(reply, _result, 1);
        return true;
      }
      case 2:
      {
        Bundle _result = bindGuestAccount((Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR), GuestCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        ParcelableHelper.writeParcelable(reply, _result, 1);
        return true;
      }
      case 3:
        clearGuestAccount();
        reply.writeNoException();
        return true;
      case 4:
      }
      // Case 4 leaves the switch empty-handed and lands here; every other case returns earlier, so
      // only code 4 runs getGuestAccount.
      Bundle _result = getGuestAccount((Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR));
      reply.writeNoException();
      ParcelableHelper.writeParcelable(reply, _result, 1);
      return true;
    }

    /**
     * Client side: each method blocks in transact with flags 0, a two-way call, until the reply
     * arrives.
     */
    public static class GuestAccountServiceProxy
      implements GuestAccountService
    {
      public IBinder mRemote;

      public GuestAccountServiceProxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public Bundle bindGuestAccount(Bundle params, GuestCallback callback)
        throws RemoteException
      {
        // Both parcels come from the platform pool and are recycled in finally, even when transact
        // or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          // Token, flagged Bundle, then callback: this order must mirror the reads in onTransact
          // case 2.
          _data.writeInterfaceToken("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
          ParcelableHelper.writeParcelable(_data, params, 0);
          _data.writeStrongInterface(callback);
          mRemote.transact(2, _data, _reply, 0);
          // Rethrows any exception the service recorded in the reply, before the result is read.
          _reply.readException();
          Bundle _result = (Bundle)ParcelableHelper.readParcelable(_reply, Bundle.CREATOR);
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void clearGuestAccount()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
          // Sends only the token, and reads back nothing beyond the status.
          mRemote.transact(3, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.xiaomi.accountsdk.guestaccount.IGuestAccountService";
      }

      public Bundle createGuestAccount(Bundle params, GuestCallback callback)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
          ParcelableHelper.writeParcelable(_data, params, 0);
          _data.writeStrongInterface(callback);
          // Code 1 selects createGuestAccount; the layout is otherwise identical to
          // bindGuestAccount.
          mRemote.transact(1, _data, _reply, 0);
          _reply.readException();
          Bundle _result = (Bundle)ParcelableHelper.readParcelable(_reply, Bundle.CREATOR);
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public Bundle getGuestAccount(Bundle options)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.xiaomi.accountsdk.guestaccount.IGuestAccountService");
          // Unlike create and bind, no callback binder follows, matching the single read for code
          // 4.
          ParcelableHelper.writeParcelable(_data, options, 0);
          mRemote.transact(4, _data, _reply, 0);
          _reply.readException();
          Bundle _result = (Bundle)ParcelableHelper.readParcelable(_reply, Bundle.CREATOR);
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
