/*
 * Holds the fields of a reply to entering log reading mode: a read flag, a data offset and length,
 * a CRC32 flag, device status and a left-or-right flag. No method here parses or encodes bytes, so
 * the caller fills every field. Only canReadLogFlag comes through the constructor; the rest stay 0
 * until their setters run.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class EnterLogReadingModeResponse extends CommonResponse {
    private int canReadLogFlag ;
    private int firstDataOffsetAddr;
    private int totalDataLen;
    private int CRC32Flag;
    private int isDeviceStatus;
    private int masterIsLeftOrRightFlag;


    /**
     * Sets only the read flag; offset, length, CRC flag, status and role all start at 0.
     */
    public EnterLogReadingModeResponse(int canReadLogFlag){
        this.canReadLogFlag=canReadLogFlag;
    }
    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public int getCanReadLogFlag() {
        return canReadLogFlag;
    }

    /**
     * Backed by isDeviceStatus, although the getter and setter drop the "is" prefix.
     */
    public int getDeviceStatus() {
        return isDeviceStatus;
    }

    public int getFirstDataOffsetAddr() {
        return firstDataOffsetAddr;
    }

    /**
     * Returns totalDataLen; the getter and setter names carry an extra "t".
     */
    public int getTotaltDataLen() {
        return totalDataLen;
    }

    public int getmasterIsLeftOrRightFlag() {
        return masterIsLeftOrRightFlag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    public void setDeviceStatus(int deviceStatus) {
        isDeviceStatus = deviceStatus;
    }

    public void setFirstDataOffsetAddr(int firstDataOffsetAddr) {
        this.firstDataOffsetAddr = firstDataOffsetAddr;
    }

    public void setTotaltDataLen(int totalDataLen) {
        this.totalDataLen = totalDataLen;
    }

    public void setmasterIsLeftOrRightFlag(int masterIsLeftOrRightFlag) {
        this.masterIsLeftOrRightFlag = masterIsLeftOrRightFlag;
    }

    @Override
    public String toString() {
        // canReadLogFlag is printed under the label canUpdateFlag, so anyone searching logs for
        // this value must look for that label.
        return "EnterLogReadingModeResponse{" +
                "canUpdateFlag=" + canReadLogFlag +
                ", firstDataOffsetAddr=" + firstDataOffsetAddr +
                ", totalDataLen=" + totalDataLen +
                ", CRC32Flag=" + CRC32Flag +
                ", isDeviceStatus=" + isDeviceStatus +
                ", masterIsLeftOrRightFlag=" + masterIsLeftOrRightFlag +
                '}';
    }
}
