/*
 * Exposes a TZ-backed device credential to other processes through a bound service. Binding
 * returns one lazily created binder, and each binder call checks that the key store type is TZ
 * before it touches the credential. The binder holds one credential object and a provisioner built
 * around that same object, so provisioning done through reset or sign changes what getDeviceId and
 * sign read afterwards. Every failure reaches the caller as a RemoteException built from an
 * integer code, and each call logs its start and end with the caller's UID and PID.
 */
package com.xiaomi.finddevice.v2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.finddevice.v2.DeviceCredentialTZ;

import app.device.common.SignatureVerifier;

import miui.cloud.common.XDeviceInfo;

import devicecredential.CredentialProvisioner;

import devicecredential2.CredentialErrors;
import devicecredential2.RemoteExceptionInfo;
import devicecredential2.SecurityDeviceCredentialManager;

import finddevice.ServiceClient;

public class SecurityDeviceCredentialService extends Service {

    public static final String TAG = "SecurityDeviceCredentialService";
    public SecurityCredentialBinder credentialBinder;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        // Built on the first bind and returned to every later bind, so all clients share one
        // binder and its credential state.
        if (credentialBinder == null) {
            credentialBinder = new SecurityCredentialBinder(getApplicationContext());
        }
        return credentialBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    public static class SecurityCredentialBinder extends SecurityDeviceCredentialManager.Stub {

        public Context context;
        public DeviceCredentialTZ credential;
        public CredentialProvisioner loader;

        public SecurityCredentialBinder(Context context) {
            this.context = context;
            this.credential = DeviceCredentialTZ.get();
            // The provisioner gets the same credential instance that the binder signs with, so
            // whatever it provisions is the object that sign and getDeviceId read later.
            this.loader = new CredentialProvisioner(context, credential);
        }

        @Override
        public boolean isSupported() throws RemoteException {
            Log.e(TAG, "isThisDeviceSupported START&END " + getCallerInfo());
            // Evaluated on every call, not cached; each other binder method calls it first and
            // throws code -100 when it is false.
            return XDeviceInfo.getKeyStoreTypeUnblocking() == XDeviceInfo.KeyStoreType.TZ;
        }

        @Override
        public String getDeviceId() throws RemoteException {
            Log.e(TAG, "getSecurityDeviceId START " + getCallerInfo());
            try {
                if (!isSupported()) {
                    throw RemoteExceptionInfo.toRemoteException(-100);
                } else {
                    return credential.getFId();
                }
            } catch (RemoteException e) {
                throw e;
            } catch (ServiceClient.ServiceException e) {
                Log.e(TAG, "getSecurityDeviceId failed", e);
                throw RemoteExceptionInfo.toRemoteException(-101);
            } catch (Exception e) {
                Log.e(TAG, "getSecurityDeviceId failed", e);
                throw RemoteExceptionInfo.toRemoteException(-1);
            } finally {
                Log.e(TAG, "getSecurityDeviceId END " + getCallerInfo());
            }
        }

        @Override
        public void reset() throws RemoteException {
            Log.e(TAG, "forceReload START " + getCallerInfo());
            try {
                if (!isSupported()) {
                    throw RemoteExceptionInfo.toRemoteException(-100);
                } else {
                    loader.provision();
                }
            } catch (RemoteException e) {
                throw e;
            } catch (CredentialErrors.CodedCredentialException e) {
                Log.e(TAG, "forceLoad failed", e);
                throw RemoteExceptionInfo.toRemoteException(e.errorCode);
            } catch (Exception e) {
                Log.e(TAG, "forceLoad failed", e);
                throw RemoteExceptionInfo.toRemoteException(-1);
            } finally {
                Log.e(TAG, "forceReload END " + getCallerInfo());
            }
        }

        @Override
        public byte[] sign(int keyType, byte[] signData, boolean reloadIfNecessary) throws RemoteException {
            Log.e(TAG, "sign START " + getCallerInfo());
            try {
                if (!isSupported()) {
                    throw RemoteExceptionInfo.toRemoteException(-100);
                } else {
                    if (keyType != 1 && keyType != 0) {
                        throw RemoteExceptionInfo.toRemoteException(-102);
                    }
                    // The checks run in this order, so a call with keyType 5 and empty data fails
                    // with -102, not -103.
                    if (signData == null || signData.length <= 0) {
                        throw RemoteExceptionInfo.toRemoteException(-103);
                    }

                    // Provisioning is tried only when the caller allows it and the credential is
                    // not yet provisioned; with reloadIfNecessary false, an unprovisioned
                    // credential goes straight to sign.
                    if (reloadIfNecessary && !credential.isProvisioned()) {
                        loader.ensureProvisioned();
                    }
                    byte[] sign = credential.sign(signData);
                    // The bytes are returned only if they form a DER sequence; otherwise the
                    // caller gets -104.
                    if (!SignatureVerifier.isDerSequence(sign)) {
                        throw RemoteExceptionInfo.toRemoteException(-104);
                    }
                    return sign;
                }
            } catch (RemoteException e) {
                throw e;
            } catch (ServiceClient.ServiceException e) {
                Log.e(TAG, "sign failed", e);
                throw RemoteExceptionInfo.toRemoteException(-101);
            } catch (CredentialErrors.CodedCredentialException e) {
                Log.e(TAG, "sign failed", e);
                throw RemoteExceptionInfo.toRemoteException(e.errorCode);
            } catch (Exception e) {
                Log.e(TAG, "sign failed", e);
                throw RemoteExceptionInfo.toRemoteException(-1);
            } finally {
                Log.e(TAG, "sign END " + getCallerInfo());
            }
        }

        public final String getCallerInfo() {
            // Gives text such as "UID=10057:PID=3120" for the START and END logs, taken from the
            // process that made the current incoming call.
            return String.format("UID=%d:PID=%d", Binder.getCallingUid(), Binder.getCallingPid());
        }

    }


}
