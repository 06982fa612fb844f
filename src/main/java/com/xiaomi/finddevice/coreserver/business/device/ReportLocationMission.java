/*
 * Reports one location result for this phone to the server as a single receipt, in a one-step
 * mission. The task fills a receipt with the LOCATION command code, the local wall-clock time and
 * this device's fid. It attaches one component carrying the fid, battery level and charging state,
 * the server time and the location's server JSON, then sends the list through
 * FindDeviceStatusManagerInternal. No follow-up or error task exists, so the mission ends after
 * the report.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import android.content.Context;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.device.common.OwnerChecker;
import app.device.common.TimeUtils;

import app.bluetooth.BatteryReader;
import app.bluetooth.DeviceFidManager;
import app.bluetooth.FindDeviceEnums;
import app.bluetooth.ReceiptReportUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLocationMission extends Mission {
    /**
     * Passed to the report task; a null location makes toServerJson throw when the task runs.
     */
    LocationResult location;

    public ReportLocationMission(Mission.MissionStateListener listener, LocationResult location) {
        super(listener);
        this.location = location;
    }

    @Override
    public Task createFirstTask() {
        return new ReportLocationTask(location, Application.getCurrent());
    }

    @Override
    public Task getNextTask(Task finished, Object att) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task finished, ErrorEvent error) {
        return null;
    }

    public static class ReportLocationTask extends Task {
        public Context mCtx;
        private final LocationResult location;
        private static final String PHONE_CONNECT_TYPE = "connected";
        private static final String PHONE_DEVICE_TYPE = "phone";
        private static final String ALL_DEVICE_CODE = "0";

        public ReportLocationTask(LocationResult location, Context context) {
            super(location);
            this.location = location;
            this.mCtx = context;
        }

        @Override
        public void run(Object att) {
            try {
                ReceiptReportUtils.ReceiptInfo receiptInfos = new ReceiptReportUtils.ReceiptInfo();

                receiptInfos.command = FindDeviceEnums.CommandType.LOCATION.getCode();
                // The receipt timestamp comes from the local clock, while the component time comes
                // from TimeUtils.currentServerTime.
                receiptInfos.timestamp = System.currentTimeMillis();
                receiptInfos.fid = DeviceFidManager.getFid(mCtx);
                receiptInfos.deviceType = PHONE_DEVICE_TYPE;

                JSONObject extraInfo = location.toServerJson();
                ReceiptReportUtils.ReceiptInfo.ComponentInfo2 componentInfo = new ReceiptReportUtils.ReceiptInfo.ComponentInfo2(
                        DeviceFidManager.getFid(mCtx),
                        ALL_DEVICE_CODE,
                        false,
                        false,
                        BatteryReader.readBatteryInfo(mCtx).getBatteryLevel(),
                        BatteryReader.readBatteryInfo(mCtx).getCharging(),
                        TimeUtils.currentServerTime(),
                        PHONE_CONNECT_TYPE,
                        extraInfo
                );

                receiptInfos.componentList.add(componentInfo);
                List<ReceiptReportUtils.ReceiptInfo> receiptInfoList = new ArrayList<>();
                receiptInfoList.add(receiptInfos);

                FindDeviceStatusManagerInternal fdmi = FindDeviceStatusManagerInternal.get(Application.getCurrent());
                // doFinish is reached only if this call returns without throwing.
                fdmi.reportLocationInfoWithMultipleReceipts(Application.getCurrent(), receiptInfoList);
                doFinish(null);
            } catch (OwnerChecker.NotOwnerException | JSONException e) {
                // Non-owner and JSON errors are rethrown unchecked, so no doAbort error event is
                // produced for them.
                throw new RuntimeException(e);
            }

        }
    }

}
