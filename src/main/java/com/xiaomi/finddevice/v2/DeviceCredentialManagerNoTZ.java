/*
 * Manages a device credential made of an EC private key, a fid, a host and an owner user id, kept
 * in software storage. The constructor loads any stored credential. updateDeviceCredential checks
 * isDeviceCredentialUpdateNeeded, registers the device with the server for a new credential,
 * reports old and new to the caller's handler, stores it, makes it current, clears the deprecated
 * flag, notifies listeners and saves the fid. get, deprecateDeviceCredential,
 * isDeviceCredentialUpdateNeeded and updateDeviceCredential are synchronized, the update including
 * its network call.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.Application;

import finddevice.ServiceClient;

import app.device.common.AccountHelper;
import app.device.common.OwnerChecker;
import app.device.common.SignatureVerifier;
import app.device.common.TzIdProvider;

import account.auth.CloudApi;
import account.auth.CloudAuthClient;
import account.auth.FindService;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

public class DeviceCredentialManagerNoTZ extends AbsDeviceCredentialManager {
    public static class DeviceCredentialNoTZ extends AbsDeviceCrendential {
        private static final String KEY_FID = "fid";
        private static final String KEY_FPRIV = "fpriv";
        private static final String KEY_HOST = "host";
        private static final String KEY_OWN_USER_ID = "ownUserId";

        /**
         * Returns null rather than throwing when the key is absent or unparsed, or when fid or
         * host is empty.
         */
        public static DeviceCredentialNoTZ fromJSON(JSONObject object) {
            PrivateKey fpriv = null;
            if (object.has(KEY_FPRIV)) {
                fpriv = SignatureVerifier.parsePrivateKey(object
                        .optString(KEY_FPRIV), "EC");
            }

            // optString with a null fallback returns null for an absent key, which is what selects
            // between the three- and four-argument constructors below.
            String fid = object.optString(KEY_FID, null);
            String host = object.optString(KEY_HOST, null);
            String ownUserId = object.optString(KEY_OWN_USER_ID, null);

            if (fpriv == null || TextUtils.isEmpty(fid) || TextUtils.isEmpty(host)) {
                Logger.warn("Bad credential JSON. ");
                return null;
            }
            // An owner stored as an empty string is not null, so it reaches the four-argument
            // constructor, which throws IllegalArgumentException.
            if (ownUserId == null) {
                return new DeviceCredentialNoTZ(fpriv, fid, host);
            }
            return new DeviceCredentialNoTZ(fpriv, fid, host, ownUserId);
        }

        private final PrivateKey mFpriv;
        private final String mFid;
        private final String mHost;
        private final String mOwnUserId;

        /**
         * Private, so an ownerless credential can only come from fromJSON; getOwnUserId then
         * returns null.
         */
        private DeviceCredentialNoTZ(PrivateKey fpriv, String fid,
                                     String host) {
            if (fpriv == null || TextUtils.isEmpty(fid) || TextUtils.isEmpty(host)) {
                throw new IllegalArgumentException("A null or empty argument supplied. ");
            }

            this.mFpriv = fpriv;
            this.mFid = fid;
            this.mHost = host;
            this.mOwnUserId = null;
        }

        public DeviceCredentialNoTZ(PrivateKey fpriv, String fid,
                                    String host, String ownUserId) {
            if (fpriv == null || TextUtils.isEmpty(fid) || TextUtils.isEmpty(host)
                    || TextUtils.isEmpty(ownUserId)) {
                throw new IllegalArgumentException("A null or empty argument supplied. ");
            }

            this.mFpriv = fpriv;
            this.mFid = fid;
            this.mHost = host;
            this.mOwnUserId = ownUserId;
        }

        @Override
        public String getFId() {
            return mFid;
        }

        @Override
        public String getHost() {
            return mHost;
        }

        @Override
        public String getOwnUserId() {
            return mOwnUserId;
        }

        @Override
        public byte[] sign(byte[] src) {
            try {
                // A new Signature is created per call, so no signing state is shared between
                // calls.
                Signature signature = Signature.getInstance("sha256withECDSA");
                signature.initSign(mFpriv);
                signature.update(src);
                return signature.sign();
            } catch (NoSuchAlgorithmException nsae) {
                Logger.warn("Sign failed. ", nsae);
            } catch (SignatureException se) {
                Logger.warn("Sign failed. ", se);
            } catch (InvalidKeyException be) {
                Logger.warn("Sign failed. ", be);
            }
            // On any of these failures the result is an empty array, not an exception, so callers
            // must check its length.
            return new byte[0];
        }

        public JSONObject toJSON() {
            JSONObject object = new JSONObject();
            try {
                object.put(KEY_FPRIV, SignatureVerifier.privateKeyToHex(mFpriv));
                object.put(KEY_FID, mFid);
                object.put(KEY_HOST, mHost);
                // A null owner id makes put remove the key, so fromJSON later reads it back as
                // null and builds an ownerless credential.
                object.put(KEY_OWN_USER_ID, mOwnUserId);
                return object;
            } catch (JSONException je) {
                // The keys are constant non-null names, so put is not expected to fail here.
                throw new RuntimeException("Should not happen. ", je);
            }
        }
    }

    private DeviceCredentialNoTZ mDeviceCredential = null;
    /**
     * Set by deprecateDeviceCredential to force the next update even when owner and account match;
     * cleared only after a successful update.
     */
    private boolean mDeviceCrendentialDeprecated = false;

    public DeviceCredentialManagerNoTZ(Context context) {
        mDeviceCredential = loadFromPersistentStorage(context);
    }

    private static DeviceCredentialNoTZ fetchFromServer(Context context)
            throws InterruptedException, FindService.ResponseException, FindService.HttpException,
            FindService.RequestException, CloudAuthClient.AuthException, FindService.ApiException,
            IOException {
        CloudApi mCloudApi = CloudApi.create(
                context, new NULLDeviceCredentialProvider());
        try {
            // The account name becomes the owner; if it is null or empty the four-argument
            // constructor throws IllegalArgumentException.
            CloudApi.Credentials credentials = mCloudApi.registerDevice();
            return new DeviceCredentialNoTZ(credentials.key, credentials.fid,
                    credentials.findHost, AccountHelper.getAccountName(context));
        } finally {
            // release runs in finally, so the API client is released whether registration succeeds
            // or throws.
            mCloudApi.release();
        }
    }

    private static DeviceCredentialNoTZ loadFromPersistentStorage(Context context) {
        DeviceCredentialNoTZ deviceCredential = FindDeviceStorage.getSoftwareDeviceCredential(context);
        if (deviceCredential != null) {
            Logger.info(String.format("Credential loaded from the persistent store. " +
                    "fid: %s, ownUserId: %s. ",
                    deviceCredential.getFId(), deviceCredential.getOwnUserId()));
        } else {
            Logger.info("NULL device credential in storage. ");
        }
        return deviceCredential;
    }

    private static void saveToPersistentStore(Context context,
                                              DeviceCredentialNoTZ deviceCredential) {
        try {
            FindDeviceStorage.saveSoftwareDeviceCredential(context,
                    deviceCredential);
            Logger.info(String.format("New credential saved. " +
                    "fid: %s, ownUser: %s", deviceCredential.getFId(), deviceCredential.getOwnUserId()));
        } catch (OwnerChecker.NotOwnerException e) {
            Logger.warn("not owner, ignore");
        }
    }

    public synchronized void deprecateDeviceCredential() {
        mDeviceCrendentialDeprecated = true;
    }

    @Override
    public synchronized IDeviceCredential get(Context context) {
        return mDeviceCredential;
    }

    public synchronized boolean isDeviceCredentialUpdateNeeded(Context context) {
        if (mDeviceCredential == null) {
            Logger.info("Device credential is null. Need to be updated. ");
            return true;
        }

        if (mDeviceCrendentialDeprecated) {
            Logger.info("Device credential deprecated. Need to be updated. ");
            return true;
        }

        String ownUserId = mDeviceCredential.getOwnUserId();
        String loginedUserId = AccountHelper.getAccountName(context);

        Logger.info(String.format("Device credential is not null, ownUserId: %s, loginedUserId: %s. ",
                ownUserId, loginedUserId));

        // An update is skipped only when an owner is recorded and either no account is signed in
        // or it is the same account: owner "A" with account "A" or none gives false, with account
        // "B" gives true, and no owner always gives true.
        if (!TextUtils.isEmpty(ownUserId)
                && (TextUtils.isEmpty(loginedUserId) || loginedUserId.equals(ownUserId))) {
            return false;
        }

        Logger.info("Device credential owner is null or does not match loginedUserId. " +
                "Need to be updated. ");
        return true;

    }

    @Override
    public synchronized void updateDeviceCredential(
            Context context,
            final IUpdateDeviceCredentialHandler updateDeviceCredentialHandler)
            throws InterruptedException, FindService.ResponseException, FindService.HttpException,
            FindService.RequestException, CloudAuthClient.AuthException, FindService.ApiException,
            IOException, ServiceClient.ServiceException, TzIdProvider.TzIdException {
        if (!isDeviceCredentialUpdateNeeded(context)) {
            Logger.info("Do not need to update the device credential. ");
            return;
        }

        // May be null on the first update; the handler receives it together with the new
        // credential.
        DeviceCredentialNoTZ deviceCredentialOld = mDeviceCredential;

        // If fetching throws, the method exits before any state changes, so the old credential and
        // the deprecated flag stay as they were.
        DeviceCredentialNoTZ deviceCredential = fetchFromServer(context);

        // The handler sees both credentials before the new one is stored or made current.
        updateDeviceCredentialHandler.doStatusUpdate(
                new UpdateDeviceCredentialProvider(deviceCredentialOld, deviceCredential));

        saveToPersistentStore(context, deviceCredential);

        mDeviceCredential = deviceCredential;
        mDeviceCrendentialDeprecated = false;

        notifyDeviceCredentialChange(deviceCredential);

        // Looks the manager up again through DeviceTypeBasedFactory and stores the fid of whatever
        // credential it returns.
        DeviceFidManager.saveFid(context,
                DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()).get(Application.getCurrent()).getFId());// 保存最新fid

    }
}
