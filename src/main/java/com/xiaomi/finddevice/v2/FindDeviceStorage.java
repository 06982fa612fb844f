/*
 * Stores and loads three Find Device records (a credential type mark, a software device credential
 * and a status) through DataHelper under short keys, with the credential and status kept as JSON
 * text bytes. Each getter passes a DataHandler to subscribeData and returns whatever that handler
 * left in a ValueHolder. Each saver writes the bytes for a non-null value and deletes the key for
 * null. Two private readers load older copies of the type mark and credential straight from files
 * through PriviledgedProc.
 */
package com.xiaomi.finddevice.v2;

import android.content.Context;

import com.xiaomi.finddevice.common.PriviledgedProc;

import app.device.common.OwnerChecker;

import finddevice.DataHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;
import app.proxy.ValueHolder;

public class FindDeviceStorage {
    /**
     * Keys shared by the matching get and save methods, so a value written under one key is read
     * back only through that same key.
     */
    private static final String PERSISTENT_STORATE_NAME_DEVICE_CREDENTIAL_TYPE_MARK = "tp";
    private static final String PERSISTENT_STORATE_NAME_SOFTWARE_DEVICE_CREDENTIAL = "dc";
    private static final String PERSISTENT_STORATE_NAME_STATUS = "st";
    /**
     * Digest used to check the old credential file against its separate fingerprint file.
     */
    private static final String OLD_VERSION_SOFTWARE_DEVICE_CREDENTIAL_DIGEST_ALGORITHM = "MD5";
    private static final String OLD_VERSION_SOFTWARE_DEVICE_CRENDENTIAL_FILE = "/data/miui/finddevice.key";
    private static final String OLD_VERSION_SOFTWARE_DEVICE_CREDENTIAL_FINGERPRINT_FILE = "/data/miui/finddevice.key.fingerprint";
    private static final String OLD_VERSION_DEVICE_CREDENTIAL_TYPE_MARK_FILE = "/data/miui/finddevice.TZ.dctype";
    private static final String OLD_DATA_DIGEST_ALGORITHM = "MD5";

    public static byte[] getDeviceCredentialTypeMark(Context context) {
        final ValueHolder<byte[]> msg = new ValueHolder<byte[]>();
        // The handler keeps the raw bytes without parsing, so the type mark comes back exactly as
        // saveDeviceCredentialTypeMark wrote it.
        DataHelper.subscribeData(context, PERSISTENT_STORATE_NAME_DEVICE_CREDENTIAL_TYPE_MARK, new DataHelper.DataHandler() {
            @Override
            public void onHandleData(byte[] data) throws DataHelper.DataException {
                msg.setValue(data);
            }
        });

        return msg.getValue();
    }

    private static byte[] getDeviceCredentialTypeMarkOldVersion(Context context) {
        return PriviledgedProc.readFile(OLD_VERSION_DEVICE_CREDENTIAL_TYPE_MARK_FILE);
    }

    public static DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ getSoftwareDeviceCredential(Context context) {
        final ValueHolder<DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ> msg = new ValueHolder<DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ>();
        DataHelper.subscribeData(context, PERSISTENT_STORATE_NAME_SOFTWARE_DEVICE_CREDENTIAL, new DataHelper.DataHandler() {
            @Override
            public void onHandleData(byte[] data) throws DataHelper.DataException {
                JSONObject jo;
                try {
                    // new String uses the platform default charset, the same one getBytes uses in
                    // saveSoftwareDeviceCredential, so saved text decodes back unchanged.
                    jo = new JSONObject(new String(data));
                } catch (JSONException e) {
                    throw new DataHelper.DataException("Bad device credential data. ", e);
                }

                msg.setValue(DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ.fromJSON(jo));
                // A well-formed JSON object that fromJSON rejects is reported as a DataException,
                // just like unparsable text, though the holder has already been set to null by
                // this point.
                if (msg.getValue() == null) {
                    throw new DataHelper.DataException("Bad device credential data. ");
                }
            }
        });

        return msg.getValue();
    }

