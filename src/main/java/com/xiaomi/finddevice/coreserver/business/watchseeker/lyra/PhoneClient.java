/*
 * Phone-side Client that persists its protocol state to AppPrefs as Gson JSON through the
 * PhoneEntry shape. initBySelf fills the local request codes, OS version, model and protocol
 * version. initByCache restores supportMsg, root key entries, version, did and lyraId, and
 * refreshCache writes those same fields back. appVersion, modeName, isOnline and offlineFindOpen
 * are never cached.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.finddevice.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bluetooth.AppPrefs;
import app.cloud.util.MiuiVersionUtils;

public class PhoneClient extends Client {
    /**
     * 根密钥缓存
     */
    Map<String, RootKeyEntry> rootKeyMap = new HashMap<>();

    Boolean offlineFindOpen = null;


    public static class RootKeyEntry {
        public byte[] rootKey;
        public long rootKeySeq;

        public String fid;
    }



    /**
     * Gson uses these field names as JSON keys, so renaming one stops earlier cached data from
     * loading into it; lyraDeviceId holds the Client's lyraId.
     */
    public class PhoneEntry {
        List<Integer> supportMsg = new ArrayList<>();
        Map<String, RootKeyEntry> rootKeyMap = new HashMap<>();
        int version;
        String did;
        String lyraDeviceId;
    }

    @Override
    public void initByCache() {
        String json = AppPrefs.getJsonPhone(Application.getCurrent());
        if (TextUtils.isEmpty(json))
            return;
        PhoneEntry entry = new Gson().fromJson(json, PhoneEntry.class);
        if (entry == null) {
            return;
        }
        supportMsg = entry.supportMsg;
        // The cached entries are copied into the existing map instead of replacing it, and a cache
        // without root keys leaves the map empty.
        rootKeyMap.clear();
        if (entry.rootKeyMap != null)
            rootKeyMap.putAll(entry.rootKeyMap);

        version = entry.version;
        did = entry.did;
        lyraId = entry.lyraDeviceId;
    }

    @Override
    public void initBySelf() {
        supportMsg = SupportMessageConfig.PHONE_SUPPORT_MESSAGE_CODE;
        appVersion = MiuiVersionUtils.getMiOsVersionName();
        modeName = Build.MODEL;
        version = SupportMessageConfig.VERSION_CODE;

    }

    @Override
    public void refreshCache() {
        PhoneEntry entry = new PhoneEntry();
        entry.supportMsg = supportMsg;
        entry.rootKeyMap = rootKeyMap;
        entry.version = version;
        entry.did = did;
        entry.lyraDeviceId = lyraId;
        AppPrefs.setJsonPhone(Application.getCurrent(), new Gson().toJson(entry));
    }

}
