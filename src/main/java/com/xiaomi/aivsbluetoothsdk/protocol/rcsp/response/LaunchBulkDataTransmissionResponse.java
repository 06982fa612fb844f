/*
 * Holds one int from a reply to a request to start a bulk data transfer, read back through
 * getResult.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class LaunchBulkDataTransmissionResponse extends CommonResponse{
    private int readyForRecvBulkData;

    public LaunchBulkDataTransmissionResponse(){}

    public LaunchBulkDataTransmissionResponse(int readyForRecvBulkData){
        this.readyForRecvBulkData=readyForRecvBulkData;
    }

    public int getResult() {
        return readyForRecvBulkData;
    }

    @Override
    public String toString() {
        // Prints the raw data length from CommonResponse, with 0 when no raw data is set, followed
        // by the opcode and the result. The null check keeps a response without raw bytes from
        // throwing here.
        return "LaunchBulkDataTransmissionResponse{" +
                "rawData size =" + (getRawData() == null ? 0 : getRawData().length) +
                "\nxmOpCode=" + getXmOpCode()+
                "\nresult=" + readyForRecvBulkData +
                '}';
    }
}
