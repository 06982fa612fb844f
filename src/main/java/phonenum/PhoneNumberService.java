package phonenum;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.phonenum.data.AccountCertification;

/**
 * Binder interface; the descriptor string has to be the same on client and service or
 * enforceInterface rejects the call.
 */
public interface PhoneNumberService extends IInterface {
   String DESCRIPTOR = "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService";


   void requestNumberWithSlot(String id, String requestReason, int reqNum, PhoneNumberCallback callback, String flags) throws RemoteException;

   void requestNumbers(String id, String requestReason, String[] reqNum, PhoneNumberCallback callback, String flags) throws RemoteException;

   int getVersion() throws RemoteException;

   void requestNumber(String id, String requestReason, int reqNum, PhoneNumberCallback callback, String flags) throws RemoteException;

   int verifyCertification(String requestReason, String verifyCertification, AccountCertification callback) throws RemoteException;

   /**
    * Transaction codes 1 to 5 are the wire protocol; Proxy2 and onTransact must use the same code
    * and argument order.
    */
   abstract class Stub extends Binder implements PhoneNumberService {
      public static final int transactionRequestNumber = 1;
      public static final int transactionRequestNumberWithSlot = 2;
      public static final int transactionVerifyCertification = 3;
      public static final int transactionGetVersion = 4;
      public static final int transactionRequestNumbers = 5;

      public Stub() {
         this.attachInterface(this, "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
      }

      /**
       * Returns the local object when it lives in the same process, otherwise a Proxy2 over the
       * binder; null in gives null out.
       */
      public static PhoneNumberService asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
            return iin != null && iin instanceof PhoneNumberService?(PhoneNumberService)iin:new PhoneNumberService.Stub.Proxy2(obj);
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         int reqNum;
         // 1 to 16777215 is the user transaction range (FIRST to LAST_CALL_TRANSACTION); reserved
         // codes skip the token check.
         if(code >= 1 && code <= 16777215) {
            data.enforceInterface("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
         }

         switch(code) {
         case 1:
            // Reads must follow the writer's order: string, string, int, binder, string.
            this.requestNumber(data.readString(), data.readString(), data.readInt(), PhoneNumberCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
            reply.writeNoException();
            return true;
         case 2:
            this.requestNumberWithSlot(data.readString(), data.readString(), data.readInt(), PhoneNumberCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
            reply.writeNoException();
            return true;
         case 3:
            // A nullable parcelable: an int flag, then the object only when the flag is not 0.
            reqNum = this.verifyCertification(data.readString(), data.readString(), (AccountCertification)ParcelUtils.readParcelable(data, AccountCertification.CREATOR));
            reply.writeNoException();
            reply.writeInt(reqNum);
            return true;
         case 4:
            reqNum = this.getVersion();
            reply.writeNoException();
            reply.writeInt(reqNum);
            return true;
         case 5:
            this.requestNumbers(data.readString(), data.readString(), data.createStringArray(), PhoneNumberCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
            reply.writeNoException();
            return true;
         // 1598968902 is IBinder.INTERFACE_TRANSACTION; the reply carries the descriptor without a
         // token check.
         case 1598968902:
            reply.writeString("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public static class Proxy2 implements PhoneNumberService {
         public IBinder remote;

         public Proxy2(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public void requestNumberWithSlot(String requestReason, String phoneId, int slot, PhoneNumberCallback callback, String field) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();


            try {
               _data.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
               _data.writeString(requestReason);
               _data.writeString(phoneId);
               _data.writeInt(slot);
               _data.writeStrongInterface(callback);
               _data.writeString(field);
               // Flag 0 makes a blocking two-way call; readException rethrows any error the
               // service wrote.
               this.remote.transact(2, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public void requestNumbers(String id, String requestReason, String[] reqNum, PhoneNumberCallback callback, String flags) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
               _data.writeString(id);
               _data.writeString(requestReason);
               _data.writeStringArray(reqNum);
               _data.writeStrongInterface(callback);
               _data.writeString(flags);
               this.remote.transact(5, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         public String getInterfaceDescriptor() {
            return "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService";
         }

         @Override
         public int getVersion() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int _result;
            try {
               _data.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
               this.remote.transact(4, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         @Override
         public void requestNumber(String id, String requestReason, int reqNum, PhoneNumberCallback callback, String flags) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
               _data.writeString(id);
               _data.writeString(requestReason);
               _data.writeInt(reqNum);
               _data.writeStrongInterface(callback);
               _data.writeString(flags);
               this.remote.transact(1, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public int verifyCertification(String requestReason, String verifyCertification, AccountCertification callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int _result;
            try {
               _data.writeInterfaceToken("com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService");
               _data.writeString(requestReason);
               _data.writeString(verifyCertification);
               // Must match readParcelable in case 3: a 0 or 1 flag, then the object.
               ParcelUtils.writeParcelable(_data, callback, 0);
               this.remote.transact(3, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }

   public static class ParcelUtils {
      public static void writeParcelable(Parcel out, Parcelable object, int parcelableFlags) {
         writeNullableParcelable(out, object, parcelableFlags);
      }

      public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
         return readNullableParcelable(in, creator);
      }

      public static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
         // A flag of 0 means null; anything else is decoded with the creator.
         return in.readInt() != 0?creator.createFromParcel(in):null;
      }

      public static <T extends Parcelable> void writeNullableParcelable(Parcel out, T object, int parcelableFlags) {
         if(object != null) {
            out.writeInt(1);
            object.writeToParcel(out, parcelableFlags);
         } else {
            out.writeInt(0);
         }

      }
   }

   /**
    * Does nothing: asBinder is null, and the int methods return 0.
    */
   class NoOpService implements PhoneNumberService {
      @Override
      public IBinder asBinder() {
         return null;
      }

      @Override
      public void requestNumberWithSlot(String id, String requestReason, int reqNum, PhoneNumberCallback callback, String flags) throws RemoteException {}

      @Override
      public int getVersion() throws RemoteException {
         return 0;
      }

      @Override
      public void requestNumber(String id, String requestReason, int reqNum, PhoneNumberCallback callback, String flags) throws RemoteException {}

      @Override
      public int verifyCertification(String requestReason, String verifyCertification, AccountCertification callback) throws RemoteException {
         return 0;
      }

      @Override
      public void requestNumbers(String id, String requestReason, String[] reqNum, PhoneNumberCallback callback, String flags) throws RemoteException {}
   }
}
