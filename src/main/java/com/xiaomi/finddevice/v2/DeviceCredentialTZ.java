/*
 * Provides the trusted-zone device credential as one process-wide object, backed by the
 * ServiceClient singleton. Provisioning of its keys goes through the server, and signing hashes
 * data locally and has the service produce the signature. Host and owner user id are not available
 * from this credential and return null.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;

import app.device.common.SignatureVerifier;

import account.auth.FindService.ApiException;
import account.auth.FindService.HttpException;
import account.auth.FindService.RequestException;
import account.auth.FindService.ResponseException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import finddevice.KeyProvider;
import finddevice.ServiceClient;
import finddevice.ServiceClient.ServiceException;

public class DeviceCredentialTZ extends AbsDeviceCrendential {
    private static DeviceCredentialTZ sInstance;

    static {
        // Created eagerly in the static initializer, so get() always returns the same non-null
        // instance.
        sInstance = new DeviceCredentialTZ();
    }

    public static DeviceCredentialTZ get() {
        return sInstance;
    }

    public boolean isProvisioned() throws ServiceException {
        return ServiceClient.getInstance().hasKeys();
    }

    /**
     * Returns true at once when keys exist and reprovision is false. Otherwise it asks the server
     * to reprovision with the given KeyProvider, clears the inherited sign-error state on success,
     * and returns the server result.
     */
    public boolean provision(Context context, boolean reprovision, KeyProvider keyProvider)
            throws ServiceException, InterruptedException, ResponseException, HttpException,
            RequestException, ApiException, IOException {
        ServiceClient serviceClient = ServiceClient.getInstance();

        if (serviceClient.hasKeys() && !reprovision) {
            return true;
        }

        boolean keyProvisionResult = serviceClient.reprovisionViaServer(context, keyProvider);

        if (keyProvisionResult) {
            clearSignError();
            return true;
        }
        return false;
    }

    @Override
    public String getFId() throws ServiceException {
        return ServiceClient.getInstance().getFid2();
    }

    @Override
    public String getHost() throws ServiceException {
        return null;
    }

    /**
     * Hashes data with SHA-256, sends the hex digest to the service through readKey, then decodes
     * the hex reply and converts the raw signature to DER. A reply that does not decode raises
     * RuntimeException with the reply text.
     */
    @Override
    public byte[] sign(byte[] data) throws ServiceException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException nae) {
            // SHA-256 must be in the java.security.MessageDigest
            throw new RuntimeException("No SHA-256 support. ", nae);
        }
        byte[] hash = digest.digest(data);
        String hashHex = SignatureVerifier.toHex(hash);
        String signHex = ServiceClient.getInstance().readKey(1, hashHex);
        byte[] signature = SignatureVerifier.fromHex(signHex);
        if (null == signature) {
            throw new RuntimeException(String.format("MTService returned a bad hexSignString: %s", signHex));
        }
        return SignatureVerifier.rawSignatureToDer(signature);
    }

    @Override
    public String getOwnUserId() throws ServiceException {
        return null;
    }
}
