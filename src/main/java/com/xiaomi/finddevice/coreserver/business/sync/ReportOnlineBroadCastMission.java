/*
 * Reports nearby-device records that are stored locally and not yet reported, as a mission with
 * one task. BatchReportOnlineTask reads the unreported entities from the database DAO and passes
 * them to buildReceiptList. That method matches their unique ids against the StateCache info map,
 * keeps entries that have a location, groups them by fid and builds one receipt per fid with one
 * component per device info. A non-empty receipt list is sent through
 * FindDeviceStatusManagerInternal, and the DAO's report time is updated after that. The mission
 * has no follow-up task after success or after an error.
 */
package com.xiaomi.finddevice.coreserver.business.sync;

import android.content.Context;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.NearDeviceDao;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.NearDeviceEntity;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.OwnerChecker;
import app.device.common.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.devicestate.NearDeviceInfo;
import app.devicestate.StateCache;

import org.json.JSONObject;

import app.bluetooth.FindDeviceEnums;
import app.bluetooth.ReceiptReportUtils;

import app.proxy.Logger;

public class ReportOnlineBroadCastMission extends Mission {

  static final String TAG = "ReportOnlineBroadCastMission";

  public ReportOnlineBroadCastMission(MissionStateListener missionStateListener) {
    super(missionStateListener);
  }

  @Override
  public Task createFirstTask() {
    return new BatchReportOnlineTask();
  }

  /**
   * No task follows the first one, so the mission ends once BatchReportOnlineTask finishes.
   */
  @Override
  public Task getNextTask(Task lastTask, Object result) {
    return null;
  }

  @Override
  public Task getNextTaskOnError(Task lastTask, ErrorEvent errorEvent) {
    return null;
  }

  /**
   * Public entry point that returns a raw List and delegates to buildReceiptList.
   */
  public static List getReceiptList(Context context, List<NearDeviceEntity> needReportList) {
    return buildReceiptList(context, needReportList);
  }

  private static List<ReceiptReportUtils.ReceiptInfo> buildReceiptList(Context context, List<NearDeviceEntity> needReportList) {
    List<ReceiptReportUtils.ReceiptInfo> receiptInfoList = new ArrayList<>();

    StateCache stateCache = StateCache.getInstance();
    // The info map read below is only meaningful once the cache has been initialized.
    stateCache.ensureInitialized();

    // A set gives a fast membership test for each cache entry, and duplicate ids in the input
    // collapse into one.
    Set<String> uniqueIdSet = needReportList.stream()
            .map(NearDeviceEntity::getUniqueId)
            .collect(Collectors.toSet());

    // Entries are grouped by fid, and a HashMap gives no defined order to the resulting receipts.
    Map<String, List<NearDeviceInfo>> fileteredMap = new HashMap<>();

    // 过滤条件：有位置数据
    stateCache.getInfoMap().forEach((uniqueId, nearDeviceInfo) -> {
      // Both coordinates must be non-null and non-zero, so latitude 0.0 with longitude 12.5 is
      // excluded.
      boolean hasLocation = nearDeviceInfo.getLatitude() != null && nearDeviceInfo.getLongitude() != null
              && nearDeviceInfo.getLatitude() != 0.0 && nearDeviceInfo.getLongitude() != 0.0;
      if (hasLocation
              && uniqueIdSet.contains(nearDeviceInfo.getUniqueId())) {
        fileteredMap.computeIfAbsent(nearDeviceInfo.fid, k -> new java.util.ArrayList<>())
                .add(nearDeviceInfo);
      }
    });

    fileteredMap.forEach((fid, nearDeviceInfoList) -> {
      // An exception while building one fid's receipt drops only that receipt; the other fids
      // still produce theirs.
      try {
        ReceiptReportUtils.ReceiptInfo receiptInfo = new ReceiptReportUtils.ReceiptInfo();
        receiptInfo.command = FindDeviceEnums.CommandType.GET_NEAR_INFO.getCode();
        receiptInfo.timestamp = System.currentTimeMillis();
        receiptInfo.fid = fid;
        // Each list here has at least one element, because a list is only created when an entry is
        // added to it.
        receiptInfo.deviceType = nearDeviceInfoList.get(0).deviceType;
        for (NearDeviceInfo nearDeviceInfo : nearDeviceInfoList) {
          JSONObject locationInfo = new org.json.JSONObject()
                  .put("longitude", nearDeviceInfo.getLongitude())
                  .put("latitude", nearDeviceInfo.getLatitude())
                  .put("accuracy", nearDeviceInfo.accuracy)
                  .put("coordinateType", nearDeviceInfo.coordinateType)
                  .put("clientUpdateTime", nearDeviceInfo.locationTimestamp);
          // The device id is looked up from the fid together with the component id.
          String deviceId = DeviceDataManager.INSTANCE.getDidByFidAndComponentId(nearDeviceInfo.fid, nearDeviceInfo.componentId);
          // The boolean mmaConnected becomes the string "connected" or "disconnected".
          ReceiptReportUtils.ReceiptInfo.ComponentInfo2 componentInfo = new ReceiptReportUtils.ReceiptInfo.ComponentInfo2(
                  deviceId,
                  nearDeviceInfo.componentId,
                  nearDeviceInfo.wearing,
                  nearDeviceInfo.inbox,
                  nearDeviceInfo.batteryLevel,
                  nearDeviceInfo.inbox,
                  nearDeviceInfo.lastUpdateTime,
                  nearDeviceInfo.mmaConnected ? "connected" : "disconnected",
                  locationInfo
          );
          receiptInfo.componentList.add(componentInfo);
        }
        receiptInfoList.add(receiptInfo);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    return receiptInfoList;
  }

  public static class BatchReportOnlineTask extends Task {

    /**
     * Both fields are assigned at the start of run, not in the constructor.
     */
    Context context;
    NearDeviceDao nearDeviceInfoDao;

    public BatchReportOnlineTask() {
      super(null);
    }

    @Override
    public void run(Object lastResult) {
      Logger.logWithTag(TAG,"Start report local data broadcasts");
      context = Application.getCurrent();
      // 上报前确保stateCache已初始化
      StateCache.getInstance().ensureInitialized();
      AppDatabase db = AppDatabase.Companion.getDatabase(Application.getCurrent());
      nearDeviceInfoDao = db.nearDeviceInfoDao();

      List<NearDeviceEntity> localInfoList = nearDeviceInfoDao.getUnreported();
      List receiptList = ReportOnlineBroadCastMission.getReceiptList(context, localInfoList);
      // With no matching located devices the report is skipped and the report time stays
      // unchanged, so the same rows are read again on the next run.
      if (!receiptList.isEmpty()) {
        Logger.logWithTag(TAG,"not empty");
        try {
          // The report time is written only after the send returns without an exception.
          FindDeviceStatusManagerInternal.get(context)
              .reportLocationInfoWithMultipleReceipts(context, receiptList);
          // 上报后更新上报时间
          nearDeviceInfoDao.updateReportTime(TimeUtils.currentServerTime());
        } catch (OwnerChecker.NotOwnerException e) {
          // Wrapped as unchecked, so neither the report-time update nor doFinish runs in this
          // case.
          throw new RuntimeException(e);
        }
      } else {
        Logger.logWithTag(TAG,"No receipt info, skip reporting.");
      }

      // Completes the task with a null result on both the reported and the skipped paths.
      doFinish(null);
    }
  }
}
