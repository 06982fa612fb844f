/*
 * Exposes device-credential operations over Android Binder. onTransact dispatches codes 1–4,
 * checks the caller's permission and the interface token, and then either answers at once (the
 * support query) or queues work on an executor that reports back through a
 * RemoteCallFinishedListener. The worker methods checkAndProvision, readFId and signWithKey each
 * throw -100 unless the device id mode is TZ. They turn service failures into
 * CodedCredentialException codes, which the runnables forward to the listener. tzCredential and
 * credentialHandler are created once in the constructor and shared by every call.
 */
package devicecredential;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.finddevice.v2.DeviceCredentialTZ;

import app.device.common.SignatureVerifier;

import devicecredential2.CredentialErrors;
import devicecredential2.CredentialErrors.CodedCredentialException;
import devicecredential2.ListenerStubHelper;
import devicecredential2.RemoteCallFinishedListener;

import app.proxy.DeviceIdSource;
import app.proxy.Logger;

import finddevice.FindExecutor;
import finddevice.ServiceClient;

import java.util.concurrent.atomic.AtomicInteger;

public class DeviceCredentialStub extends Binder {

    public static final String PERMISSION_ACCESS_SECURITY_DEVICE_CREDENTIAL = "com.xiaomi.permission.ACCESS_SECURITY_DEVICE_CREDENTIAL";

    /**
     * Tracks calls in flight. onTransact increments it when a call starts. Code 1 decrements it in
     * its finally block, while codes 2–4 decrement it inside the queued runnable after the
     * listener is called, so the count stays raised while asynchronous work is pending.
     */
    public final AtomicInteger remoteCallCounter = new AtomicInteger(0);

    public Context context;
    public DeviceCredentialTZ tzCredential;
    public CredentialProvisioner credentialHandler;

    public DeviceCredentialStub(Context context) {
        this.context = context;
        this.tzCredential = DeviceCredentialTZ.get();
        // The provisioner is handed the same tzCredential instance that readFId and signWithKey
        // use.
        this.credentialHandler = new CredentialProvisioner(context, this.tzCredential);
    }

    /**
     * Runs provisioning on the foreground executor and reports only a status through
     * listener.onError: 0 on success, otherwise the exception's code, for example -100 when TZ
     * mode is off. The pid is used only for logging.
     */
    public final void forceReload(final RemoteCallFinishedListener listener, final int pid) {
        FindExecutor.getForeground().execute(new Runnable() {
            public void run() {
                int result = 0;

                try{
                    DeviceCredentialStub.this.checkAndProvision();
                } catch (CredentialErrors.CodedCredentialException e) {
                    result = e.errorCode;
                }

                try {
                    // onError is called even when result is 0, so the caller gets a completion
                    // signal either way.
                    listener.onError(result);
                } catch (RemoteException e) {
                    Logger.info("forceReload: " + e);
                }

                Logger.info("forceReload END: current remoteCallCounts: " + DeviceCredentialStub.this.remoteCallCounter.decrementAndGet() + ", Calling Pid: " + pid);
            }
        });

    }

    /**
     * Reads the FID on the background executor. On failure the listener receives the error code
     * with fid left as an empty string, so callers must check the code before using fid.
     */
    public final void getSecurityDeviceId(final RemoteCallFinishedListener listener, final int pid) {
        FindExecutor.getBackground().execute(new Runnable() {
            public void run() {
                int result = 0;
                String fid = "";

                try{
                    fid = DeviceCredentialStub.this.readFId();
                }catch (CredentialErrors.CodedCredentialException e){
                    result = e.errorCode;
                }

                try {
                    listener.onResult(result, fid);
                } catch (RemoteException e) {
                    Logger.info("getSecurityDeviceId: " + e);
                }

                Logger.info("getSecurityDeviceId END: current remoteCallCounts: " + DeviceCredentialStub.this.remoteCallCounter.decrementAndGet() + ", Calling Pid: " + pid);
            }
        });
    }

    /**
     * Signs on the foreground executor. On failure the listener receives the error code with an
     * empty byte array, not null.
     */
    public final void signData(final int keyType, final byte[] challenge, final boolean reload, final RemoteCallFinishedListener listener, final int pid) {
        FindExecutor.getForeground().execute(new Runnable() {
            public void run() {
                int result = 0;
                byte[] signed = new byte[0];

                try{
                    signed = DeviceCredentialStub.this.signWithKey(keyType, challenge, reload);
                }catch (CredentialErrors.CodedCredentialException e){
                    result = e.errorCode;
                }

                try {
                    listener.onSignResult(result, signed);
                } catch (RemoteException e) {
                    Logger.info("sign: " + e);
                }
                Logger.info("getSecurityDeviceId END: current remoteCallCounts: " + remoteCallCounter.decrementAndGet() + "Calling Pid: " + pid);
            }
        });
    }

    /**
     * Throws SecurityException unless the caller, or this process itself, holds the credential
     * permission.
     */
    public final void checkPermission() {
        if (this.context.checkCallingOrSelfPermission(PERMISSION_ACCESS_SECURITY_DEVICE_CREDENTIAL) != PackageManager.PERMISSION_GRANTED) {
            String message = "Need " + PERMISSION_ACCESS_SECURITY_DEVICE_CREDENTIAL + " permission. ";
            throw new SecurityException(message);
        }
    }

