/*
 * Supplies a device's root key, cached encrypted in SpStorage under "root-key" plus the fid. A
 * cached value is decrypted and decoded; otherwise the key is fetched from the cloud, derived by
 * EidGenerator, then encrypted and stored before being returned.
 */
package com.xiaomi.finddevice.coreserver.business.eid;

import android.content.Context;
import android.os.Binder;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.finddevice.v2.data.DeviceFcsnInfo;

import account.auth.CloudApi;

import app.bluetooth.EidGenerator;

import com.xiaomi.finddevice.common.util.SecureDataManager;

import encoding.Base64Util;

public class RootKeyUtil {
    final static String SP_KEY = "root-key";

    public static byte[] getDeviceRootKey(FDevice fDevice) {
        // Any status other than "enable" clears the cache entry and throws.
        if (!fDevice.getFcsnStatus().equals("enable")) {
            removeRootKeyCache(fDevice);
            throw new RuntimeException("device must open offline find!!!!");
        }

        Context ctx = Application.getCurrent();
        var sp = SpStorage.get(ctx);
        String encRootKey = sp.getString(SP_KEY + fDevice.getFid(), "");
        if (!encRootKey.isEmpty()) {
            return Base64Util.decode(SecureDataManager.decrypt(Application.getCurrent(), encRootKey));
        } else {
            // Runs the cloud call under this process's identity, restoring the caller's in finally
            // even on failure; errors are rethrown as RuntimeException.
            long id = Binder.clearCallingIdentity();

            CloudApi api = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            DeviceFcsnInfo info;
            try {
                info = api.getDeviceFcsnInfo(fDevice.getFid());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                api.release();
                Binder.restoreCallingIdentity(id);
            }

            DeviceFcsnInfo.FcsnEncryptInfo fcsnEncryptInfo = info.fcsnEncryptInfo;
            byte[] rootKey = EidGenerator.getRootKey(fcsnEncryptInfo.encryptedRootKey,
                    fcsnEncryptInfo.appKeyVersion, fDevice.getRootKeyIv(), fDevice.getAlgorithmType());
            Context appContext = Application.getCurrent().getApplicationContext();
            encRootKey = SecureDataManager.encrypt(appContext, Base64Util.encode(rootKey));
            // commit writes synchronously, so the cache is stored before the key is returned.
            SpStorage.get(appContext).edit().putString(SP_KEY + fDevice.getFid(), encRootKey).commit();
            return rootKey;
        }
    }

    public static void removeRootKeyCache(FDevice fDevice) {
        Context ctx = Application.getCurrent();
        var sp = SpStorage.get(ctx);
        // Stores a blank value, which the isEmpty check in getDeviceRootKey treats as no cache,
        // forcing a refetch.
        sp.edit().putString(SP_KEY + fDevice.getFid(), "").commit();
    }
}
