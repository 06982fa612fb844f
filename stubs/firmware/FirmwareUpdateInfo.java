// Stand-in for the firmware-update entity of the smart-home (IoT) SDK (outside code): the newest
// firmware version the cloud offers for a device, with its download URL and change log.
package firmware;

public class FirmwareUpdateInfo {
    private String latestVersion;
    private String currentVersion;
    private String url;
    private String changeLog;

    public FirmwareUpdateInfo() {
    }

    public FirmwareUpdateInfo(String currentVersion, String latestVersion) {
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
    }

    public FirmwareUpdateInfo(String currentVersion, String latestVersion, String url) {
        this(currentVersion, latestVersion);
        this.url = url;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getChangeLog() {
        return changeLog;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateInfo{current=" + currentVersion + ", latest=" + latestVersion + "}";
    }
}