    /**
     * Provisioning is attempted only in TZ mode; otherwise -100 is thrown without touching
     * credentialHandler.
     */
    public final void checkAndProvision() throws CodedCredentialException{
        if (isTzSupported()){
            credentialHandler.provision();
            return;
        }
        throw new CodedCredentialException(-100);
    }

    public final String readFId() throws CodedCredentialException{
        if (!isTzSupported()) {
            throw new CodedCredentialException(-100);
        }

        try{
            return tzCredential.getFId();
        }catch (ServiceClient.ServiceException e){
            Logger.error(e);
            // Service failures are logged and collapsed into -101, so callers see a code rather
            // than the service exception.
            throw new CodedCredentialException(-101);
        }
    }

    public final boolean isTzSupported(){
        return DeviceIdSource.getIdMode() == DeviceIdSource.DeviceIdMode.TZ;
    }

    /**
     * The order of the checks decides which code a caller sees: TZ mode first (-100), then keyType
     * must be 0 or 1 (-102), then data must be non-null and non-empty (-103). For example, keyType
     * 2 with empty data yields -102.
     */
    public byte[] signWithKey(int keyType, byte[] data, boolean reloadIfNecessary) throws CodedCredentialException {

        if (!isTzSupported()){
            throw new CodedCredentialException(-100);
        }

        if (keyType != 1 && keyType != 0)
            throw new CodedCredentialException(-102);

        if (data == null || data.length <= 0)
            throw new CodedCredentialException(-103);

        try {
            // Provisioning runs only when the caller asked for reload and the credential reports
            // itself unprovisioned; with reload false, an unprovisioned credential goes straight
            // to sign.
            if (reloadIfNecessary && !this.tzCredential.isProvisioned()) {
                credentialHandler.ensureProvisioned();
            }
        } catch (ServiceClient.ServiceException e) {
            Logger.error(e);
            throw new CodedCredentialException(-101);
        }

        try {
            byte[] encoded = this.tzCredential.sign(data);
            // The service output is returned only if it parses as a DER sequence; anything else
            // becomes -104.
            if (!SignatureVerifier.isDerSequence(encoded)) {
                throw new CodedCredentialException(-104);
            }
            return encoded;
        } catch (ServiceClient.ServiceException e) {
            // A service failure while signing maps to -101, the same code as a failed provisioning
            // step, so the caller cannot tell the two apart.
            throw new CodedCredentialException(-101);
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Code 1 answers synchronously by writing the support flag as int 1 or 0 after
        // writeNoException. The finally block decrements the counter even when checkPermission or
        // enforceInterface throws.
        if (code == 1) {
            Logger.info("isThisDeviceSupported START: current remoteCallCounts: " + remoteCallCounter.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            try {
                // Permission is checked before enforceInterface, so a caller without the
                // permission gets SecurityException whatever token it sends.
                checkPermission();

                data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");

                boolean support = isTzSupported();
                reply.writeNoException();
                reply.writeInt(support ? 1 : 0);
                return true;
            } finally {
                Logger.info("isThisDeviceSupported END: current remoteCallCounts: " + remoteCallCounter.decrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            }
        } else if (code == 2) {
            Logger.info("getSecurityDeviceId START: current remoteCallCounts: " + remoteCallCounter.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            checkPermission();

            data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");

            // Codes 2–4 read a listener binder and return as soon as the work is queued; the
            // result arrives later through the listener, not in reply.
            RemoteCallFinishedListener listener = ListenerStubHelper.asInterface(data.readStrongBinder());
            if (listener == null) {
                throw new IllegalArgumentException("listener == null(IOnRemoteCallFinishedListener).");
            }
            getSecurityDeviceId(listener, Binder.getCallingPid());

            reply.writeNoException();
            return true;
        } else if (code == 3) {
            Logger.info("sign START: current remoteCallCounts: " + remoteCallCounter.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            checkPermission();

            data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");

            RemoteCallFinishedListener listener = ListenerStubHelper.asInterface(data.readStrongBinder());
            if (listener == null) {
                throw new IllegalArgumentException("listener == null(IOnRemoteCallFinishedListener).");
            }
            // Arguments are read in parcel order: the key type int, the challenge byte array, then
            // an int where any non-zero value means reload.
            signData(data.readInt(), data.createByteArray(), data.readInt() != 0, listener, Binder.getCallingPid());

            reply.writeNoException();
            return true;
        } else if (code == 4) {
            Logger.info("forceReload START: current remoteCallCounts: " + remoteCallCounter.incrementAndGet() + ", Calling PID: " + Binder.getCallingPid());
            checkPermission();

            data.enforceInterface("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");

            RemoteCallFinishedListener listener = ListenerStubHelper.asInterface(data.readStrongBinder());
            if (listener == null) {
                throw new IllegalArgumentException("listener == null(IOnRemoteCallFinishedListener).");
            }
            forceReload(listener, Binder.getCallingPid());

            reply.writeNoException();
            return true;
        } else if (code == 1598968902) {
            // Interface transaction: report the descriptor
            reply.writeString("com.xiaomi.security.devicecredential.ISecurityDeviceCredentialManager.v1");
            return true;
        }

        // Unrecognised codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