    private static DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ getSoftwareDeviceCredentialOldVersion(Context context) {
        byte[] dc = PriviledgedProc.readFile(OLD_VERSION_SOFTWARE_DEVICE_CRENDENTIAL_FILE);
        byte[] dcFingerprint = PriviledgedProc.readFile(OLD_VERSION_SOFTWARE_DEVICE_CREDENTIAL_FINGERPRINT_FILE);
        // A missing credential file means nothing was stored and is only logged at debug level,
        // while a credential with no fingerprint counts as damaged storage.
        if (dc == null) {
            Logger.d("No credential in the persistent stroage. ");
            return null;
        }

        if (dcFingerprint == null) {
            Logger.e("Bad credential stroage. ");
            return null;
        }

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(OLD_VERSION_SOFTWARE_DEVICE_CREDENTIAL_DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // MessageDigest must support MD5 on every Java platform, so this is escalated as an
            // unchecked error instead of being returned as null.
            throw new RuntimeException("MD5 not supported? ", e);
        }

        // The MD5 of the file bytes must match the fingerprint file byte for byte, so the
        // fingerprint must hold the raw 16-byte digest; a hex text copy would be 32 bytes and
        // fail.
        if (!Arrays.equals(md.digest(dc), dcFingerprint)) {
            Logger.e("Bad credential stroage. ");
            return null;
        }

        JSONObject jo;
        try {
            jo = new JSONObject(new String(dc));
        } catch (JSONException e) {
            Logger.e("Bad credential stroage. ");
            return null;
        }

        DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ dcinstance = DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ.fromJSON(jo);
        if (dcinstance == null) {
            Logger.e("Bad credential stroage. ");
            return null;
        }

        return dcinstance;
    }

    public static FindDeviceStatus getStatus(Context context) {
        final ValueHolder<FindDeviceStatus> status = new ValueHolder<FindDeviceStatus>();
        DataHelper.subscribeData(context, PERSISTENT_STORATE_NAME_STATUS, new DataHelper.DataHandler() {
            @Override
            public void onHandleData(byte[] data) throws DataHelper.DataException {
                JSONObject jo;
                try {
                    jo = new JSONObject(new String(data));
                } catch (JSONException e) {
                    throw new DataHelper.DataException("Bad status data. ", e);
                }
                // Unlike the credential reader, a null result from the factory is stored as is and
                // does not raise a DataException.
                status.setValue(FindDeviceStatusFactory.fromJSON(jo));
            }
        });

        return status.getValue();
    }

    /**
     * Passing null removes the stored mark instead of writing an empty value; a NotOwnerException
     * from DataHelper reaches the caller.
     */
    public static void saveDeviceCredentialTypeMark(Context context, byte[] typeMark) throws OwnerChecker.NotOwnerException {
        if (typeMark != null) {
            DataHelper.writeData(context, PERSISTENT_STORATE_NAME_DEVICE_CREDENTIAL_TYPE_MARK, typeMark);
        } else {
            DataHelper.deleteData(context, PERSISTENT_STORATE_NAME_DEVICE_CREDENTIAL_TYPE_MARK);
        }
    }

    public static void saveSoftwareDeviceCredential(Context context, DeviceCredentialManagerNoTZ.DeviceCredentialNoTZ credentail) throws OwnerChecker.NotOwnerException {
        if (credentail != null) {
            // The credential is serialized to JSON text so that getSoftwareDeviceCredential can
            // parse it back with fromJSON.
            DataHelper.writeData(context, PERSISTENT_STORATE_NAME_SOFTWARE_DEVICE_CREDENTIAL, credentail.toJSON().toString().getBytes());
        } else {
            DataHelper.deleteData(context, PERSISTENT_STORATE_NAME_SOFTWARE_DEVICE_CREDENTIAL);
        }
    }

    public static void saveStatus(Context context, FindDeviceStatus status) throws OwnerChecker.NotOwnerException {
        if (status != null) {
            // Stored in the JSON form that getStatus hands to FindDeviceStatusFactory.fromJSON.
            DataHelper.writeData(context, PERSISTENT_STORATE_NAME_STATUS, status.toJSON().toString().getBytes());
        } else {
            DataHelper.deleteData(context, PERSISTENT_STORATE_NAME_STATUS);
        }
    }
}
