// Stand-in for the MCU firmware entity of the smart-home SDK (outside code): version, URL and MD5.
package upgrade;

public class McuUpgradeInfo {
    public String version;
    public String url;
    public String md5;
}
