/*
 * Sends find-device configuration to a Bluetooth content provider in two calls. The first call
 * returns a session id and a public key. The second sends the configuration as Gson JSON,
 * encrypted with that key and tagged with the same session id. Nothing is sent when the first call
 * returns null.
 */
package com.xiaomi.finddevice.v2.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.google.gson.Gson;
import com.xiaomi.finddevice.common.util.SecureDataManager;
import com.xiaomi.finddevice.v2.fcsn.FcsnConfigInfo;

import java.security.PublicKey;

import miui.cloud.common.XLogger;

public class BleUtils {
    public static void saveConfigToBle(Context context, FcsnConfigInfo fcsnConfigInfo) {
        Uri uri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider");
        Bundle bundle = context.getContentResolver().call(uri, "getSessionKey", null, null);
        if (bundle != null) {
            // If the provider omits the id, -1 is sent back unchanged in saveData.
            long sessionId =  bundle.getLong("sessionId", -1);
            String publicKeyBase64 = bundle.getString("publicKeyBase64");
            PublicKey publicKey = SecureDataManager.StringToPubKey(publicKeyBase64);
            String data = new Gson().toJson(fcsnConfigInfo);
            byte[] encrypt = SecureDataManager.encryptWithPublicKey(data.getBytes() , publicKey);
            String encrypted = Base64.encodeToString(encrypt, Base64.NO_WRAP);
            Bundle saveData = new Bundle();
            saveData.putLong("sessionId", sessionId);
            saveData.putString("encryptedData", encrypted);
            context.getContentResolver().call(uri, "saveConfigAndEid", null, saveData);
            XLogger.loge("success sessionId" +sessionId);
        }
    }
}
