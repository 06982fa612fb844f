/*
 * Gives callers one shared entry point for reporting that an accessory was opened for the first
 * time, by building the one-task report mission and, if asked, handing it to the core server. The
 * mission is created with a null state listener, so callers learn the outcome only through the
 * callback they pass in.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import response.ResponseContent;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;

import java.util.Map;

import wearable.protocol.Region;

public class ReportForFirstOpenAccessoryBusiness {

    /**
     * The instance is created the first time getInstance reads this holder, and JVM class
     * initialisation guarantees it is built only once even across threads.
     */
    public static class Holder {

        private static final ReportForFirstOpenAccessoryBusiness INSTANCE = new ReportForFirstOpenAccessoryBusiness();

        private Holder() {
        }
    }

    private ReportForFirstOpenAccessoryBusiness() {
    }

    public static ReportForFirstOpenAccessoryBusiness getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 创建首次上报任务，不会自动执行。
     */
    public ReportForFirstOpenAccessoryMission getFirstOpenReportMission(String did, String fid, Map<Region, ResponseContent> componentIdToResponeContentMap, String deviceType, ReportForFirstOpenAccessoryMission.FirstOpenReportCallback callback) {
        // The mission is returned unstarted. Its context is taken later from
        // Application.getCurrent() when the first task is created.
        return new ReportForFirstOpenAccessoryMission(null, did, fid, componentIdToResponeContentMap, deviceType, callback);
    }

    /**
     * 方便动作，直接构建并执行一次首次上报任务。
     */
    public void startFirstOpenReportMission(@SuppressWarnings("unused") Context context, String did, String fid, Map<Region, ResponseContent> componentIdToResponeContentMap, String deviceType, ReportForFirstOpenAccessoryMission.FirstOpenReportCallback callback) {
        // The context argument is ignored. The mission is built exactly as
        // getFirstOpenReportMission builds it and passed straight to executeMission.
        CoreServer.getInstance().executeMission(getFirstOpenReportMission(did, fid, componentIdToResponeContentMap, deviceType, callback));
    }
}
