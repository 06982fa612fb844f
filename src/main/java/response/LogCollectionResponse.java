/*
 * Holds one shard of collected log bytes with its shard number and total shard count, plus the
 * inherited result code. Nothing here checks that the current number falls within the total.
 */
package response;

import java.util.Arrays;

public class LogCollectionResponse extends ResponseContent {
    public byte[] logData;
    public short currentShardingNo;
    public short allShardingNo;

    public short getAllShardingNo() {
        return allShardingNo;
    }

    public short getCurrentShardingNo() {
        return currentShardingNo;
    }

    public byte[] getLogData() {
        return logData;
    }

    public void setAllShardingNo(short allShardingNo) {
        this.allShardingNo = allShardingNo;
    }

    public void setCurrentShardingNo(short currentShardingNo) {
        this.currentShardingNo = currentShardingNo;
    }

    public void setLogData(byte[] logData) {
        this.logData = logData;
    }

    @Override
    public String toString() {
        // Prints the full log byte array element by element, so the string grows with the shard
        // size.
        return "LogCollectionResponseContent{" +
                "logData=" + Arrays.toString(logData) +
                ", currentShardingNo=" + currentShardingNo +
                ", allShardingNo=" + allShardingNo +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
