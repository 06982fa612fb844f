/*
 * Defines the client and server sides of a HIDL binder service at version 1.1 of its interface.
 * Version 1.1 adds four calls to the 1.0 interface, each taking a key and a string, with byte
 * vectors on some of them. Callers obtain an instance through getService or asInterface, which
 * return the local Stub when the binder lives in-process and otherwise wrap it in Proxy2 after
 * checking its interface chain. Proxy2 marshals each call into an HwParcel carrying an interface
 * token and a numeric transaction code; Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the implementation and writes status 0 followed by the results. Codes 1 to
 * 17 are the service's own calls and the large codes are the standard IBase calls, so both sides
 * must keep code, token and argument order in step.
 */
package lorvotia;

import android.hidl.base.V1_0.DebugInfo;
import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Version 1.1 of the service contract; the 1.0 calls dispatched in Stub for codes 1 to 13 come
 * from the parent interface.
 */
public interface ILorvoTia extends lorvotia.v10.ILorvoTia10 {
   /**
    * Holds the same string that getService, asInterface, queryLocalInterface and
    * interfaceDescriptor repeat as literals; changing one of them without the others breaks lookup
    * or the chain check.
    */
   String DESCRIPTOR = "vendor.xiaomi.hardware.lorvotia@1.1::IMTService";

   /**
    * Looks up the named instance through the hardware service manager and passes retry straight to
    * HwBinder.getService. A null binder, or one whose chain lacks this version, makes asInterface
    * return null.
    */
   static ILorvoTia getService(String serviceName, boolean retry) throws RemoteException {
      return asInterface(HwBinder.getService("vendor.xiaomi.hardware.lorvotia@1.1::IMTService", serviceName, retry));
   }

   /**
    * Shorthand for the instance registered under the name "default".
    */
   static ILorvoTia getService(boolean retry) throws RemoteException {
      return getService("default", retry);
   }

   /**
    * Same as the two-argument form, but calls the HwBinder.getService overload that takes no retry
    * flag.
    */
   static ILorvoTia getService(String serviceName) throws RemoteException {
      return asInterface(HwBinder.getService("vendor.xiaomi.hardware.lorvotia@1.1::IMTService", serviceName));
   }

   static ILorvoTia getService() throws RemoteException {
      return getService("default");
   }

