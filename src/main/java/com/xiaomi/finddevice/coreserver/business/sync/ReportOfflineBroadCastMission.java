/*
 * Runs on a repeating timer and, on each tick, uploads stored Bluetooth broadcasts in two phases
 * inside one BatchReportTask. The first phase converts unreported offline broadcasts into assist
 * records, uploads them in batches of up to 200, and stores each batch with reported bit 2 only
 * after its upload succeeds. The second phase deduplicates tracking broadcasts by eid and location
 * id, keeping the one with the greatest distance. It uploads those in batches and then stores
 * every tracking broadcast with bit 1. Both next-task methods return null, so each tick runs just
 * this task.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import android.content.Context;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.notnowmission.AlwaysTimerMission;
import com.xiaomi.finddevice.protocol.FindMyBroadcast;
import com.xiaomi.finddevice.protocol.FindMyBroadcastParser;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.fcsn.UserLocationInfo;

import app.device.common.DigestUtil;
import app.device.common.OwnerChecker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import ble.broadcast.BroadcastDeviceStateManager;

import org.json.JSONArray;

import encoding.Base64Util;

import app.stat.StatTracker;

import app.bluetooth.DeviceFidManager;
import app.bluetooth.DigestUtils;
import app.bluetooth.BroadcastJsonBuilder;
import app.bluetooth.NativePolicy;
import app.bluetooth.EidGenerator;

import app.proxy.Logger;

import account.auth.FindService;

import finddevice.ServiceClient;

public class ReportOfflineBroadCastMission extends AlwaysTimerMission {

    static final String MISSION_NAME = "ReportOfflineBroadCastMission";
    /**
     * The period is the larger of the policy's batch upload interval and 15 minutes in
     * milliseconds. For example, a 5-minute policy gives 15 minutes and a 30-minute policy gives
     * 30.
     */
    static final long RETRY_TIME = Math.max(NativePolicy.getInstance().offlineBatchUploadInterval, TimeUnit.MINUTES.toMillis(15));
    public ReportOfflineBroadCastMission()  {
        super(RETRY_TIME);
    }

    /**
     * Statistics carry the MD5 hex of the device fid instead of the fid itself.
     */
    private static String buildMaskFid(Context ctx) {
        String fid = DeviceFidManager.getFid(ctx);
        return DigestUtil.md5Hex(fid);
    }
    /**
     * Any exception while building or sending the statistic is logged and dropped, so statistics
     * never interrupt the upload loop. A null description is sent as an empty string.
     */
    private static void trackReportLocationStat(Context ctx, boolean result, List<String> maskEids, String description) {
        try {
            String maskFid = buildMaskFid(ctx);
            Map<String, Object> params =  new HashMap<String, Object>();
            params.put("result", result ? "success" : "failed");
            params.put("mask_eid_list", maskEids);
            params.put("failed_reason", description == null ? "" : description);
            params.put("fid", maskFid);
            StatTracker.getInstance().trackStatistic("report_off_broadcast_location", params);
        }catch (Exception e) {
            Logger.error(e);
        }
    }
    @Override
    public Task createFirstTimerTask() {
        // Each timer tick starts a new task, so no per-run state carries over between ticks.
        return new BatchReportTask();
    }

    @Override
    public Task getNextTask(Task endedTask, Object result) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task endedTask, ErrorEvent error) {
        return null;
    }

    public static class BatchReportTask extends Task {
        private static final int MAX_BATCH_SIZE = 200;
        public BatchReportTask() {
            super(null);
        }
        @Override
        public void run(Object params) {
                Logger.info("ReportLocationJob", "Start report offline broadcasts");
                Application app = Application.getCurrent();
                // 1. 查询所有未上报的离线广播
                List<FindMyBroadcast> offBroadcasts = BroadcastDeviceStateManager.getInstance().getOfflineUnreportedBroadcasts();
                if (offBroadcasts == null || offBroadcasts.isEmpty()) {
                    Logger.info(MISSION_NAME, "No offline broadcast data, finish");
                } else {
                    Logger.info(MISSION_NAME, "Offline broadcasts total: " + offBroadcasts.size());
                    // 分批处理
                    for (int i = 0; i < offBroadcasts.size(); i += MAX_BATCH_SIZE) {
                        int end = Math.min(i + MAX_BATCH_SIZE, offBroadcasts.size());
                        List<FindMyBroadcast> batch = offBroadcasts.subList(i, end);
                        // 转换为 UserLocationInfo
                        List<UserLocationInfo> batchInfoList = new ArrayList<>(batch.size());
                        for (FindMyBroadcast broadcast : batch) {
                            UserLocationInfo info = FindMyBroadcastParser.INSTANCE.toUserLocationInfo(broadcast);
                            batchInfoList.add(info);
                            // Bit 2 marks offline reporting and bit 1 marks tracking, so the two
                            // phases share the reported field without clearing each other's bit.
                            // The bit is set in memory before the upload. The batch is passed to
                            // updateBroadcasts only after a successful upload.
                            broadcast.setReported(broadcast.getReported() | 2);
                        }
                        Logger.info(MISSION_NAME, "Processing batch: size=" + batch.size());
                        // 2. 上报
                        List<FcsnAssistInfo> assistInfoList = new ArrayList<>(batchInfoList.size());

                        List<String> eids = new ArrayList<>();
                        for (UserLocationInfo info : batchInfoList) {
                            try {
                                FcsnAssistInfo assistInfo = new EidGenerator().buildAssistInfo(app, info);
                                assistInfoList.add(assistInfo);
                                // The statistics eid is the Base64 of the MD5 of the decoded
                                // ePubKeyHash, so raw key hashes are not sent in the statistic.
                                eids.add(new String(Base64Util.encodeBytes(DigestUtils.md5Digest(Base64Util.decode(assistInfo.ePubKeyHash))), StandardCharsets.UTF_8));
                            } catch(IllegalArgumentException ex) {
                                Logger.info("ReportLocationJob", "decodePoint failed, skip this data: " + ex
                                        +", content="+info.broadcastContentBase64);
                                // A broadcast whose assist info cannot be built is deleted by its
                                // Base64 content and left out of this upload. The rest of the
                                // batch continues.
                                BroadcastDeviceStateManager.getInstance().deleteBroadcast(info.broadcastContentBase64);

                            }
                        }

                        JSONArray array = new JSONArray();
                        for (FcsnAssistInfo info : assistInfoList) {
                            try {
                                // A record whose JSON fails to build is only logged and is left
                                // out of the array.
                                array.put(info.toJson());
                            } catch (Exception e) {
                                Logger.error("build FcsnAssistInfo json failed", e);
                            }
                        }
                        try {
                            // Each batch has its own try, so a failed upload skips marking only
                            // that batch and the loop goes on to the next one.
                            FindDeviceStatusManagerInternal.get(app).reportOffLineLocation(app, array.toString());
                            // 3. 标记为已上报
                            BroadcastDeviceStateManager.getInstance().updateBroadcasts(batch);
                            trackReportLocationStat(app, true, eids, null);
                            Logger.debug("offline upload success " + batch.size());
                        } catch (InterruptedException | FindService.RequestException
                                | FindService.HttpException | FindService.ResponseException
                                | FindService.ApiException | IOException | ServiceClient.ServiceException | OwnerChecker.NotOwnerException e) {
                            // The failure statistic carries the eids of the batch but no reason
                            // text.
                            trackReportLocationStat(app, false, eids, null);
                            Logger.info("ReportLocationJob", "Report offline broadcasts failed: " + e);
                        }
                    }
                }
                /**
                 * 上报追踪广播
                 */
                List<FindMyBroadcast> trackBroadcasts = BroadcastDeviceStateManager.getInstance().getTrackUnreportedBroadcasts();
                // One try covers the whole tracking phase, so an exception from any batch upload
                // ends the phase at once.
                try {
                    if (trackBroadcasts == null || trackBroadcasts.isEmpty()) {
                        Logger.info("ReportLocationJob", "No offline broadcast tracking data, finish");
                    } else {
                        Logger.debug("ReportLocationJob", "Offline broadcast tracking total: " + trackBroadcasts.size());
                        // 按 eid 和 locationId 去重，保留距离最大的广播
                        Map<String, FindMyBroadcast> maxDistanceMap = 
                                trackBroadcasts.stream()
                                    .collect(Collectors.toMap(
                                        broadcast -> broadcast.getEid() + "_" + broadcast.getLocationId(), // key提取
                                        broadcast -> broadcast, 
                                        (b1, b2) -> // 合并策略
                                            b1.getDistance() < b2.getDistance() ? b2 : b1
                                    ));
                        List<FindMyBroadcast> batchList = new ArrayList<>(maxDistanceMap.values());
                        Logger.info("ReportLocationJob", "Filtered max-distance count: " + batchList.size());
                        for (int i = 0; i < batchList.size(); i += MAX_BATCH_SIZE) {
                            int end = Math.min(i + MAX_BATCH_SIZE, batchList.size());
                            List<FindMyBroadcast> batch = batchList.subList(i, end);
                            // 2. 上报
                            FindDeviceStatusManagerInternal.get(app).reportOfflineBroadcastAdv(app, BroadcastJsonBuilder.toBroadcastJson(batch));
                            Logger.debug("trace upload success " + batch.size());
                        }
                        // 3. 标记为已上报
                        trackBroadcasts.forEach(broadcast -> broadcast.setReported(broadcast.getReported() | 1));
                        BroadcastDeviceStateManager.getInstance().updateBroadcasts(trackBroadcasts);
                    }
                } catch (InterruptedException | FindService.RequestException
                        | FindService.HttpException | FindService.ResponseException
                        | FindService.ApiException | IOException | ServiceClient.ServiceException | OwnerChecker.NotOwnerException e) {
                    Logger.info("ReportLocationJob", "reportOfflineBroadcastAdv failed: " + e);
                }
                // Reached after both phases whether their uploads succeeded or their caught
                // exceptions were logged.
                doFinish(null);
        }
    }
}
