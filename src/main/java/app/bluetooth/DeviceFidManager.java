/*
 * Resolves the device FID by checking a static in-memory cache, then the reboot-cleared
 * SharedPreferences under FID_KEY, then the device credential manager. A value from the credential
 * manager is kept only in the cache; saveFid writes storage and cache together.
 */
package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import app.proxy.Logger;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.RebootClearStorage;

import java.io.IOException;

import account.auth.FindService;
import finddevice.ServiceClient;

public class DeviceFidManager {
    public static final String FID_KEY = "device_fid";
    public static String cachedFid = "";

    public static String getFid(Context context) {
        // A null or blank cache triggers a reload, but a blank value read from storage is kept and
        // returned, since only an empty string leads to the credential lookup.
        if (cachedFid == null || cachedFid.trim().isEmpty()) {
            cachedFid = RebootClearStorage.get(context).getString(FID_KEY, "");
            Logger.warn("getFid from sp:" + cachedFid);
            if (cachedFid.isEmpty()) {
                try {
                    Logger.warn("getFid from MTService or FindDeviceStorage");
                    cachedFid = DeviceTypeBasedFactory.getDeviceCredentialManager(context).get(context).getFId();
                    if (cachedFid == null) {
                        cachedFid = "";
                    }
                } catch (ServiceClient.ServiceException | FindService.ResponseException | FindService.ApiException | IOException | FindService.RequestException | InterruptedException | FindService.HttpException | NullPointerException e) {
                    e.printStackTrace();
                    Logger.warn("getFid error !:" + e.getMessage());
                }
            }
        }
        if (cachedFid.isEmpty()) {
            Logger.warn("error：getFid fid is empty");
        }
        return cachedFid;
    }

    public static boolean hasFid(Context context) {
        String fid = getFid(context);
        if (fid == null || fid.trim().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean saveFid(Context context, String fid) {
        SharedPreferences.Editor edit = RebootClearStorage.get(context).edit();
        edit.putString(FID_KEY, fid);
        // The cache is updated before commit, so it holds the new fid even when commit returns
        // false.
        cachedFid = fid;
        return edit.commit();
    }

}
