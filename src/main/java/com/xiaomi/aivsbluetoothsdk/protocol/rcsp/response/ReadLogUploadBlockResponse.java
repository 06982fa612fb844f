/*
 * Holds one block of log data read from a device, along with a left-or-right flag, device status,
 * a CRC32 flag and a CRC32 value. The constructor sets only the left-or-right flag; setters supply
 * the rest. The block is copied into a new array sized by the requested length, so the stored data
 * never aliases the caller's buffer. toString prints the block byte by byte through
 * Arrays.toString.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

public class ReadLogUploadBlockResponse extends CommonResponse {
    private int masterIsLeftOrRightFlag;
    private int isDeviceStatus;
    private int CRC32Flag;
    private int crc32Result;
    private byte[] logUploadBlockData;
    public ReadLogUploadBlockResponse(int masterIsLeftOrRightFlag){
        this.masterIsLeftOrRightFlag=masterIsLeftOrRightFlag;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public int getCRC32Result() {
        return crc32Result;
    }

    public int getDeviceStatus() {
        return isDeviceStatus;
    }

    public byte[] getlogUploadBlockData() {
        return logUploadBlockData;
    }

    public int getmasterIsLeftOrRightFlag() {
        return masterIsLeftOrRightFlag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    public void setCRC32Result(int crc32Result) {
        this.crc32Result = crc32Result;
    }

    public void setDeviceStatus(int deviceStatus) {
        isDeviceStatus = deviceStatus;
    }

    /**
     * Keeps the first realRequestSize bytes, so a 512-byte source with realRequestSize 200 stores
     * bytes 0 to 199. If the source is null or shorter, the copy throws, the exception is printed,
     * and a zero-filled array of realRequestSize stays stored. A negative size throws before the
     * try block.
     */
    public void setlogUploadBlockData(byte[] logUploadBlockData,int realRequestSize) {
        this.logUploadBlockData = new byte[realRequestSize];
        try{
            System.arraycopy(logUploadBlockData, 0, this.logUploadBlockData, 0, realRequestSize);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "ReadLogUploadBlockResponse{" +
                "masterIsLeftOrRightFlag=" + masterIsLeftOrRightFlag +
                ", isDeviceStatus=" + isDeviceStatus +
                ", CRC32Flag=" + CRC32Flag +
                ", crc32Result=" + crc32Result +
                ", logUploadBlockData =" + Arrays.toString(logUploadBlockData) +
                '}';
    }
}
