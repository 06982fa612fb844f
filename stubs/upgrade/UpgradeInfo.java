// Stand-in for the firmware-upgrade entity of the smart-home SDK (outside code): version, URLs,
// timeout, change log and MD5, and the MCU part when there is one.
package upgrade;

public class UpgradeInfo {
    public String version;
    public String safeUrl;
    public int timeout;
    public String url;
    public String changeLog;
    public String md5;
    public McuUpgradeInfo mcuUpdateInfo;
}
