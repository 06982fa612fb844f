/*
 * Watch-side Client that loads and stores its protocol state as a Gson JSON string in AppPrefs, in
 * parallel with PhoneClient but with root keys kept as plain strings. initBySelf fills the local
 * ack codes, OS version, model and protocol version. initByCache and refreshCache move supportMsg,
 * rootKeyMap, version, did and lyraId between memory and the cache, while appVersion, modeName and
 * isOnline stay in memory only.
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

public class WatchClient extends Client {
    Map<String, String> rootKeyMap = new HashMap<>();
    @Override
    public void initByCache() {
        String json= AppPrefs.getJsonWatch(Application.getCurrent());
        if (TextUtils.isEmpty(json)) return;

        WatchEntry entry=new Gson().fromJson(json,WatchEntry.class);
        supportMsg = entry.supportMsg;
        rootKeyMap.clear();
        // The entries are copied into the existing map instead of replacing it, so references to
        // rootKeyMap held elsewhere see the cached keys.
        rootKeyMap.putAll(entry.rootKeyMap);
        version = entry.version;
        did = entry.did;
        lyraId = entry.lyraDeviceId;
    }

    @Override
    public void initBySelf() {
        supportMsg = SupportMessageConfig.WATCH_SUPPORT_MESSAGE_ACK_CODE;
        appVersion = MiuiVersionUtils.getMiOsVersionName();
        modeName = Build.MODEL;
        supportMsg = SupportMessageConfig.WATCH_SUPPORT_MESSAGE_ACK_CODE;
        version= SupportMessageConfig.VERSION_CODE;
    }

    @Override
    public void refreshCache() {
        WatchEntry entry=new WatchEntry();
        entry.supportMsg=supportMsg;
        entry.rootKeyMap = rootKeyMap;
        entry.version=version;
        entry.did=did;
        entry.lyraDeviceId = lyraId;
        AppPrefs.setJsonWatch(Application.getCurrent(), new Gson().toJson(entry));
    }

    public class  WatchEntry{
        List<Integer> supportMsg = new ArrayList<>();
        Map<String, String> rootKeyMap = new HashMap<>();
         String did;
         String lyraDeviceId;

         int version;
    }
}
