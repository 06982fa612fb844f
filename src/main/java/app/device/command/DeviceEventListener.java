/*
 * Callbacks the command layer uses to reach the app: broadcast data and third-key decoding,
 * marking the device being operated, firmware version updates, connect start and end tracking, and
 * scan record reporting.
 */
package app.device.command;

import java.util.UUID;

import broadcast.BroadcastData;

public interface DeviceEventListener {
    BroadcastData getBleBroadcastData(String action, int componentId);

    String decodeThirdKey(String appid, String action, String broadcastData);

    void markOperationDevice(String fid,int componentId);

    //将连接的版本信息上报，更新deviceinfo
    void updateVersion(String fid, String version);

    void trackConnectStart(String edr, String sessionId, String fid, UUID channelType);

    void trackConnectEnd(String edr, String sessionId, String fid, UUID channelType, boolean isBinding, String traceId);

    void reportScanRecord(String btAddress, byte[] scanResult, int rssi);
}
