/*
 * Carries a bind info response as plain mutable state: device type, did with its signature, two
 * accessory find flags, account identifiers, model, firmware version, supported commands and
 * serial number, plus the result code inherited from ResponseContent. Setters and getters store
 * and return the given references with no checks or copies. A caller that changes a returned array
 * or list therefore changes this object too.
 */
package response;

import java.util.Arrays;
import java.util.List;

import wearable.protocol.CommandType;

public class BindInfoResponse extends ResponseContent {
    public short deviceType;
    public long did;
    public String didSign;
    /**
     * Kept as a byte, not a boolean; no value range is enforced here or in its twin below.
     */
    public byte accessoryFindEnable;
    public byte accessoryOfflineFindEnable;
    public byte[] accountHashIdentifier;
    public String accountMaskIdentifier;
    public String model;
    public String firmwareVersion;
    /**
     * Null until set; toString then prints null.
     */
    public List<CommandType> supportCmds;
    public String sn;

    public byte getAccessoryFindEnable() {
        return accessoryFindEnable;
    }

    public byte getAccessoryOfflineFindEnable() {
        return accessoryOfflineFindEnable;
    }

    public byte[] getAccountHashIdentifier() {
        return accountHashIdentifier;
    }

    public String getAccountMaskIdentifier() {
        return accountMaskIdentifier;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public long getDid() {
        return did;
    }

    public String getDidSign() {
        return didSign;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getModel() {
        return model;
    }

    public String getSn() {
        return sn;
    }

    public List<CommandType> getSupportCmds() {
        return supportCmds;
    }

    public void setAccessoryFindEnable(byte accessoryFindEnable) {
        this.accessoryFindEnable = accessoryFindEnable;
    }

    public void setAccessoryOfflineFindEnable(byte accessoryOfflineFindEnable) {
        this.accessoryOfflineFindEnable = accessoryOfflineFindEnable;
    }

    public void setAccountHashIdentifier(byte[] accountHashIdentifier) {
        this.accountHashIdentifier = accountHashIdentifier;
    }

    public void setAccountMaskIdentifier(String accountMaskIdentifier) {
        this.accountMaskIdentifier = accountMaskIdentifier;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public void setDid(long did) {
        this.did = did;
    }

    public void setDidSign(String didSign) {
        this.didSign = didSign;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSupportCmds(List<CommandType> supportCmds) {
        this.supportCmds = supportCmds;
    }

    @Override
    public String toString() {
        // Labels output BindInfoResponseContent rather than the class name. The hash identifier
        // bytes go through Arrays.toString so they print as values, not an array reference, and
        // the inherited result code comes last.
        return "BindInfoResponseContent{" +
                "deviceType=" + deviceType +
                ", did=" + did +
                ", didSign='" + didSign + '\'' +
                ", accessoryFindEnable=" + accessoryFindEnable +
                ", accessoryOfflineFindEnable=" + accessoryOfflineFindEnable +
                ", accountHashIdentifier=" + Arrays.toString(accountHashIdentifier) +
                ", accountMaskIdentifier='" + accountMaskIdentifier + '\'' +
                ", model='" + model + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", supportCmds=" + supportCmds +
                ", sn='" + sn + '\'' +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
