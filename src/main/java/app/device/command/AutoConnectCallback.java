/*
 * Handles the reply to the background auto-connect device-info request. Only a successful reply
 * that targets the whole device (Region.ALL) is used: its Region.ALL entry is read from the
 * response map, and the firmware version is handed to the event listener on the BleDeviceManager
 * thread. Error codes and replies for any other component are only logged.
 */
package app.device.command;

import java.util.Map;

import app.proxy.Logger;

import response.DeviceInfoResponse;
import response.ResponseContent;
import response.ResponseSpecResult;

import callback.CommandCallback2;

import wearable.protocol.Region;
import wearable.protocol.ResultCode;

public class AutoConnectCallback extends CommandCallback2 {
    private static final String TAG = "BleConnManagerCmdSender";
    /**
     * Component the request was built for. A reply leads to a version update only when this equals
     * Region.ALL.
     */
    private final int componentId;

    public AutoConnectCallback(int componentId) {
        this.componentId = componentId;
    }

    @Override
    public void onCommandResponse(String edr, String fid, ResponseSpecResult responseSpecResult, byte[] responseRawData) {
        Logger.info(TAG, "auto connect response  fid=" + fid + " address=" + edr + " componentId=" + componentId + " responseSpecResult=" + responseSpecResult);
        if (responseSpecResult.getResponseCode() != ResultCode.SUCCESS) {
            return;
        }
        if (componentId != Region.ALL.getCode()) {
            return;
        }
        Map<Region, ResponseContent> resultMap = responseSpecResult.getResponseMap();
        if (resultMap == null) {
            return;
        }
        // The cast throws ClassCastException if the Region.ALL entry is another ResponseContent
        // type. That exception is caught and logged, so it never escapes the callback.
        try {
            DeviceInfoResponse deviceInfoResponse = (DeviceInfoResponse) resultMap.get(Region.ALL);
            if (deviceInfoResponse == null) {
                return;
            }
            // The listener call is posted to BleDeviceManager instead of running on the thread
            // that delivered the response.
            BleDeviceManager.post(() -> saveDeviceVersion(fid, deviceInfoResponse));
        } catch (Exception e) {
            Logger.warn(TAG, "auto connect response  fid=" + fid + " address=" + edr + " componentId=" + componentId + " error=" + e.getMessage());
        }
    }

    @Override
    public void onErrCode(String edr, String fid, Long nonceTs, Integer errorCode, String errorMsg) {
        Logger.warn(TAG, "auto connect error  fid=" + fid + " address=" + edr + " componentId=" + componentId + " error=" + errorCode);
    }

    public static void saveDeviceVersion(String fid, DeviceInfoResponse deviceInfo) {
        BleDeviceManager.INSTANCE.getEventListener().updateVersion(fid, deviceInfo.getFirmwareVersion());
    }
}
