/*
 * Decides whether a device's firmware version needs an OTA update, and records OTA analytics
 * events. isNeedUpdate compares the numeric part after the first underscore. Each track method
 * builds a parameter map from the device, adds time and version fields, and sends it through
 * StatTracker under a fixed event name. Each one logs and swallows any exception, so an exception
 * from tracking does not reach the caller.
 */
package com.xiaomi.finddevice.coreserver.business.ota;

import android.text.TextUtils;

import com.xiaomi.finddevice.protocol.FDevice;

import app.device.common.TimeUtils;

import java.util.Map;

import app.stat.TrackEventParams;
import app.stat.StatTracker;

import app.proxy.Logger;

public class Util {

    /**
     * 设备OTA升级
     * @param cVersion 设备当前的版本号
     * @param latestVersion 服务端查询到的最新版本
     */
    public static boolean isNeedUpdate(String cVersion, String latestVersion) {
        Logger.debug(OTABusiness.TAG, "isNeedUpdate cVersion=" + cVersion + " latestVersion=" + latestVersion);
        //设备当前版本为空或者服务端最新版本为空时，不升级
        if (TextUtils.isEmpty(cVersion) || TextUtils.isEmpty(latestVersion)) {
            return false;
        }
        //设备当前版本等于服务端最新版本时，不升级
        if (cVersion.equals(latestVersion)) {
            return false;
        }

        //比较早期版本
        String[] curVersion = cVersion.split("_");
        String[] lVersion = latestVersion.split("_");
        // A current version with no underscore gets an update only when it is exactly "1048",
        // whatever the latest version is, as long as the latest is non-empty and different.
        if (curVersion.length <= 1 && cVersion.equals("1048")) {
            return true;
        }
        // When either side lacks an underscore, apart from the case above, the versions cannot be
        // compared and the result is false.
        if (curVersion.length >= 2 && lVersion.length >= 2) {
            try {
                int cv = Integer.parseInt(curVersion[1]);
                int lv = Integer.parseInt(lVersion[1]);
                // An equal or lower number gives false; for example, "A_15" against "B_15" is
                // false even though the strings differ. A non-numeric segment throws
                // NumberFormatException, which also returns false.
                return cv < lv;
            } catch (Exception e) {
                Logger.error(OTABusiness.TAG, "isNeedUpdate error=" + e);
                return false;
            }
        }
        return false;
    }

    /**
     * start_time is the current server time at the click, and btn_choice is passed through
     * unchanged.
     */
    public static void trackOtaClick(FDevice device, String pkg_version, String btn_choice) {
        try {
            Logger.debug(OTABusiness.TAG, "trackOtaClick pkg_version=" + pkg_version + " btn_choice=" + btn_choice);
            Map<String, Object> params = TrackEventParams.params.buildParams(device);
            params.put("start_time", TimeUtils.currentServerTime());
            params.put("pkg_version", pkg_version);
            params.put("btn_choice", btn_choice);
            StatTracker.getInstance().trackClick("click_ota_upgrade", params);
        } catch (Exception e) {
            Logger.error(OTABusiness.TAG, "trackOtaClick error=" + e);
        }
    }

    /**
     * Only end_time is stamped here; the matching start is recorded separately by
     * trackOtaDownloadStart.
     */
    public static void trackOtaDownloadEnd(FDevice device, String pkg_version, String result, String failed_reason) {
        try {
            Logger.debug(OTABusiness.TAG, "trackOtaDownloadEnd pkg_version=" + pkg_version + " result=" + result + " failed_reason=" + failed_reason);
            Map<String, Object> params = TrackEventParams.params.buildParams(device);
            params.put("end_time", TimeUtils.currentServerTime());
            params.put("pkg_version", pkg_version);
            params.put("result", result);
            params.put("failed_reason", failed_reason);
            StatTracker.getInstance().trackStatistic("ota_pkg_download_end", params);
        } catch (Exception e) {
            Logger.error(OTABusiness.TAG, "trackOtaDownloadEnd error=" + e);
        }
    }

    public static void trackOtaDownloadStart(FDevice device, String pkg_version) {
        try {
            Logger.debug(OTABusiness.TAG, "trackOtaDownloadStart pkg_version=" + pkg_version);
            Map<String, Object> params = TrackEventParams.params.buildParams(device);
            params.put("start_time", TimeUtils.currentServerTime());
            params.put("pkg_version", pkg_version);
            StatTracker.getInstance().trackStatistic("ota_pkg_download_start", params);
        } catch (Exception e) {
            Logger.error(OTABusiness.TAG, "trackOtaDownloadStart error=" + e);
        }
    }

    /**
     * The exposure event goes through trackExpose, unlike the download and install events, which
     * use trackStatistic.
     */
    public static void trackOtaExpose(FDevice device, String pkg_version) {
        try {
            Logger.debug(OTABusiness.TAG, "trackOtaExpose pkg_version=" + pkg_version);
            Map<String, Object> params = TrackEventParams.params.buildParams(device);
            params.put("start_time", TimeUtils.currentServerTime());
            params.put("pkg_version", pkg_version);
            StatTracker.getInstance().trackExpose("expose_ota_upgrade", params);
        } catch (Exception e) {
            Logger.error(OTABusiness.TAG, "trackOtaExpose error=" + e);
        }
    }

    /**
     * 设备安装升级包完成
     * <p>
     * eventID: ota_pkg_install_finish
     *
     * @param start_time 开始安装升级包的时间
     * @param pkg_version 升级包的版本号
     * @param result 升级包安装结果
     * @param failed_reason 升级包安装异常时，失败的原因
     */
    public static void trackOtaInstallFinish(FDevice device, String start_time, String pkg_version, String result, String failed_reason) {
        try {
            Logger.debug(OTABusiness.TAG, "trackOtaInstallFinish start_time=" + start_time + " pkg_version=" + pkg_version + " result=" + result + " failed_reason=" + failed_reason);
            Map<String, Object> params = TrackEventParams.params.buildParams(device);
            params.put("start_time", start_time);
            params.put("end_time", TimeUtils.currentServerTime());
            params.put("pkg_version", pkg_version);
            params.put("result", result);
            params.put("failed_reason", failed_reason);
            StatTracker.getInstance().trackStatistic("ota_pkg_install_finish", params);
        } catch (Exception e) {
            Logger.error(OTABusiness.TAG, "trackOtaInstallFinish error=" + e);
        }
    }
}