   /**
    * Returns one of three things: null for a null binder, the binder's own object when it is an
    * in-process ILorvoTia, or a Proxy2 once the remote object has passed the chain check.
    */
   static ILorvoTia asInterface(IHwBinder binder) {
      if (binder == null) {
         return null;
      }
      // A Stub answers this query with itself only for the 1.1 descriptor, so an in-process object
      // of this type skips the remote round trip.
      IHwInterface iface = binder.queryLocalInterface("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
      if (iface != null && iface instanceof ILorvoTia) {
         return (ILorvoTia) iface;
      }
      ILorvoTia proxy = new ILorvoTia.Proxy2(binder);
      // Accept the remote object only if it reports this interface version in its chain
      try {
         // interfaceChain is itself a remote call. A chain such as the one Stub.interfaceChain
         // returns, [1.1, 1.0, IBase], matches on its first entry.
         for (String descriptor : proxy.interfaceChain()) {
            if (descriptor.equals("vendor.xiaomi.hardware.lorvotia@1.1::IMTService")) {
               return proxy;
            }
         }
      } catch (RemoteException e) {
      }
      return null;
   }

   /**
    * Converts any HIDL interface by way of its binder, so the object is re-checked through
    * asInterface rather than cast directly.
    */
   static ILorvoTia castFrom(IHwInterface iface) {
      return iface == null ? null : asInterface(iface.asBinder());
   }

   /**
    * Delivers its result through callback rather than a return value. On the Proxy2 side, the
    * callback runs synchronously before fetchData returns, with the key and byte vector read from
    * the transaction 14 reply.
    */
   void fetchData(int key, String val, ResultCallback callback) throws RemoteException;

   /**
    * Transaction code 16: sends key then val, and returns the single int32 from the reply.
    */
   int getIntByKey(int key, String val) throws RemoteException;

   /**
    * Transaction code 15: data travels as an int8 vector, followed by datalen as its own int32,
    * which is not derived from data here.
    */
   int writeData(int key, String val, ArrayList<Byte> data, int datalen) throws RemoteException;

   /**
    * Transaction code 17: takes no arguments and returns one string.
    */
   String getDescription() throws RemoteException;

   @Override
   IHwBinder asBinder();

   @Override
   void debug(NativeHandle fd, ArrayList<String> options) throws RemoteException;

   @Override
   DebugInfo getDebugInfo() throws RemoteException;

   @Override
   ArrayList<byte[]> getHashChain() throws RemoteException;

   @Override
   ArrayList<String> interfaceChain() throws RemoteException;

   @Override
   String interfaceDescriptor() throws RemoteException;

   @Override
   boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

   @Override
   void notifySyspropsChanged() throws RemoteException;

   @Override
   void ping() throws RemoteException;

   @Override
   void setHALInstrumentation() throws RemoteException;

   @Override
   boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;

   /**
    * Server-side base. An implementation extends Stub, supplies the service methods and calls
    * register to publish itself; the IBase methods are fixed here, most of them final.
    */
   public abstract static class Stub extends HwBinder implements ILorvoTia {
      @Override
      public IHwBinder asBinder() {
         return this;
      }

      /**
       * Publishes this binder under name through HwBinder.registerService; clients then reach it
       * with getService and the same name.
       */
      public void register(String name) throws RemoteException {
         this.registerService(name);
      }

      @Override
      public void onTransact(int _hidl_code, HwParcel _hidl_request, HwParcel _hidl_reply, int _hidl_flags) throws RemoteException {
         HwBlob _hidl_blob;
         int _hidl_index_0;
         switch(_hidl_code) {
         // Codes 1 to 13 belong to the 1.0 interface and check the 1.0 token, which is what Proxy2
         // writes for those calls.
         case 1:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String fid = this.getFid();
            // Status 0 goes out before the payload, and Proxy2 runs verifySuccess on this status
            // before reading any result.
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(fid);
            _hidl_reply.send();
            return;
         case 2:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            int key3 = _hidl_request.readInt32();
            String val = _hidl_request.readString();
            String svalue = this.getStringByKey(key3, val);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(svalue);
            _hidl_reply.send();
            return;
         case 3:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String param1 = _hidl_request.readString();
            String param2 = _hidl_request.readString();
            int ivalue = this.getIntValue(param1, param2);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(ivalue);
            _hidl_reply.send();
            return;
         case 4:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String param5 = _hidl_request.readString();
            int index = _hidl_request.readInt32();
            String svalue2 = this.getStringValue(param5, index);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(svalue2);
            _hidl_reply.send();
            return;
         case 5:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            int result3 = this.getIntState();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(result3);
            _hidl_reply.send();
            return;
         case 6:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String result2 = this.getStringResult();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(result2);
            _hidl_reply.send();
            return;
         case 7:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String param6 = _hidl_request.readString();
            String param7 = _hidl_request.readString();
            int ivalue2 = this.setIntValue(param6, param7);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(ivalue2);
            _hidl_reply.send();
            return;
         case 8:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            int result = this.getCount();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(result);
            _hidl_reply.send();
            return;
         case 9:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String result4 = this.getStringState();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(result4);
            _hidl_reply.send();
            return;
         case 10:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String param8 = _hidl_request.readString();
            String param9 = _hidl_request.readString();
            int checkvalue = this.checkIntValue(param8, param9);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(checkvalue);
            _hidl_reply.send();
            return;
         case 11:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            String result5 = this.getStringInfo();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(result5);
            _hidl_reply.send();
            return;
         case 12:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            int result6 = this.getIntInfo();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(result6);
            _hidl_reply.send();
            return;
         case 13:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
            int param10 = _hidl_request.readInt32();
            this.setState(param10);
            _hidl_reply.writeStatus(0);
            _hidl_reply.send();
            return;
         case 14:
            // Codes 14 to 17 are the 1.1 additions and require the 1.1 token.
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
            int param11 = _hidl_request.readInt32();
            String param12 = _hidl_request.readString();
            // Status and payload are written and sent only from inside this callback, so the reply
            // carries data only if the implementation invokes onResult. The handler returns right
            // after fetchData either way.
            this.fetchData(param11, param12, new ResultCallback() {
               @Override
               public void onResult(int key, ArrayList<Byte> value) {
                  _hidl_reply.writeStatus(0);
                  _hidl_reply.writeInt32(key);
                  _hidl_reply.writeInt8Vector(value);
                  _hidl_reply.send();
               }
            });
            return;
         case 15:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
            int param13 = _hidl_request.readInt32();
            String param14 = _hidl_request.readString();
            // The vector is read before the trailing int32, matching the write order in
            // Proxy2.writeData.
            ArrayList<Byte> param15 = _hidl_request.readInt8Vector();
            int param16 = _hidl_request.readInt32();
            int result7 = this.writeData(param13, param14, param15, param16);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(result7);
            _hidl_reply.send();
            return;
         case 16:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
            int param17 = _hidl_request.readInt32();
            String param18 = _hidl_request.readString();
            int retvalue = this.getIntByKey(param17, param18);
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeInt32(retvalue);
            _hidl_reply.send();
            return;
         case 17:
            _hidl_request.enforceInterface("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
            String result8 = this.getDescription();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(result8);
            _hidl_reply.send();
            return;
         case 256067662:
            // Codes from here on are the standard IBase transactions and check the base token,
            // which Proxy2 writes for these calls.
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            ArrayList<String> _hidl_out_descriptors = this.interfaceChain();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeStringVector(_hidl_out_descriptors);
            _hidl_reply.send();
            return;
         case 256131655:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            NativeHandle fd = _hidl_request.readNativeHandle();
            ArrayList<String> options = _hidl_request.readStringVector();
            this.debug(fd, options);
            _hidl_reply.writeStatus(0);
            _hidl_reply.send();
            return;
         case 256136003:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            String _hidl_out_descriptor = this.interfaceDescriptor();
            _hidl_reply.writeStatus(0);
            _hidl_reply.writeString(_hidl_out_descriptor);
            _hidl_reply.send();
            return;
         case 256398152:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            ArrayList<byte[]> _hidl_out_hashchain = this.getHashChain();
            _hidl_reply.writeStatus(0);
            // The hash chain goes out as a 16-byte vector header: offset 0 points to a child
            // buffer, offset 8 holds the element count and offset 12 holds a false flag.
            _hidl_blob = new HwBlob(16);
            int _hidl_vec_size = _hidl_out_hashchain.size();
            _hidl_blob.putInt32(8L, _hidl_vec_size);
            _hidl_blob.putBool(12L, false);
            // Each element takes 32 bytes in the child buffer, so three entries need a 96-byte
            // child at offsets 0, 32 and 64.
            HwBlob _hidl_vec_child = new HwBlob(_hidl_vec_size * 32);

            for(_hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
               long _hidl_array_offset_1 = _hidl_index_0 * 32;
               byte[] _hidl_array_item_1 = _hidl_out_hashchain.get(_hidl_index_0);
               // An entry that is null or not exactly 32 bytes aborts the reply with
               // IllegalArgumentException, because the fixed-stride layout cannot hold it.
               if(_hidl_array_item_1 == null || _hidl_array_item_1.length != 32) {
                  throw new IllegalArgumentException("Array element is not of the expected length");
               }

               _hidl_vec_child.putInt8Array(_hidl_array_offset_1, _hidl_array_item_1);
            }

            // The child is attached at offset 0 of the header, which is where the reader's
            // readEmbeddedBuffer call looks for it.
            _hidl_blob.putBlob(0L, _hidl_vec_child);
            _hidl_reply.writeBuffer(_hidl_blob);
            _hidl_reply.send();
            return;
         case 256462420:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            // Proxy2 sends this call with flag 1 and reads no reply, so the handler writes neither
            // a status nor a payload.
            this.setHALInstrumentation();
            return;
         case 256921159:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            this.ping();
            _hidl_reply.writeStatus(0);
            _hidl_reply.send();
            return;
         case 257049926:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            DebugInfo _hidl_out_info = this.getDebugInfo();
            _hidl_reply.writeStatus(0);
            _hidl_out_info.writeToParcel(_hidl_reply);
            _hidl_reply.send();
            return;
         case 257120595:
            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
            // Follows the same one-way pattern as setHALInstrumentation: no status is written.
            this.notifySyspropsChanged();
            return;
         // Codes not listed above fall through without writing a reply.
         default:
         }
      }

      @Override
      public void debug(NativeHandle fd, ArrayList<String> options) {
      }

      @Override
      public final DebugInfo getDebugInfo() {
         DebugInfo info = new DebugInfo();
         // Reports this process's id when HidlSupport allows sharing it; ptr and arch stay at 0.
         info.pid = HidlSupport.getPidIfSharable();
         info.ptr = 0L;
         info.arch = 0;
         return info;
      }

      @Override
      public final ArrayList<byte[]> getHashChain() {
         // Returns three fixed 32-byte entries, as many as interfaceChain lists. Each call builds
         // a new list and new arrays, so callers may change the result without affecting later
         // calls.
         return new ArrayList<>(Arrays.asList(new byte[][]{{2, -120, -93, -123, -108, 115, 73, 43, -62, 3, 66, -50, -78, 77, -64, 22, 105, 79, -104, -125, -47, -14, -62, -85, -19, -82, -74, -124, 29, -55, 66, -45}, {-107, -59, 87, 103, -87, -59, 53, 99, -43, -119, 22, 10, -6, 101, 24, -45, -85, -117, 22, -121, -64, -53, -94, 15, 37, 99, -10, -87, -70, -24, 112, -64}, {-20, 127, -41, -98, -48, 45, -6, -123, -68, 73, -108, 38, -83, -82, 62, -66, 35, -17, 5, 36, -13, -51, 105, 87, 19, -109, 36, -72, 59, 24, -54, 76}}));
      }

      @Override
      public final ArrayList<String> interfaceChain() {
         // Lists the most derived descriptor first, then 1.0, then the base; a client's
         // asInterface looks for the 1.1 entry in this list.
         return new ArrayList<>(Arrays.asList(new String[]{"vendor.xiaomi.hardware.lorvotia@1.1::IMTService", "vendor.xiaomi.hardware.lorvotia@1.0::IMTService", "android.hidl.base@1.0::IBase"}));
      }

      @Override
      public final String interfaceDescriptor() {
         return "vendor.xiaomi.hardware.lorvotia@1.1::IMTService";
      }

      @Override
      public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
         // Stores nothing and reports success; this class never calls the recipient.
         return true;
      }

      @Override
      public final void notifySyspropsChanged() {
         // Handles the sysprops notification by turning on instrumentation through
         // HwBinder.enableInstrumentation.
         HwBinder.enableInstrumentation();
      }

      @Override
      public final void ping() {
      }

      @Override
      public IHwInterface queryLocalInterface(String descriptor) {
         // Matches only the exact 1.1 descriptor, so a query for the 1.0 or base descriptor
         // returns null even though this object implements those interfaces.
         return "vendor.xiaomi.hardware.lorvotia@1.1::IMTService".equals(descriptor)?this:null;
      }

      @Override
      public final void setHALInstrumentation() {
      }

      @Override
      public String toString() {
         // Gives the descriptor followed by "@Stub", which tells it apart from Proxy2's "@Proxy"
         // form.
         return this.interfaceDescriptor() + "@Stub";
      }

      @Override
      public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
         return true;
      }
   }

