/*
 * Loads the device list through a fixed chain of tasks. The steps run in this order: local
 * database data, the cloud list, linking cloud devices to stored Lyra device records, checking how
 * old each iPhone's location is, and inserting EIDs for the list held by DeviceListBusiness.
 * Results travel from doFinish to the att argument of getNextTask, and getNextTaskOnError returns
 * null, so any abort ends the mission. LoadCloudDataTask, LoadDeviceDetailsTask and
 * CheckAppleDeviceLocationTimeTask are also used by the other device missions, and the two scene
 * codes are sent with a detail request.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import android.os.RemoteException;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.eid.EidInitMission;
import com.xiaomi.finddevice.coreserver.business.trustlocation.MonitorAclConnectionBusiness;
import com.xiaomi.finddevice.coreserver.notnowmission.CopyTask;
import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.Converters;
import com.xiaomi.finddevice.db.LyrDeviceDao;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.FDeviceEntity;
import com.xiaomi.finddevice.protocol.LyrDeviceEntity;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import androidx.annotation.NonNull;

import app.device.common.DeviceChannel;
import app.device.common.TimeUtils;

import app.bluetooth.FindDeviceEnums;

import app.proxy.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import devicepair.state.LyrDeviceStateManager;
import devicepair.state.PairedDeviceStateManager;

import callback.CommandCallback2;

import response.ResponseSpecResult;

public class LoadDeviceListMission extends Mission {
    /**
     * Scene code "0" is chosen when the main screen reports a positive init screen number; "1"
     * covers every other case.
     */
    public static final String FOREGROUND_SCENE = "0";
    public static final String BACKGROUND_SCENE = "1";


    public LoadDeviceListMission(Mission.MissionStateListener listener) {
        super(listener);
    }

    @Override
    public Task createFirstTask() {
        return new LoadDBDataTask(null);
    }

    @Override
    public Task getNextTask(Task finished, Object att) {
        if (finished instanceof LoadDBDataTask) {
            // The local list from LoadDBDataTask is not passed on; the cloud task starts with
            // null.
            return new LoadCloudDataTask(null);
        } else if (finished instanceof LoadCloudDataTask) {
            // att is the cloud list that LoadCloudDataTask finished with, and it becomes the input
            // of the Lyra update.
            return new LoadDeviceListMission.UpdateLyraDevicesTask(att);
        } else if (finished instanceof LoadDeviceListMission.UpdateLyraDevicesTask) {
            // UpdateLyraDevicesTask finishes with the list it received, so the cloud devices reach
            // the location check unchanged.
            return new CheckAppleDeviceLocationTimeTask((List<FDevice>) att);
        } else if (finished instanceof CheckAppleDeviceLocationTimeTask) {
            // The EID step takes its list from DeviceListBusiness rather than from att.
            return new EidInitMission.InerstEidTask(
                    DeviceListBusiness.getInstance().getDeviceList());
        }

        return null;
    }

    @Override
    public Task getNextTaskOnError(Task finished, ErrorEvent error) {
        return null;
    }

    public static class LoadDBDataTask extends Task {

        public LoadDBDataTask(Object attr) {
            super(attr);
        }

        @Override
        public void run(Object att) {
            // The task finishes from inside the listener callback, not when run returns.
            DeviceDataManager.INSTANCE.loadLocalData(new DeviceDataManager.DeviceListLoadListener() {
                @Override
                public void onLoadSuccess(@NonNull List<FDevice> list) {
                    Logger.i("DeviceListBusiness LoadDBDataTask onLoadSuccess:" + list.size());
                    doFinish(list);
                }

                @Override
                public void onLoadError(@NonNull Exception e) {
                    Logger.i("DeviceListBusiness LoadDBDataTask onLoadError:" + e.getMessage());
                    // A load error becomes an empty list rather than an abort, so a broken local
                    // database still lets the chain go on to the cloud load.
                    doFinish(new ArrayList<FDevice>());
                }
            });
        }
    }

    /**
     * Fetches the cloud device list. copyTask lets the CopyTask machinery build a fresh instance
     * of this task.
     */
    public static class LoadCloudDataTask extends CopyTask {

        public LoadCloudDataTask(Object attr) {
            super(attr);
        }

        @Override
        public void run(Object att) {
            DeviceDataManager.INSTANCE.getDeviceList(new DeviceDataManager.DeviceListLoadListener() {
                @Override
                public void onLoadSuccess(@NonNull List<FDevice> devices) {
                    // Logs one line listing each device's fid, status, FCSN status, wipe info and
                    // lost info, all joined with no separator between devices.
                    Logger.i(
                            "LoadCloudDataTask load device success:" + devices.stream().collect(
                                            StringBuilder::new,
                                            (sb, d) -> sb.append(d.getFid())
                                                    .append(": status:").append(d.getStatus())
                                                    .append(",getFcsnStatus:")
                                                    .append(d.getFcsnStatus())
                                                    .append(",getWipeInfo:")
                                                    .append(d.getWipeInfo()).append(":getLostInfo")
                                                    .append(d.getLostInfo()),
                                            StringBuilder::append)
                                    .toString());
                    doFinish(devices);
                }

                @Override
                public void onLoadError(@NonNull Exception e) {
                    ErrorEvent error = new ErrorEvent();
                    error.code = -2;
                    error.msg = e.getMessage();
                    error.exception = e;
                    // Unlike the database step, a cloud failure aborts with code -2 and carries
                    // the exception, which ends the whole mission.
                    doAbort(error);
                }
            }, true);
        }

        @Override
        public CopyTask copyTask() {
            // Copies start with null input, the same way getNextTask creates this task.
            return new LoadCloudDataTask(null);
        }
    }

    /**
     * Copies cloud fids onto locally stored Lyra device records whose Lyra DID matches.
     */
    public static class UpdateLyraDevicesTask extends Task {
        public UpdateLyraDevicesTask(Object attr) {
            super(attr);
        }

        @Override
        public void run(Object att) {
            Logger.i("UpdateLyraDevicesTask load cloud device");
            try {
                // att must be the cloud list; a null list throws in the loop below and ends up as
                // an abort with code -2.
                List<FDevice> devices = (List<FDevice>) att;
                LyrDeviceDao lyrDeviceDao = AppDatabase.Companion.getInstance(Application.getCurrent()).lyrDeviceDao();
                List<LyrDeviceEntity> lyrDevices = lyrDeviceDao.getAllDevices();
                // Each cloud device with accessory info is compared by Lyra DID with every stored
                // record, and every match gets that device's fid. If two cloud devices share a
                // DID, the later one in the list wins.
                for(FDevice device: devices) {
                    if(device.getAccessoryDeviceInfo() == null) {
                        Logger.i("UpdateLyraDevicesTask accessoryDeviceInfo is null fid " + device.getFid());
                        continue;
                    }
                    String lyraDid = device.getAccessoryDeviceInfo().getLyraDid();
                    for (LyrDeviceEntity lyrDeviceEntity : lyrDevices) {
                        // A null Lyra DID matches nothing, so those records keep their fid.
                        if(lyraDid != null && lyraDid.equals(lyrDeviceEntity.getLyraDid())) {
                            lyrDeviceEntity.setFid(device.getFid());
                            Logger.i("UpdateLyraDevicesTask update lyraDid:" + lyrDeviceEntity.getLyraDid()
                                + " fid:" + device.getFid());
                        }
                    }
                }
                // Every stored record is written back, changed or not, before the state manager is
                // asked to refresh.
                lyrDeviceDao.insertAll(lyrDevices);
                LyrDeviceStateManager.getInstance().refreshDevices(true);
                doFinish(att);
            } catch (Exception e) {
                ErrorEvent error = new ErrorEvent();
                error.code = -2;
                error.msg = e.getMessage();
                error.exception = e;
                doAbort(error);
            }
        }
    }

    /**
     * Fetches detailed entities for one device and converts each entity to an FDevice.
     */
    public static class LoadDeviceDetailsTask extends CopyTask {

        public LoadDeviceDetailsTask(List<FDevice> devices) {
            super(devices);
        }

        @Override
        public void run(Object att) {
            try {
                List<FDevice> devices = (List<FDevice>) att;
                List<FDevice> loadedDevices = new ArrayList<>();

                String scene;
                // A positive init screen number selects FOREGROUND_SCENE. Zero or a negative
                // number selects BACKGROUND_SCENE.
                int initScreenNumber = FindMainActivity.getInitScreenNumber(true);
                if (initScreenNumber > 0) {
                    scene = FOREGROUND_SCENE;
                } else {
                    scene = BACKGROUND_SCENE;
                }

                FindDeviceStatusManagerInternal fdmi = FindDeviceStatusManagerInternal.get(
                        Application.getCurrent());
                // Only devices.get(0) is sent. An empty or null list throws, and the catch below
                // turns that into an abort with code -2.
                List<FDeviceEntity> entities = fdmi.getDeviceDetailInfo(Application.getCurrent(),
                        devices.get(0), scene);
                entities.forEach(
                        entity -> loadedDevices.add(Converters.INSTANCE.entityToFDevice(entity)));

                Logger.i(
                        "LoadDeviceDetailsTask load device success:" + loadedDevices.stream().collect(
                                        StringBuilder::new,
                                        (sb, d) -> sb.append(d.getFid()).append(": status:")
                                                .append(d.getStatus()).append(",getFcsnStatus:")
                                                .append(d.getFcsnStatus()).append(",getWipeInfo:")
                                                .append(d.getWipeInfo()).append(":getLostInfo")
                                                .append(d.getLostInfo()),
                                        StringBuilder::append).toString());

                // The result is the list of converted entities, so its size follows the server's
                // answer rather than the input list.
                doFinish(loadedDevices);
            } catch (Exception e) {
                ErrorEvent error = new ErrorEvent();
                error.code = -2;
                error.msg = e.getMessage();
                error.exception = e;
                doAbort(error);
            }
        }

        @Override
        public CopyTask copyTask() {
            // A copy reuses the same input list from getInParams, so a repeated run asks about the
            // same device.
            return new LoadDeviceDetailsTask((List<FDevice>) getInParams());
        }
    }

    /**
     * Checks how fresh each iPhone's last location is and asks stale ones to report again. It then
     * keeps the first paired iPhone alive and starts ACL connection monitoring for all iPhones
     * found.
     */
    public static class CheckAppleDeviceLocationTimeTask extends Task {
        // 30 minutes
        private static final long LOCATION_UPDATE_TIME_THRESHOLD_IN_MS = 30 * 60 * 1000;
        /**
         * 5 * 60 * 1000 = 300,000 ms, the stricter limit used while the iOS app is reported as
         * running.
         */
        private static final long LOCATION_UPDATE_TIME_THRESHOLD_FOR_FOREGROUND = 5 * 60 * 1000;

        public CheckAppleDeviceLocationTimeTask(List<FDevice> devices) {
            super(devices);
        }

        /**
         * Sends GET_NEAR_INFO with an empty data map. Errors are only logged, so one failing
         * device does not stop the loop over the others.
         */
        private void pushIphoneReportLocation(FDevice device) {
            Logger.w("CheckAppleDeviceLocationTimeTask pushIphoneReportLocation, device:" + device.getFid());
            HashMap<String, String> commandData = new HashMap<>();
            FindDeviceStatusManagerInternal fdmi = FindDeviceStatusManagerInternal.get(
                    Application.getCurrent());
            try {
                fdmi.sendCommandToOtherDevice(Application.getCurrent(), device, FindDeviceEnums.CommandType.GET_NEAR_INFO, commandData);
            } catch (Exception e) {
                Logger.e("CheckAppleDeviceLocationTimeTask pushIphoneReportLocation, device:" + device.getFid() + ", ReportLocation failed:" + e.getMessage());
            }
        }

        /**
         * True only when the device has Apple info with a Lyra DID and the paired-state manager
         * reports that DID as bound. A RemoteException is wrapped unchecked, which reaches the
         * outer catch in run and aborts the task.
         */
        private boolean isPaired(FDevice device) {
            try {
                return device.getAppleDeviceInfo() != null
                        && device.getAppleDeviceInfo().getDeviceLyraDid() != null
                        && PairedDeviceStateManager.getInstance().isBounded(device.getAppleDeviceInfo().getDeviceLyraDid());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Relies on isPaired having already confirmed that the Apple info and Lyra DID are
         * non-null.
         */
        private void keepAlive(FDevice device) {
            try {
                PairedDeviceStateManager.getInstance().keepAlive(device.getAppleDeviceInfo().getDeviceLyraDid(), true);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void run(Object att) {
            try {
                List<FDevice> devices = (List<FDevice>) att;
                List<FDevice> iPhones = new ArrayList<>();
                List<FDevice> iPhonesAndIPadNew = new ArrayList<>();
                // Only devices that isIphone accepts are examined; all others are skipped.
                devices.forEach(device -> {
                            if (DeviceExtensionsKt.isIphone(device)) {
                                iPhones.add(device);
                                long latestUpdateTime = DeviceListBusiness.getLatestUpdateTime(device);
                                Logger.i("CheckAppleDeviceLocationTimeTask checkAppleDeviceLocationTime, device:" + device.getFid()
                                        + ", latestUpdateTime:" + latestUpdateTime);
                                // An iPhone without Apple info or a Lyra DID stays in iPhones for
                                // the steps after the loop but gets no location check. return here
                                // only ends this lambda call.
                                if (device.getAppleDeviceInfo() == null || device.getAppleDeviceInfo().getDeviceLyraDid() == null) {
                                    Logger.i("CheckAppleDeviceLocationTimeTask checkAppleDeviceLocationTime, device:" + device.getFid()
                                            + ", deviceLyraDid:" + device.getAppleDeviceInfo() + ", deviceLyraDid:"
                                            + (device.getAppleDeviceInfo() == null ? null : device.getAppleDeviceInfo()
                                            .getDeviceLyraDid()));
                                    return;
                                }
                                String deviceLyraDid = device.getAppleDeviceInfo()
                                        .getDeviceLyraDid();
                                try {
                                    // The threshold depends on app state. While the iOS app is
                                    // running, a location older than 5 minutes triggers a direct
                                    // command over the device channel. Otherwise a location older
                                    // than 30 minutes triggers a push command. For example, a
                                    // location 10 minutes old sends the direct command when the
                                    // app runs and nothing when it doesn't.
                                    if (PairedDeviceStateManager.getInstance()
                                            .isIOSAppRunning(deviceLyraDid)) {
                                        // A latestUpdateTime of 0 or less means no known time, so
                                        // nothing is sent.
                                        if (latestUpdateTime > 0
                                                && (TimeUtils.currentServerTime() - latestUpdateTime) > LOCATION_UPDATE_TIME_THRESHOLD_FOR_FOREGROUND) {
                                            // The callback only logs the response or error code.
                                            // The task does not wait for it and goes on at once.
                                            DeviceChannel.sendCommand(deviceLyraDid,
                                                    new CommandCallback2() {
                                                        @Override
                                                        public void onCommandResponse(
                                                                String address,
                                                                String command,
                                                                ResponseSpecResult spec,
                                                                byte[] obufListenertNonce) {
                                                            Logger.i(
                                                                    "CheckAppleDeviceLocationTimeTask checkAppleDeviceLocationTime, device:" + device.getFid()
                                                                            + ", onCommandResponse:" + spec);
                                                        }

                                                        @Override
                                                        public void onErrCode(
                                                                String address,
                                                                String command, Long nonce,
                                                                Integer errorCode,
                                                                String errorMessage) {
                                                            Logger.i(
                                                                    "CheckAppleDeviceLocationTimeTask checkAppleDeviceLocationTime, device:" + device.getFid()
                                                                            + ", onErrCode:"
                                                                            + errorCode
                                                                            + ", errorMsg:"
                                                                            + errorMessage);
                                                        }
                                                    });
                                        }
                                    } else {
                                        if (latestUpdateTime > 0
                                                && (TimeUtils.currentServerTime() - latestUpdateTime) > LOCATION_UPDATE_TIME_THRESHOLD_IN_MS) {
                                            pushIphoneReportLocation(device);
                                        }
                                    }

                                } catch (Exception e) {
                                    // Per-device errors are logged, so the remaining devices are
                                    // still checked.
                                    Logger.e("CheckAppleDeviceLocationTimeTask checkAppleDeviceLocationTime, device:" + device.getFid()
                                                    + ", Exception:" + e.getMessage());
                                }
                            }
                        });

                // Only the first paired iPhone in list order is kept alive; break stops the search
                // there.
                for (FDevice device : iPhones) {
                    if(isPaired(device)) {
                        keepAlive(device);
                        break;
                    }
                }
                // Monitoring gets every collected iPhone, including those skipped for lacking a
                // Lyra DID.
                MonitorAclConnectionBusiness.getInstance().startMonitor(Application.getCurrent(), iPhones, null);
                doFinish(iPhonesAndIPadNew);
            } catch (Exception e) {
                // Errors outside the per-device catch, such as a RemoteException wrapped by
                // isPaired or keepAlive, abort with code -2.
                ErrorEvent error = new ErrorEvent();
                error.code = -2;
                error.msg = e.getMessage();
                error.exception = e;
                doAbort(error);
            }
        }
    }

}
