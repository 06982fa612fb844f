// Stand-in for listener.FirmwareUpdateListener of a library the tree lacks (outside code): the
// callback through which IotCmdManager.getFirmwareUpdateInfo reports an accessory's newest firmware.
package listener;

public interface FirmwareUpdateListener {
    void onFailure(int errorCode, String msg);

    void onLatestVersion(String latestVersionName);
}