   /**
    * Client-side wrapper around a remote binder. Each service method follows one pattern: write
    * the token and arguments, transact with flag 0 to wait for the reply, and call verifySuccess
    * to check the status. It then releases the request's temporary storage, reads the results, and
    * releases the reply in finally even when an exception escapes.
    */
   public static final class Proxy2 implements ILorvoTia {
      /**
       * asBinder, hashCode, linkToDeath and every transaction go through this field, so all of
       * them address whatever binder it holds.
       */
      public IHwBinder remote;

      public Proxy2(IHwBinder remote) {
         // Rejects a null binder at construction with NullPointerException, so the methods below
         // use remote without further checks.
         Objects.requireNonNull(remote);
         this.remote = remote;
      }

      @Override
      public int getIntByKey(int key, String val) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
         _hidl_request.writeInt32(key);
         _hidl_request.writeString(val);
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 16 must match the getIntByKey case in Stub.onTransact.
            this.remote.transact(16, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            // Request storage is released only after verifySuccess; if transact or the status
            // check throws, finally releases only the reply.
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public int getIntState() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 5: sends no arguments and gets one int32 back.
            this.remote.transact(5, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public int getCount() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 8, with the same shape as getIntState.
            this.remote.transact(8, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_type = _hidl_reply.readInt32();
            result = _hidl_out_type;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public int checkIntValue(String fid, String value) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         _hidl_request.writeString(fid);
         _hidl_request.writeString(value);
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 10: fid and value are written in that order, and Stub reads them back as two
            // strings.
            this.remote.transact(10, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public String getDescription() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            // Code 17 under the 1.1 token: sends no arguments and reads one string.
            this.remote.transact(17, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_type = _hidl_reply.readString();
            result = _hidl_out_type;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public String getStringInfo() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            // Code 11: sends no arguments and reads one string.
            this.remote.transact(11, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_key = _hidl_reply.readString();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public String getStringState() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            // Code 9: sends no arguments and reads one string.
            this.remote.transact(9, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_type = _hidl_reply.readString();
            result = _hidl_out_type;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public void setState(int state) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         _hidl_request.writeInt32(state);
         HwParcel _hidl_reply = new HwParcel();

         try {
            // Code 13 returns only a status, but verifySuccess still runs, so a failing status
            // raises an exception instead of passing silently.
            this.remote.transact(13, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
         } finally {
            _hidl_reply.release();
         }

      }

      @Override
      public int getIntInfo() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 12: sends no arguments and reads one int32.
            this.remote.transact(12, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public int writeData(int key, String val, ArrayList<Byte> data, int datalen) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
         _hidl_request.writeInt32(key);
         _hidl_request.writeString(val);
         // data goes out as an int8 vector, with datalen written after it as an independent int32.
         _hidl_request.writeInt8Vector(data);
         _hidl_request.writeInt32(datalen);
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            this.remote.transact(15, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public IHwBinder asBinder() {
         // Returns the wrapped binder itself, so castFrom on a proxy hands asInterface the same
         // remote object.
         return this.remote;
      }

      @Override
      public void fetchData(int key, String val, ResultCallback _hidl_cb) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.1::IMTService");
         _hidl_request.writeInt32(key);
         _hidl_request.writeString(val);
         HwParcel _hidl_reply = new HwParcel();

         try {
            // Code 14: key and val are written, and the reply holds an int32 followed by an int8
            // vector.
            this.remote.transact(14, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            ArrayList<Byte> _hidl_out_data = _hidl_reply.readInt8Vector();
            // The callback runs on the calling thread before the finally block releases the reply.
            // An exception thrown by onResult still releases the reply and then propagates.
            _hidl_cb.onResult(_hidl_out_key, _hidl_out_data);
         } finally {
            _hidl_reply.release();
         }

      }

      @Override
      public void debug(NativeHandle fd, ArrayList<String> options) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         _hidl_request.writeNativeHandle(fd);
         _hidl_request.writeStringVector(options);
         HwParcel _hidl_reply = new HwParcel();

         try {
            // Code 256131655 passes the native handle and option strings, and expects only a
            // status back.
            this.remote.transact(256131655, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
         } finally {
            _hidl_reply.release();
         }

      }

      @Override
      public String getStringResult() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            this.remote.transact(6, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_stringdata = _hidl_reply.readString();
            result = _hidl_out_stringdata;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public final boolean equals(Object other) {
         // Equality is delegated to HidlSupport.interfacesEqual, while hashCode below uses the
         // binder's hash.
         return HidlSupport.interfacesEqual(this, other);
      }

      @Override
      public DebugInfo getDebugInfo() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         DebugInfo result;
         try {
            this.remote.transact(257049926, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            // The reply's DebugInfo struct is decoded into a fresh object by
            // DebugInfo.readFromParcel.
            DebugInfo _hidl_out_info = new DebugInfo();
            _hidl_out_info.readFromParcel(_hidl_reply);
            result = _hidl_out_info;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public String getFid() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            this.remote.transact(1, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_fid = _hidl_reply.readString();
            result = _hidl_out_fid;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public ArrayList<byte[]> getHashChain() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         try {
            this.remote.transact(256398152, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            ArrayList<byte[]> _hidl_out_hashchain = new ArrayList<>();
            // Reads the 16-byte vector header and takes the count at offset 8. It then fetches the
            // child buffer of count times 32 bytes embedded at offset 0 of that header; a count of
            // 3 gives a 96-byte child.
            HwBlob _hidl_blob = _hidl_reply.readBuffer(16L);
            int _hidl_vec_size = _hidl_blob.getInt32(8L);
            HwBlob childBlob = _hidl_reply.readEmbeddedBuffer(_hidl_vec_size * 32, _hidl_blob.handle(), 0L, true);
            _hidl_out_hashchain.clear();

            // Copies each 32-byte slice into its own array, so the returned arrays do not share
            // storage with the parcel that finally releases.
            for(int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; ++_hidl_index_0) {
               byte[] _hidl_vec_element = new byte[32];
               long _hidl_array_offset_1 = _hidl_index_0 * 32;
               childBlob.copyToInt8Array(_hidl_array_offset_1, _hidl_vec_element, 32);
               _hidl_out_hashchain.add(_hidl_vec_element);
            }

            ArrayList<byte[]> result = _hidl_out_hashchain;
            return result;
         } finally {
            _hidl_reply.release();
         }
      }

      @Override
      public final int hashCode() {
         return this.asBinder().hashCode();
      }

      @Override
      public ArrayList<String> interfaceChain() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         ArrayList<String> result;
         try {
            // Code 256067662 returns the descriptor list that asInterface scans.
            this.remote.transact(256067662, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            ArrayList<String> _hidl_out_descriptors = _hidl_reply.readStringVector();
            result = _hidl_out_descriptors;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public String interfaceDescriptor() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            // Code 256136003 returns the remote object's own descriptor string.
            this.remote.transact(256136003, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_descriptor = _hidl_reply.readString();
            result = _hidl_out_descriptor;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException {
         // Death notifications are registered on the remote binder directly, with no transaction.
         return this.remote.linkToDeath(recipient, cookie);
      }

      @Override
      public void notifySyspropsChanged() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         try {
            // Flag 1 sends the call one-way, so no verifySuccess or reply read follows the
            // transact.
            this.remote.transact(257120595, _hidl_request, _hidl_reply, 1);
            _hidl_request.releaseTemporaryStorage();
         } finally {
            _hidl_reply.release();
         }

      }

      @Override
      public int getIntValue(String cmd, String fid) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         _hidl_request.writeString(cmd);
         _hidl_request.writeString(fid);
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 3: cmd and fid are written in that order, and one int32 comes back.
            this.remote.transact(3, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_key = _hidl_reply.readInt32();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public void ping() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         try {
            // Code 256921159 carries no data; a successful status confirms that the remote side
            // answered.
            this.remote.transact(256921159, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
         } finally {
            _hidl_reply.release();
         }

      }

      @Override
      public String getStringValue(String cmd, int key) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         _hidl_request.writeString(cmd);
         _hidl_request.writeInt32(key);
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            // Code 4: a string and then an int32 are written, and one string comes back.
            this.remote.transact(4, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_buf = _hidl_reply.readString();
            result = _hidl_out_buf;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public void setHALInstrumentation() throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
         HwParcel _hidl_reply = new HwParcel();

         try {
            // Also one-way with flag 1, so only the request storage is released after the
            // transact.
            this.remote.transact(256462420, _hidl_request, _hidl_reply, 1);
            _hidl_request.releaseTemporaryStorage();
         } finally {
            _hidl_reply.release();
         }

      }

      @Override
      public String toString() {
         try {
            // interfaceDescriptor is a remote call; if it fails, the fixed fallback string is
            // returned, so toString never throws RemoteException.
            return this.interfaceDescriptor() + "@Proxy";
         } catch (RemoteException e) {
            return "[class or subclass of vendor.xiaomi.hardware.lorvotia@1.1::IMTService]@Proxy";
         }
      }

      @Override
      public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException {
         // Unregisters the recipient from the remote binder and returns that binder's answer.
         return this.remote.unlinkToDeath(recipient);
      }

      @Override
      public int setIntValue(String cmd, String fid) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         _hidl_request.writeString(cmd);
         _hidl_request.writeString(fid);
         HwParcel _hidl_reply = new HwParcel();

         int result;
         try {
            // Code 7: cmd and fid are written in that order, and one int32 comes back.
            this.remote.transact(7, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            int _hidl_out_int = _hidl_reply.readInt32();
            result = _hidl_out_int;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }

      @Override
      public String getStringByKey(int key, String val) throws RemoteException {
         HwParcel _hidl_request = new HwParcel();
         _hidl_request.writeInterfaceToken("vendor.xiaomi.hardware.lorvotia@1.0::IMTService");
         _hidl_request.writeInt32(key);
         _hidl_request.writeString(val);
         HwParcel _hidl_reply = new HwParcel();

         String result;
         try {
            // Code 2: key and then val are written, and one string comes back.
            this.remote.transact(2, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_key = _hidl_reply.readString();
            result = _hidl_out_key;
         } finally {
            _hidl_reply.release();
         }

         return result;
      }
   }

   @FunctionalInterface
   public interface ResultCallback {
      void onResult(int key, ArrayList<Byte> data);
   }
}
